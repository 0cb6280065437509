/*
 * Holds a category's public fields; toString returns name, which ArrayAdapter shows as the row
 * text.
 */
package com.vl.iloveenglish.data;

import android.content.Context;

public class Category
{
    public String name;
    public String categoryID;
    public String categoryColor;
    public String desc;

    public Category(Context context)
    {
    }

    @Override
    public String toString()
    {
        return name;
    }
}
