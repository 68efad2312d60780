// Stand-in for the Facebook SDK's graph Request: Facebook's servers are not available here, so
// the user ("me") and their friends are graph data in memory, set by the example or a test.
// Requests are answered at once; without an open session the Response is an error.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
    private static GraphUser s_Me;
    private static List<GraphUser> s_Friends = new ArrayList<GraphUser>();

    private final Session m_Session;
    private final GraphUserCallback m_UserCallback;
    private final GraphUserListCallback m_ListCallback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
        m_Session = session;
        m_UserCallback = userCallback;
        m_ListCallback = listCallback;
    }

    public static void setGraph(GraphUser me, List<GraphUser> friends) {
        s_Me = me;
        s_Friends = friends;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    // The graph in memory answers with every field.
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        boolean open = m_Session != null && m_Session.isOpened();
        Response response = new Response(open ? null : "An open session is required");
        if (m_UserCallback != null) {
            m_UserCallback.onCompleted(open ? s_Me : null, response);
        } else {
            m_ListCallback.onCompleted(open ? new ArrayList<GraphUser>(s_Friends) : null, response);
        }
    }
}
