// Stand-in for Play services' GoogleApiClient: sign-in is not available here. It connects when a
// player is signed in (the account the user chose on the sign-in screen), else it reports a
// failure whose resolution opens the sign-in screen.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

public class GoogleApiClient {
    private static Person s_SignedInPlayer;

    private final ConnectionCallbacks m_Callbacks;
    private final OnConnectionFailedListener m_FailedListener;
    private boolean m_bConnected;

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks m_Callbacks;
        private final OnConnectionFailedListener m_FailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            m_Callbacks = callbacks;
            m_FailedListener = failedListener;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(m_Callbacks, m_FailedListener);
        }
    }

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        m_Callbacks = callbacks;
        m_FailedListener = failedListener;
    }

    // The player signed in on this device; null when signed out.
    public static void setSignedInPlayer(Person player) {
        s_SignedInPlayer = player;
    }

    public static Person getSignedInPlayer() {
        return s_SignedInPlayer;
    }

    public void connect() {
        if (s_SignedInPlayer == null) {
            m_FailedListener.onConnectionFailed(new ConnectionResult());
        } else {
            m_bConnected = true;
            m_Callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        m_bConnected = false;
    }

    public boolean isConnected() {
        return m_bConnected && s_SignedInPlayer != null;
    }

    public boolean isConnecting() {
        return false;
    }
}
