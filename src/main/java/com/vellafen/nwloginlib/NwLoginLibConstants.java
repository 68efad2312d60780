/*
 * Lists the login services, each with an int code read through GetValue. NwGenericResultsManager
 * uses the COUNT entry as its default service type.
 */
package com.vellafen.nwloginlib;

public class NwLoginLibConstants
{
    public enum NwLoginServiceType
    {
        NW_LOGIN_SERVICE_TYPE_GAMECENTER(0),
        NW_LOGIN_SERVICE_TYPE_FACEBOOK(1),
        NW_LOGIN_SERVICE_TYPE_GOOGLE_PLUS(2),
        NW_LOGIN_SERVICE_TYPE_GOOGLE_GAME_SERVICES(3),
        NW_LOGIN_SERVICE_TYPE_CGS(4),
        NW_LOGIN_SERVICE_TYPE_COUNT(4);

        //member variables
        int value;
        private NwLoginServiceType(int value) //constructor
        {
            this.value = value;
        }

        public int GetValue()
        {
            return this.value;
        }
    }
}
