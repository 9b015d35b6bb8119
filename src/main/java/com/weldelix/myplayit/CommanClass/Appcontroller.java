/*
 * Stores itself in a static field in onCreate, so getInstance returns null until the application
 * has been created.
 */
package com.weldelix.myplayit.CommanClass;

import android.app.Application;

/**
 * The application; keeps its instance for the static helpers that need a context.
 */
public class Appcontroller extends Application {
    private static Appcontroller instance;

    public static Appcontroller getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
