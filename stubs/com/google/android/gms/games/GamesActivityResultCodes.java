// Stand-in for Play Games services' activity result codes (the real values).
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_SIGN_IN_FAILED = 10002;
    public static final int RESULT_APP_MISCONFIGURED = 10004;
    public static final int RESULT_NETWORK_FAILURE = 10006;
}
