/*
 * Shows channels and categories together in one list, loaded by two loaders whose results are
 * appended to the same adapter in whatever order they are delivered. Tapping a row starts
 * LessonsActivity with either the channel id or the category id as an extra, depending on the
 * row's type. Raw List types let one callback implementation serve both loaders.
 */
package com.vl.iloveenglish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vl.iloveenglish.data.Category;
import com.vl.iloveenglish.data.Channel;
import com.vl.iloveenglish.loader.CategoryLoader;
import com.vl.iloveenglish.loader.ChannelLoader;

import java.util.List;

/**
 * The raw types and the casts in onCreateLoader let one LoaderCallbacks<List> accept loaders whose
 * lists hold different element types.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class MainActivity extends FragmentActivity implements LoaderCallbacks<List>, OnItemClickListener
{
    private static final int CHANNEL_LOADER = 0;
    private static final int CATEGORY_LOADER = 1;
    private ArrayAdapter<Object> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        getSupportLoaderManager().initLoader(CHANNEL_LOADER, null, this);
        getSupportLoaderManager().initLoader(CATEGORY_LOADER, null, this);
    }

    @Override
    public Loader<List> onCreateLoader(int id, Bundle args)
    {
        // Any id other than CHANNEL_LOADER gets a CategoryLoader.
        if (id == CHANNEL_LOADER)
        {
            return (Loader) new ChannelLoader(this);
        }
        return (Loader) new CategoryLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List> loader, List data)
    {
        // A null result is skipped, so a failed load just leaves its rows out of the list.
        if (data != null)
        {
            mAdapter.addAll(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List> loader)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Object item = mAdapter.getItem(position);
        Intent intent = new Intent(this, LessonsActivity.class);
        // Anything that is not a Channel is cast to Category, so the adapter must hold only these
        // two types.
        if (item instanceof Channel)
        {
            // Only one extra is set; LessonsActivity reads the other with getStringExtra and gets
            // null for it.
            intent.putExtra(LessonsActivity.EXTRA_CHANNEL_ID, ((Channel) item).channelID);
        }
        else
        {
            intent.putExtra(LessonsActivity.EXTRA_CATEGORY_ID, ((Category) item).categoryID);
        }
        startActivity(intent);
    }
}
