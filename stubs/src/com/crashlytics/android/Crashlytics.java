/*
 * Stand-in for the Crashlytics SDK, which no package registry serves. It is the kit handed to the
 * Fabric stand-in so that the app's crash-reporting start runs; it reports nothing.
 */
package com.crashlytics.android;

/**
 * This is an empty class here, unlike the real Crashlytics kit.
 */
public class Crashlytics {
}
