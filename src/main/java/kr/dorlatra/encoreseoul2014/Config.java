package kr.dorlatra.encoreseoul2014;

/**
 * A class which holds a collection of public static definitions.
 */
public class Config {

    /**
     * When true, this build is a test build; the warning title and text below describe it.
     */
    public static final boolean IS_DOGFOOD_BUILD = true;

    /**
     * The app's package id is appended to form a store listing link.
     */
    public static final String PLAY_STORE_URL_PREFIX
            = "https://play.google.com/store/apps/details?id=";

    public static final String DOGFOOD_BUILD_WARNING_TITLE = "Test build";

    public static final String DOGFOOD_BUILD_WARNING_TEXT = "This is a test build.";
}
