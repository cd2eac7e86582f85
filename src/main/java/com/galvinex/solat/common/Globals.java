package com.galvinex.solat.common;

public class Globals {
    /**
     * The app's own backend; request paths such as "solat/info" are appended to it.
     */
    public static final String BASE_URL = "https://api.solat.example/";
}
