/*
 * Keeps the application Context in a static field set in onCreate, so context() returns null until
 * the application has been created.
 */
package com.vl.iloveenglish;

import android.app.Application;
import android.content.Context;

public class ILoveEnglishApp extends Application
{
    private static Context sContext;

    @Override
    public void onCreate()
    {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context context()
    {
        return sContext;
    }
}
