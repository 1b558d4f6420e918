package com.fenvivex.zdcar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
