/*
 * Base for application lifecycle hooks; both methods do nothing unless overridden.
 */
package com.galvodex.android;

import android.app.Application;

public abstract class AppListener {
    public void onCreate(Application application){}
    public void onTerminate(Application application){}
}
