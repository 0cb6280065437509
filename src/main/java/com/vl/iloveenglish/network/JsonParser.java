/*
 * Converts JSON array responses from the lessons API into lists of Channel, Category and Lesson
 * objects for the loaders. Each method parses the whole string as an array, walks it in order,
 * builds one model object per element with the application context from ILoveEnglishApp, and
 * copies string fields by key. A malformed body or an element that is not an object throws
 * JSONException to the caller; an empty array yields an empty list.
 */
package com.vl.iloveenglish.network;

import android.util.Log;

import com.vl.iloveenglish.ILoveEnglishApp;
import com.vl.iloveenglish.data.Category;
import com.vl.iloveenglish.data.Channel;
import com.vl.iloveenglish.data.Lesson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser
{
    public static List<Channel> getChannels(String response) throws JSONException
    {
        // Throws JSONException if the text is not a JSON array, for example an object or an HTML
        // error page.
        JSONArray jsonArray = new JSONArray(response);
        List<Channel> data = new ArrayList<Channel>();
        if (jsonArray != null && jsonArray.length() != 0)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // getJSONObject throws when element i is not an object, so one bad entry aborts
                // the whole parse instead of being skipped.
                JSONObject channelObject = jsonArray.getJSONObject(i);
                if (channelObject != null)
                {
                    Channel channel = new Channel(ILoveEnglishApp.context());
                    // optString returns an empty string for a missing key, so absent fields become
                    // "" rather than null.
                    channel.name = channelObject.optString("name");
                    channel.channelID = channelObject.optString("_id");
                    channel.channelColor = channelObject.optString("color");
                    data.add(channel);
                    Log.d("JsonParser", channel.toString());
                }
            }
        }

        return data;
    }

    public static List<Category> getCategorys(String response) throws JSONException
    {
        JSONArray jsonArray = new JSONArray(response);
        List<Category> data = new ArrayList<Category>();
        if (jsonArray != null && jsonArray.length() != 0)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject categoryObject = jsonArray.getJSONObject(i);
                if (categoryObject != null)
                {
                    Category category = new Category(ILoveEnglishApp.context());
                    category.name = categoryObject.optString("name");
                    category.categoryID = categoryObject.optString("_id");
                    category.categoryColor = categoryObject.optString("color");
                    // Categories also copy a "desc" value, which channels do not read.
                    category.desc = categoryObject.optString("desc");
                    data.add(category);
                    Log.d("JsonParser", category.toString());
                }
            }
        }

        return data;
    }

    public static List<Lesson> getLessons(String response) throws JSONException
    {
        JSONArray jsonArray = new JSONArray(response);
        List<Lesson> data = new ArrayList<Lesson>();
        if (jsonArray != null && jsonArray.length() != 0)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject lessonObject = jsonArray.getJSONObject(i);
                if (lessonObject != null)
                {
                    Lesson lesson = new Lesson(ILoveEnglishApp.context());
                    // Lessons take their ID from "id", whereas channels and categories read "_id";
                    // the "link" value is stored as mp3Link.
                    lesson.lessonID = lessonObject.optString("id");
                    lesson.name = lessonObject.optString("name");
                    lesson.mp3Link = lessonObject.optString("link");
                    lesson.desc = lessonObject.optString("desc");
                    data.add(lesson);
                    Log.d("JsonParser", lesson.toString());
                }
            }
        }

        return data;
    }
}
