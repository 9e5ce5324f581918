package com.mivirel;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
