package com.zentafen.three.cake.mania.bear.escape;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.zentafen.three.cake.mania.bear.escape";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.14.01";
    public static final int VERSION_CODE = 2024140001;
}
