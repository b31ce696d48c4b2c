package com.evrelin.cartoon;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
