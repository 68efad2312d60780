package com.zenlelor.iap;

/**
 * The application's flags and settings, read by the IAP classes.
 */
public class AppConfig {

    public static class Setting {
        public enum ID {
            // The base64 licence key of the application, from the Play Console.
            GOOGLE_PUBLIC_KEY("");

            private final String m_szValue;

            ID(String value) {
                m_szValue = value;
            }
        }
    }

    // Set when there is no product list: the market is not used.
    public static boolean s_bDisableMarket = false;

    private static boolean s_bDebugEnabled = false;
    // On when a native (C++) game receives the IAP callbacks.
    private static boolean s_bNativeEnabled = false;

    public static boolean isDebugEnabled() {
        return s_bDebugEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        s_bDebugEnabled = debugEnabled;
    }

    public static boolean isNativeEnabled() {
        return s_bNativeEnabled;
    }

    public static String getSetting(Setting.ID id) {
        return id.m_szValue;
    }
}
