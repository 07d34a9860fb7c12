package com.fenlara.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.map2app.U6640816596451328A5748755743637504";
    public static final String BUILD_TYPE = "config";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 151600575;
    public static final String VERSION_NAME = "v1.5.1b600575";
}
