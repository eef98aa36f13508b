package com.melletia.app;

public final class BuildConfig {
    public static final String VERSION_NAME = "2.1.0";
    public static final int VERSION_CODE = 2;
    public static final String APPLICATION_ID = "com.melletia.app.debug";

    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String BUILD_TYPE = "debug";

    public static final String BASE_URL = "https://messenger.example/api/v1/";
    public static final String WS_URL = "https://messenger.example";
}
