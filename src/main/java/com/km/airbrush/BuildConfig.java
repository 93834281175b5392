package com.km.airbrush;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
