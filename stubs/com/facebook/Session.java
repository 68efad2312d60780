// Stand-in for the Facebook SDK's Session: Facebook login is not available here. The login and
// permission screens are started for result and finished in onActivityResult: RESULT_OK opens
// the session with a new token (cached on the device for a silent restore) or grants the asked
// permissions; any other result fails the request.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tokens here come from one counter shared by every session ("token-1", then "token-2", and so
 * on), not from Facebook's servers, so they mean nothing to the Graph API and start again at 1 in
 * each new process.
 */
public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final String TOKEN_CACHE = "com.facebook.TokenCache";

    private static Session s_ActiveSession;
    private static int s_nTokens = 0;

    private final Context m_Context;
    private SessionState m_State = SessionState.CREATED;
    private String m_szToken;
    private List<String> m_Permissions = new ArrayList<String>();
    private StatusCallback m_Callback;
    private int m_nPendingRequestCode = -1;
    // the permissions asked for; null while logging in
    private List<String> m_PendingPermissions;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private final Activity m_Activity;
        private StatusCallback m_Callback;

        public OpenRequest(Activity activity) {
            m_Activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            m_Callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final Activity m_Activity;
        private final List<String> m_Permissions;
        private int m_nRequestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            m_Activity = activity;
            m_Permissions = permissions;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            m_nRequestCode = requestCode;
            return this;
        }
    }

    public static class Builder {
        private final Context m_Context;

        public Builder(Context context) {
            m_Context = context;
        }

        public Session build() {
            return new Session(m_Context);
        }
    }

    private Session(Context context) {
        m_Context = context.getApplicationContext();
    }

    public static Session getActiveSession() {
        return s_ActiveSession;
    }

    public static void setActiveSession(Session session) {
        s_ActiveSession = session;
    }

    /**
     * Opens silently from the token cached by an earlier login; without one it asks for login
     * when allowLoginUI is set, else returns null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        SharedPreferences cache = activity.getApplicationContext().getSharedPreferences(TOKEN_CACHE, 0);
        String token = cache.getString("token", null);
        if (token == null && !allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        if (token == null) {
            session.openForRead(new OpenRequest(activity).setCallback(callback));
        } else {
            session.m_Callback = callback;
            session.open(token, Arrays.asList(cache.getString("permissions", "").split(",")), SessionState.OPENED);
        }
        return session;
    }

    public void openForRead(OpenRequest request) {
        m_Callback = request.m_Callback;
        m_State = SessionState.OPENING;
        startScreen(request.m_Activity, DEFAULT_AUTHORIZE_ACTIVITY_CODE, null);
    }

    /**
     * Unlike the SDK, which throws when the session is not open or a request is already pending,
     * this starts the screen in any state and replaces any pending request code.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        startScreen(request.m_Activity, request.m_nRequestCode, request.m_Permissions);
    }

    private void startScreen(Activity activity, int requestCode, List<String> permissions) {
        m_nPendingRequestCode = requestCode;
        m_PendingPermissions = permissions;
        activity.startActivityForResult(new Intent(LOGIN_ACTION), requestCode);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != m_nPendingRequestCode) {
            return false;
        }
        m_nPendingRequestCode = -1;
        if (resultCode != Activity.RESULT_OK) {
            if (m_PendingPermissions == null) {
                m_State = SessionState.CLOSED_LOGIN_FAILED;
                notifyState(new FacebookException("Log in attempt was cancelled"));
            } else {
                notifyState(new FacebookException("Permissions request was cancelled"));
            }
        } else if (m_PendingPermissions == null) {
            // A successful login grants only public_profile here; the SDK takes the granted
            // permissions from Facebook's reply.
            open("token-" + (++s_nTokens), Arrays.asList("public_profile"), SessionState.OPENED);
        } else {
            // Every asked permission is added on RESULT_OK, where the SDK drops the ones the user
            // declined.
            List<String> permissions = new ArrayList<String>(m_Permissions);
            permissions.addAll(m_PendingPermissions);
            open("token-" + (++s_nTokens), permissions, SessionState.OPENED_TOKEN_UPDATED);
        }
        return true;
    }

    private void open(String token, List<String> permissions, SessionState state) {
        m_szToken = token;
        m_Permissions = permissions;
        m_State = state;
        m_Context.getSharedPreferences(TOKEN_CACHE, 0).edit().putString("token", token)
                .putString("permissions", TextUtils.join(",", permissions)).commit();
        notifyState(null);
    }

    private void notifyState(Exception exception) {
        if (m_Callback != null) {
            m_Callback.call(this, m_State, exception);
        }
    }

    public void closeAndClearTokenInformation() {
        m_szToken = null;
        m_State = SessionState.CLOSED;
        m_Context.getSharedPreferences(TOKEN_CACHE, 0).edit().clear().commit();
        notifyState(null);
    }

    public SessionState getState() {
        return m_State;
    }

    public boolean isOpened() {
        return m_State == SessionState.OPENED || m_State == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken() {
        return m_szToken;
    }

    public List<String> getPermissions() {
        return m_Permissions;
    }
}
