// Stand-in for Play services' Status: 0 is success.
package com.google.android.gms.common.api;

public class Status {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int m_nStatusCode;

    public Status(int statusCode) {
        m_nStatusCode = statusCode;
    }

    public boolean isSuccess() {
        // The library also counts negative codes as success; here only 0.
        return m_nStatusCode == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + m_nStatusCode + "}";
    }
}
