// Stand-in for the Facebook SDK's graph Response: an error, or none.
package com.facebook;

public class Response {
    private final RequestError m_Error;

    Response(String errorMessage) {
        m_Error = errorMessage == null ? null : new RequestError(errorMessage);
    }

    public RequestError getError() {
        return m_Error;
    }

    public static class RequestError {
        private final String m_szErrorMessage;

        RequestError(String errorMessage) {
            m_szErrorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return m_szErrorMessage;
        }
    }
}
