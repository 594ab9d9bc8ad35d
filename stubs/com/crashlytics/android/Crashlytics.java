package com.crashlytics.android;

/**
 * Stand-in for the crash reporter kit, which is not served: it reports nothing.
 */
public class Crashlytics {
}
