/*
 * Shared constants: two negative avatar status codes, plus enums for leaderboard time scope, log
 * level and manager type. Each enum exposes its int code through GetValue.
 */
package com.vellafen.nwresultslib;

public class NwResultsLibConstants
{

    public final static int ERROR_DOWNLOADING_AVATAR = -1;
    public final static int NO_MORE_AVATARS_TO_DOWNLOAD = -2;

    public enum NwResultsTimeScope
    {
        NWRL_ALL_TIME(0),
        NWRL_WEEKLY(1),
        /**
         * Equals the number of real scopes, codes 0 and 1, and is not itself a usable scope.
         */
        NWRL_TS_COUNT(2);

        //member variables
        int value;
        private NwResultsTimeScope(int value) //constructor
        {
            this.value = value;
        }

        public int GetValue()
        {
            return this.value;
        }
    }

    public enum NwLogLevel
    {
        /**
         * Codes 3 to 6 match android.util.Log DEBUG, INFO, WARN and ERROR.
         */
        NwLogLevelDebug(3),
        NwLogLevelInfo(4),
        NwLogLevelWarning(5),
        NwLogLevelError(6);

        //member variables
        int value;
        private NwLogLevel(int value) //constructor
        {
            this.value = value;
        }

        public int GetValue()
        {
            return this.value;
        }
    }

    public enum NwResultsManagerType
    {
        NWRL_TYPE_GAMECENTER(0),
        NWRL_TYPE_FACEBOOK(1),
        NWRL_TYPE_GOOGLE(2),
        NWRL_TYPE_CGS(3),
        /**
         * Comes after the four service types, which use codes 0 to 3.
         */
        NWRL_TYPE_NONE(4);

        //member variables
        int value;
        private NwResultsManagerType(int value) //constructor
        {
            this.value = value;
        }

        public int GetValue()
        {
            return this.value;
        }
    }

}
