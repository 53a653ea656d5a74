package com.dh.hero;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
