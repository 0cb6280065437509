/*
 * Loads one page of lessons for a channel or a category from the lessons API in the background.
 * loadInBackground builds the request from the IDs given to the constructor and the page set
 * through setPage, then JsonParser.getLessons parses the reply into Lesson objects. deliverResult
 * keeps the list in mLessons and forwards it while started; onStartLoading replays that list and
 * reloads when it is missing or content changed, and onReset clears it.
 */
package com.vl.iloveenglish.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.vl.iloveenglish.data.Lesson;
import com.vl.iloveenglish.network.JsonParser;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

public class LessonLoader extends AsyncTaskLoader<List<Lesson>>
{
    protected static final String TAG = LessonLoader.class.getCanonicalName();
    List<Lesson> mLessons;
    private String mChannelID;
    private String mCategoryID;
    /**
     * Page number sent with each request; it stays 0 until setPage is called.
     */
    private int mPage;

    public LessonLoader(Context context, String channelID, String categoryID)
    {
        super(context);
        mChannelID = channelID;
    	mCategoryID = categoryID;
    }

    /**
     * Affects only loads started after this call, because loadInBackground reads mPage when it
     * builds the URL; the cached mLessons is left as is.
     */
    public void setPage(int page)
    {
    	mPage = page;
    }
    
    @Override
    public List<Lesson> loadInBackground()
    {
        StringBuilder urlBuilder = new StringBuilder();
        try
        {
            // A non-empty channel ID takes priority; a null or empty one switches the filter to
            // category. Example: channel "abc" with page 2 gives the query
            // channel_id=abc&page=2&limit=15.
            if (mChannelID != null && mChannelID.length() > 0)
            {
                urlBuilder.append(String.format("http://lessons-api.example/api/lesson?channel_id=%s",
                        mChannelID));
            }
            else
            {
                urlBuilder
                        .append(String.format("http://lessons-api.example/api/lesson?category_id=%s",
                                mCategoryID));
            }
            // Page and the fixed limit of 15 are appended after whichever filter was chosen, since
            // that filter already opened the query string with '?'.
            urlBuilder.append("&page=" + mPage);
            urlBuilder.append("&limit=15");

            URL url = new URL(urlBuilder.toString());
            Log.d(TAG, "" + url.toString());

            URLConnection connection = url.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;

            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                StringWriter writer = new StringWriter();
                IOUtils.copy(httpConnection.getInputStream(), writer, "utf-8");
                String theString = writer.toString();
                Log.d(TAG, "tester01 " + theString);
                // getLessons throws JSONException when the body is not a JSON array; the catch
                // below turns that into a null result.
                return JsonParser.getLessons(theString);
            }
            else
            {
                Log.e(TAG, responseCode + ": " + httpConnection.getResponseMessage());
            }
        }
        catch (MalformedURLException e)
        {
            Log.e(TAG, e.getMessage());
        }
        catch (IOException e)
        {
            Log.e(TAG, "e.getMessage() " + e.getMessage());
        }
        catch (JSONException e)
        {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void deliverResult(List<Lesson> lessons)
    {
        if (isReset())
        {
            if (lessons != null)
            {
                onReleaseResources(lessons);
            }
        }
        List<Lesson> oldLessons = lessons;
        mLessons = lessons;

        if (isStarted())
        {
            super.deliverResult(lessons);
        }

        if (oldLessons != null)
        {
            onReleaseResources(oldLessons);
        }
    }

    protected void onReleaseResources(List<Lesson> comments)
    {
        // cleanup if needed here
    }

    @Override
    protected void onStartLoading()
    {
        if (mLessons != null)
        {
            deliverResult(mLessons);
        }
        // A cached page is delivered first, and a reload follows only when content changed or
        // nothing is cached.
        if (takeContentChanged() || mLessons == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    public void onCanceled(List<Lesson> lessons)
    {
        super.onCanceled(lessons);
        if (lessons != null)
        {
            onReleaseResources(lessons);
        }
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        onStopLoading();
        if (mLessons != null)
        {
            onReleaseResources(mLessons);
            // Clearing the cache makes the next onStartLoading fetch the current mPage afresh.
            mLessons = null;
        }
    }
}
