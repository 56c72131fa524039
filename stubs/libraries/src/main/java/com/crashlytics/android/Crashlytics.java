/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry serves.
 * A plain kit object for the app's KitInitializer: it reports nothing.
 */
package com.crashlytics.android;

/**
 * Empty here, so nothing is collected or uploaded, unlike Crashlytics, which reports crashes to
 * its service.
 */
public class Crashlytics {
}
