// Stand-in for the crash-report service's Crashlytics kit: a kit object that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
