/*
 * Holds a lesson's public fields; toString returns name, which ArrayAdapter shows as row text.
 */
package com.vl.iloveenglish.data;

import android.content.Context;

public class Lesson
{
    public String lessonID;
    public String name;
    public String mp3Link;
    public String desc;

    public Lesson(Context context)
    {
    }

    @Override
    public String toString()
    {
        return name;
    }
}
