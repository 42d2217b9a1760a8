package com.draverio.ezanvaktiold;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
