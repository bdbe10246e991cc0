package com.priterel.kistvue;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
