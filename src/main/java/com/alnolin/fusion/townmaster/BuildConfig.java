package com.alnolin.fusion.townmaster;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
