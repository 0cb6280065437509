/*
 * Runs the activities, loaders and parser under Robolectric against a local HTTP server started
 * from LessonsApi once for the whole class. pointAt makes the JVM's HTTP proxy settings name that
 * server, so the app's plain-HTTP requests reach it whatever host they name. Loader results arrive
 * on the main looper, so waitFor polls while idling that looper. Each test that points the proxy
 * at another server must point it back at sApi before it ends.
 */
package com.vl.iloveenglish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.vl.iloveenglish.data.Lesson;
import com.vl.iloveenglish.loader.CategoryLoader;
import com.vl.iloveenglish.loader.ChannelLoader;
import com.vl.iloveenglish.loader.LessonLoader;
import com.vl.iloveenglish.network.JsonParser;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lessonsapi.LessonsApi;

import org.json.JSONException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    private static HttpServer sApi;

    @BeforeClass
    public static void startApi() throws Exception
    {
        // Port 0 lets the system choose a free port; pointAt reads the actual port back from the
        // server.
        sApi = LessonsApi.start(0);
        pointAt(sApi);
    }

    @AfterClass
    public static void stopApi()
    {
        sApi.stop(0);
    }

    private static void pointAt(HttpServer server)
    {
        // These JVM-wide properties route plain-HTTP connections that honour them through the
        // given host and port, so the local server sees every such request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static ListView listOf(Activity activity)
    {
        // The activity's content frame has exactly one child, the ListView the activity set with
        // setContentView.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> shown(ListView list)
    {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            // Rows display toString, which for the data classes is the name, so this yields the
            // visible labels.
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Up to 500 tries 10 ms apart, about five seconds in all; each try runs the tasks posted
        // to the main looper, where loader results are delivered, and the final assert fails the
        // test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static ListView launchMain() throws InterruptedException
    {
        ListView main = listOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Four rows is the number of names the launch test expects, so the count shows both
        // loaders have delivered.
        waitFor(() -> main.getAdapter().getCount() == 4);
        return main;
    }

    private static ListView openLessonsFrom(String name) throws InterruptedException
    {
        ListView main = launchMain();
        int position = shown(main).indexOf(name);
        // performItemClick reaches MainActivity.onItemClick, and the shadow returns the intent it
        // started without launching it, so the test can build LessonsActivity with that intent
        // itself.
        main.performItemClick(main.getChildAt(position), position, position);
        Intent intent = shadowOf((Activity) main.getContext()).getNextStartedActivity();
        return listOf(Robolectric.buildActivity(LessonsActivity.class, intent).setup().get());
    }

    @Test
    public void launchListsChannelsAndCategories() throws Exception
    {
        List<String> names = shown(launchMain());
        assertTrue(names.toString(), names.containsAll(
                List.of("Everyday English", "Business English", "Grammar", "Listening")));
    }

    @Test
    public void tappingAChannelOpensItsFirstPage() throws Exception
    {
        ListView lessons = openLessonsFrom("Business English");
        waitFor(() -> lessons.getAdapter().getCount() > 0);
        assertEquals(List.of("Meetings", "Emails", "Phone calls"), shown(lessons));
    }

    @Test
    public void tappingACategoryListsItsLessons() throws Exception
    {
        ListView lessons = openLessonsFrom("Listening");
        waitFor(() -> lessons.getAdapter().getCount() > 0);
        assertEquals(List.of("Numbers", "Family", "Weather", "Shopping", "Hobbies", "Work", "Sports", "Home",
                "Meetings", "Phone calls"), shown(lessons));
    }

    @Test
    public void scrollingToTheEndAddsTheNextPage() throws Exception
    {
        ListView lessons = openLessonsFrom("Everyday English");
        waitFor(() -> lessons.getAdapter().getCount() > 0);
        // The first page holds 15 lessons; selecting row 14 scrolls to the last row, so onScroll
        // sees 14 + visible >= 15 and requests page 1. idleFor lets the list lay out and report
        // the scroll.
        assertEquals(15, lessons.getAdapter().getCount());
        lessons.setSelection(14);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> lessons.getAdapter().getCount() > 15);
        // Rows 15 and 16 are the first entries of the second page, which is appended after the
        // first.
        assertEquals(List.of("Home", "Animals"), shown(lessons).subList(15, 17));
    }

    private static <D> List<D> resultsOf(Loader<D> loader)
    {
        List<D> results = new ArrayList<D>();
        // The listener records every delivery, null included, so tests can count results and check
        // for null.
        loader.registerListener(0, (source, data) -> results.add(data));
        loader.startLoading();
        return results;
    }

    @Test
    public void loadersDeliverNullWhenTheServerFailsOrIsUnreachable() throws Exception
    {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange ->
        {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try
        {
            // Page 0 is loaded from the working server first; the proxy is then switched to a
            // server that answers 500, and the forced page 1 must come back null.
            LessonLoader lessons = new LessonLoader(ILoveEnglishApp.context(), "ch1", null);
            List<List<Lesson>> pages = resultsOf(lessons);
            waitFor(() -> pages.size() == 1);
            pointAt(failing);
            lessons.setPage(1);
            lessons.forceLoad();
            waitFor(() -> pages.size() == 2);
            assertNull(pages.get(1));
            for (Loader<?> loader : List.of(new ChannelLoader(ILoveEnglishApp.context()),
                    new CategoryLoader(ILoveEnglishApp.context())))
            {
                List<?> results = resultsOf(loader);
                waitFor(() -> results.size() == 1);
                assertNull(results.get(0));
            }
            // With the failing server stopped but still named as proxy, nothing answers on that
            // port, and a direct loadInBackground must return null.
            failing.stop(0);
            assertNull(new ChannelLoader(ILoveEnglishApp.context()).loadInBackground());
        }
        finally
        {
            failing.stop(0);
            // Points requests back at the shared server so later tests reach it.
            pointAt(sApi);
        }
    }

    @Test
    public void parserRejectsJsonThatIsNoArray()
    {
        // A JSON object, an empty object and text that is not JSON must each raise JSONException
        // in the parser.
        assertThrows(JSONException.class, () -> JsonParser.getChannels("{\"_id\": \"ch1\"}"));
        assertThrows(JSONException.class, () -> JsonParser.getCategorys("{}"));
        assertThrows(JSONException.class, () -> JsonParser.getLessons("not json"));
    }

    @Test
    public void lessonLoaderWithAnEmptyChannelAsksByCategory()
    {
        List<String> ids = new ArrayList<String>();
        // loadInBackground runs on the test thread; with an empty channel id the expected ids are
        // those listed for category cat1.
        for (Lesson lesson : new LessonLoader(ILoveEnglishApp.context(), "", "cat1").loadInBackground())
        {
            ids.add(lesson.lessonID);
        }
        assertEquals(List.of("l1", "l3", "l5", "l7", "l9", "l11", "l13", "l15", "l17", "l19"), ids);
    }
}
