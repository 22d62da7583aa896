package com.zallavik.pinche;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
