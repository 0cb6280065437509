/*
 * Holds a channel's public fields; toString returns name, which ArrayAdapter shows as row text.
 */
package com.vl.iloveenglish.data;

import android.content.Context;

public class Channel
{
    public String name;
    public String channelID;
    public String channelColor;

    public Channel(Context context)
    {
    }

    @Override
    public String toString()
    {
        return name;
    }
}
