package com.prisaRex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
