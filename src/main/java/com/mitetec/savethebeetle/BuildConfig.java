package com.mitetec.savethebeetle;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
