package com.vellafen.nwresultslib.Utils;

import android.util.Log;

/**
 * The results library's log. Off until enabled; writes with android.util.Log the messages at or
 * above the set level (NwLogLevel's values are android.util.Log's levels 3..6). The format is
 * applied only when arguments are given.
 */
public class NwLog
{
    private static boolean s_bLogEnabled = false;
    private static String s_szLogTag = "NWRL";
    private static int s_nLogLevel = Log.DEBUG;

    public static boolean isLogEnabled()
    {
        return s_bLogEnabled;
    }

    public static void setLogEnabled(boolean enabled)
    {
        s_bLogEnabled = enabled;
    }

    // the tag of the one-message form
    public static void setLogTag(String tag)
    {
        s_szLogTag = tag;
    }

    public static void setLogLevel(int level)
    {
        s_nLogLevel = level;
    }

    public static void d(String message)
    {
        write(Log.DEBUG, s_szLogTag, message);
    }

    public static void w(String message)
    {
        write(Log.WARN, s_szLogTag, message);
    }

    public static void e(String message)
    {
        write(Log.ERROR, s_szLogTag, message);
    }

    public static void d(String tag, String format, Object... args)
    {
        write(Log.DEBUG, tag, format, args);
    }

    public static void w(String tag, String format, Object... args)
    {
        write(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args)
    {
        write(Log.ERROR, tag, format, args);
    }

    private static void write(int level, String tag, String format, Object... args)
    {
        if (s_bLogEnabled && level >= s_nLogLevel)
        {
            Log.println(level, tag, args.length == 0 ? format : String.format(format, args));
        }
    }
}
