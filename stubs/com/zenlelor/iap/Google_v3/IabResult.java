// Stand-in for the billing helper's result: a response code (0 is success) and its message.
package com.zenlelor.iap.Google_v3;

public class IabResult {
    private final int m_nResponse;
    private final String m_szMessage;

    public IabResult(int response, String message) {
        m_nResponse = response;
        m_szMessage = message;
    }

    public int getResponse() {
        return m_nResponse;
    }

    public boolean isSuccess() {
        return m_nResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + m_szMessage + " (response: " + m_nResponse + ")";
    }
}
