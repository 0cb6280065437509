/*
 * Lists the lessons of one channel or category, named by the intent extras, and loads them page by
 * page through the single loader with id 0. onCreate starts that loader for the first page, and
 * onLoadFinished appends each page to the adapter. When the list is scrolled to its end, onScroll
 * sets the next page number on the same loader and forces a load, so the result comes back through
 * onLoadFinished. The two flags allow at most one request at a time and stop requests once a page
 * comes back empty.
 */
package com.vl.iloveenglish;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vl.iloveenglish.data.Lesson;
import com.vl.iloveenglish.loader.LessonLoader;

import java.util.List;

public class LessonsActivity extends FragmentActivity implements LoaderCallbacks<List<Lesson>>, OnScrollListener
{
    public static final String EXTRA_CHANNEL_ID = "channelID";
    public static final String EXTRA_CATEGORY_ID = "categoryID";
    private ArrayAdapter<Lesson> mAdapter;
    /**
     * Number of the last page requested after the first load; it is incremented before use, so the
     * first scroll-triggered load asks for page 1.
     */
    private int mPage;
    /**
     * Starts true because the first page is already on its way from initLoader, so scroll events
     * fired while the list is still empty cannot request page 1 early.
     */
    private boolean mLoading = true;
    private boolean mLastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<Lesson>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnScrollListener(this);
        setContentView(list);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<Lesson>> onCreateLoader(int id, Bundle args)
    {
        return new LessonLoader(this, getIntent().getStringExtra(EXTRA_CHANNEL_ID),
                getIntent().getStringExtra(EXTRA_CATEGORY_ID));
    }

    @Override
    public void onLoadFinished(Loader<List<Lesson>> loader, List<Lesson> lessons)
    {
        if (lessons == null)
        {
            // A null result also leaves mLoading true, so scrolling requests no further page until
            // some later delivery clears it.
            return; // the loader asks for this page again when the screen starts again
        }
        mAdapter.addAll(lessons);
        // An empty page means there is nothing more to fetch, and onScroll then stops asking.
        mLastPage = lessons.isEmpty();
        mLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<List<Lesson>> loader)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Fires when the last row is visible; for example, with 15 rows, first visible 10 and 5
        // visible, 10 + 5 >= 15 triggers the next page.
        if (!mLoading && !mLastPage && firstVisibleItem + visibleItemCount >= totalItemCount)
        {
            mLoading = true;
            // Id 0 matches the initLoader call, so this is the LessonLoader from onCreateLoader
            // and it still holds the channel and category ids; reusing it delivers the page to
            // onLoadFinished.
            LessonLoader loader = (LessonLoader) getSupportLoaderManager().<List<Lesson>> getLoader(0);
            loader.setPage(++mPage);
            loader.forceLoad();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }
}
