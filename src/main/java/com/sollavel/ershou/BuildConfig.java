package com.sollavel.ershou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
