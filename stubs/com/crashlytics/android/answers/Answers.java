package com.crashlytics.android.answers;

/**
 * Stand-in for the analytics kit, which is not served: it reports nothing.
 */
public class Answers {
}
