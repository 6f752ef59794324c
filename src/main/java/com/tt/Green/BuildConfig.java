package com.tt.Green;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
