package com.zalvivio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
