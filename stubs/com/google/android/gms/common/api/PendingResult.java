// Stand-in for Play services' PendingResult: the result is ready at once and goes to the callback.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R m_Result;

    public PendingResult(R result) {
        m_Result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(m_Result);
    }
}
