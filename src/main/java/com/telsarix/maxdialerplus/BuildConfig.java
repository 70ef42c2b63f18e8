package com.telsarix.maxdialerplus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
