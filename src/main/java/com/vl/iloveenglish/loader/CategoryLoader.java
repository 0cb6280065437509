/*
 * Fetches the category list from the lessons API on a background thread and hands it to the
 * observer through the support-library loader lifecycle. loadInBackground downloads the body,
 * JsonParser.getCategorys turns it into Category objects, and deliverResult caches the list in
 * mCategories before passing it on. onStartLoading serves that cache and fetches again only when
 * nothing is cached or content changed; onReset clears the cache so the next start downloads
 * again.
 */
package com.vl.iloveenglish.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.vl.iloveenglish.data.Category;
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

public class CategoryLoader extends AsyncTaskLoader<List<Category>>
{
    protected static final String TAG = CategoryLoader.class.getCanonicalName();
    /**
     * Last delivered list, so a restarted loader can show it at once; null means nothing is
     * cached, which forces a fetch in onStartLoading.
     */
    List<Category> mCategories;

    public CategoryLoader(Context context)
    {
        super(context);
    }

    @Override
    public List<Category> loadInBackground()
    {
        try
        {
            URL url = new URL("http://lessons-api.example/api/category");
            Log.d(TAG, url.toString());

            URLConnection connection = url.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;

            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                StringWriter writer = new StringWriter();
                // Buffers the whole body in memory, decoded as UTF-8, because the parser needs one
                // complete string.
                IOUtils.copy(httpConnection.getInputStream(), writer, "utf-8");
                String theString = writer.toString();
                Log.d(TAG, "tester01 " + theString);
                return JsonParser.getCategorys(theString);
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
        // Reached on a non-200 status or any caught exception, so the observer gets null; an empty
        // JSON array instead yields an empty list.
        return null;
    }

    @Override
    public void deliverResult(List<Category> categories)
    {
        if (isReset())
        {
            if (categories != null)
            {
                onReleaseResources(categories);
            }
        }
        // Caches even while stopped, so the next onStartLoading can hand this result over without
        // another request.
        mCategories = categories;

        if (isStarted())
        {
            super.deliverResult(categories);
        }

        if (categories != null)
        {
            onReleaseResources(categories);
        }
    }

    protected void onReleaseResources(List<Category> categories)
    {
        // cleanup if needed here
    }

    @Override
    protected void onStartLoading()
    {
        if (mCategories != null)
        {
            deliverResult(mCategories);
        }
        // A cached list is shown first; a new download runs only if content was flagged as changed
        // or nothing is cached yet.
        if (takeContentChanged() || mCategories == null)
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
    public void onCanceled(List<Category> categories)
    {
        super.onCanceled(categories);
        if (categories != null)
        {
            onReleaseResources(categories);
        }
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        // Cancels any download in flight before the cache is cleared.
        onStopLoading();
        if (mCategories != null)
        {
            onReleaseResources(mCategories);
            mCategories = null;
        }
    }
}
