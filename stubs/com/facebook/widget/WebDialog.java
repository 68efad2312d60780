// Stand-in for the Facebook SDK's WebDialog: no web page is shown here. show() posts the feed
// story or sends the request at once (kept in s_Sent) and completes with its id. A builder
// refuses a missing or unopened session with an exception.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class WebDialog {
    // what the dialogs posted or sent, oldest first
    public static final List<Bundle> s_Sent = new ArrayList<Bundle>();
    private static int s_nIds = 0;

    private final Bundle m_Parameters;
    // the key of the id that completes the dialog
    private final String m_szIdKey;
    private OnCompleteListener m_Listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static class Builder {
        private final Bundle m_Parameters;
        private final String m_szIdKey;

        private Builder(Session session, Bundle parameters, String idKey) {
            if (session == null || !session.isOpened()) {
                throw new FacebookException("the dialog needs an open session");
            }
            m_Parameters = parameters;
            m_szIdKey = idKey;
        }

        public WebDialog build() {
            return new WebDialog(m_Parameters, m_szIdKey);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(session, parameters, "post_id");
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(session, parameters, "request");
        }
    }

    private WebDialog(Bundle parameters, String idKey) {
        m_Parameters = parameters;
        m_szIdKey = idKey;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        m_Listener = listener;
    }

    public void show() {
        s_Sent.add(m_Parameters);
        Bundle values = new Bundle();
        values.putString(m_szIdKey, String.valueOf(++s_nIds));
        m_Listener.onComplete(values, null);
    }
}
