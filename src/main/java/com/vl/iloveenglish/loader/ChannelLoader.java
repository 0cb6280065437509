/*
 * Downloads the channel list from the lessons API off the main thread and delivers it through the
 * loader lifecycle. loadInBackground reads the HTTP body, JsonParser.getChannels builds Channel
 * objects, and deliverResult stores the list in mChannels and forwards it only while the loader is
 * started. Starting again reuses the stored list, while reset discards it so the following start
 * goes back to the network.
 */
package com.vl.iloveenglish.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.vl.iloveenglish.data.Channel;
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

public class ChannelLoader extends AsyncTaskLoader<List<Channel>>
{
    protected static final String TAG = ChannelLoader.class.getCanonicalName();
    /**
     * Cached result shared by deliverResult, onStartLoading and onReset; it stays null until the
     * first delivery and again after a reset.
     */
    List<Channel> mChannels;

    public ChannelLoader(Context context)
    {
        super(context);
    }

    @Override
    public List<Channel> loadInBackground()
    {
        try
        {
            URL url = new URL("http://lessons-api.example/api/channel");
            Log.d(TAG, url.toString());

            URLConnection connection = url.openConnection();
            // The URL uses http, so openConnection returns an HttpURLConnection and the cast
            // holds.
            HttpURLConnection httpConnection = (HttpURLConnection) connection;

            int responseCode = httpConnection.getResponseCode();
            // Any status other than 200, such as 404 or 500, is only logged and falls through to
            // the null return.
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                StringWriter writer = new StringWriter();
                IOUtils.copy(httpConnection.getInputStream(), writer, "utf-8");
                String theString = writer.toString();
                Log.d(TAG, "tester01 " + theString);
                return JsonParser.getChannels(theString);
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
    public void deliverResult(List<Channel> channels)
    {
        if (isReset())
        {
            if (channels != null)
            {
                onReleaseResources(channels);
            }
        }
        mChannels = channels;

        // Observers receive the list only while started; otherwise it waits in mChannels for the
        // next onStartLoading.
        if (isStarted())
        {
            super.deliverResult(channels);
        }

        if (channels != null)
        {
            onReleaseResources(channels);
        }
    }

    protected void onReleaseResources(List<Channel> channels)
    {
        // cleanup if needed here
    }

    @Override
    protected void onStartLoading()
    {
        if (mChannels != null)
        {
            deliverResult(mChannels);
        }
        if (takeContentChanged() || mChannels == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        // Cancels a running download when the host stops; a result that still arrives goes to
        // onCanceled rather than deliverResult.
        cancelLoad();
    }

    @Override
    public void onCanceled(List<Channel> channels)
    {
        super.onCanceled(channels);
        if (channels != null)
        {
            onReleaseResources(channels);
        }
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        // Stops loading before the cache is dropped, so the next start always makes a new request.
        onStopLoading();
        if (mChannels != null)
        {
            onReleaseResources(mChannels);
            mChannels = null;
        }
    }
}
