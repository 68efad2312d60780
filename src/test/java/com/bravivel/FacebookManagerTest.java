/*
 * Checks FacebookManager's messages to Unity and its use of the session under Robolectric, with
 * the Facebook and Unity classes recording what they receive. setUp resets all shared static state
 * (captured messages, sent dialogs, the active session and the graph) and starts a fresh plug-in
 * on a new TemplateActivity, so tests do not see each other's effects. Screens are answered
 * through answerProxyScreen. messages() drains the captured Unity messages, so each assertion sees
 * only those sent since the last drain.
 */
package com.bravivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.unity3d.player.UnityPlayer;
import com.vellafen.onebuttonsports.v2.TemplateActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest
{
    private TemplateActivity m_Activity;
    private FacebookManager m_Facebook;

    @Before
    public void setUp() throws Exception
    {
        // These are static and survive from test to test, so each is reset before anything runs.
        UnityPlayer.s_Messages.clear();
        WebDialog.s_Sent.clear();
        Session.setActiveSession(null);
        // User 42 is the one who logs in; friend 44 has no picture, which the friend list test
        // relies on.
        Request.setGraph(user("{'id':'42','first_name':'Ann','last_name':'Lee'}"), Arrays.asList(
                user("{'id':'43','first_name':'Ben','last_name':'Ng','picture':{'data':{'url':'https://example.com/ben.jpg'}}}"),
                user("{'id':'44','first_name':'Cleo','last_name':'Ruiz'}")));
        // The activity is built before start(), so the plug-in is created and initialised once the
        // activity is already running.
        m_Activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        m_Facebook = start();
    }

    // The game starts anew: a new plug-in instance, initialised by Unity.
    private FacebookManager start() throws Exception
    {
        // ms_Instance is private, so reflection clears it and GetInstance builds a new plug-in;
        // set(null, null) passes null as the target because the field is static.
        Field instance = FacebookManager.class.getDeclaredField("ms_Instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FacebookManager facebook = FacebookManager.GetInstance();
        facebook.Init("1234567890");
        return facebook;
    }

    private static GraphUser user(String json) throws Exception
    {
        return new GraphUser(new JSONObject(json));
    }

    // Android starts the proxy screen that the plug-in asked for; the user answers its Facebook screen.
    private void answerProxyScreen(int resultCode)
    {
        Intent proxyIntent = shadowOf(m_Activity).getNextStartedActivity();
        FacebookManagerActivity proxy = Robolectric.buildActivity(FacebookManagerActivity.class, proxyIntent).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(proxy).getNextStartedActivityForResult();
        // The screen started for a result is also the next plainly started one, so the first
        // screen the proxy started is that one.
        assertEquals(screen.intent, shadowOf(proxy).getNextStartedActivity());
        shadowOf(proxy).receiveResult(screen.intent, resultCode, null);
        // After handing on the result, the proxy finishes itself.
        assertTrue(proxy.isFinishing());
    }

    private List<String> messages()
    {
        // Copied before clearing, so the returned list is not emptied along with the shared one.
        List<String> messages = new ArrayList<String>(UnityPlayer.s_Messages);
        UnityPlayer.s_Messages.clear();
        return messages;
    }

    private void login()
    {
        m_Facebook.__SarbaFacebook_Login();
        answerProxyScreen(Activity.RESULT_OK);
        // Discards the login message so the test's first messages() call sees only what follows.
        messages();
    }

    @Test
    public void loginSendsTokenAndKnowsTheUser()
    {
        assertFalse(m_Facebook.__SarbaFacebook_IsLoggedIn());
        m_Facebook.__SarbaFacebook_Login();
        answerProxyScreen(Activity.RESULT_OK);
        // The token is read after login; the success message carries the same token.
        String token = m_Facebook.__SarbaFacebookGetFacebookAccessToken();
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookLoginSucceeded(" + token + ")"), messages());
        assertTrue(m_Facebook.__SarbaFacebook_IsLoggedIn());
        assertEquals("42", m_Facebook.__SarbaFacebook_GetUserID());
        // already logged in: no proxy screen
        m_Facebook.__SarbaFacebook_Login();
        assertNull(shadowOf(m_Activity).getNextStartedActivity());
    }

    @Test
    public void initRestoresCachedSessionOnce() throws Exception
    {
        // Init with no earlier session sends nothing.
        assertTrue(messages().isEmpty());
        login();
        String token = m_Facebook.__SarbaFacebookGetFacebookAccessToken();
        // With the active session cleared and a new instance started, the login message can only
        // come from Init restoring the earlier session.
        Session.setActiveSession(null);
        FacebookManager facebook = start();
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookLoginSucceeded(" + token + ")"), messages());
        assertTrue(facebook.__SarbaFacebook_IsLoggedIn());
        // A second Init on the same instance sends nothing, so the restore happens once.
        facebook.Init("1234567890");
        assertTrue(messages().isEmpty());
    }

    @Test
    public void cancelledLoginFailsAndCanBeTriedAgain()
    {
        m_Facebook.__SarbaFacebook_Login();
        answerProxyScreen(Activity.RESULT_CANCELED);
        // Cancelling reports the failure text to Unity and leaves the user logged out.
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookLoginFailed(Log in attempt was cancelled)"), messages());
        assertFalse(m_Facebook.__SarbaFacebook_IsLoggedIn());
        // A cancelled login does not block a new attempt.
        m_Facebook.__SarbaFacebook_Login();
        answerProxyScreen(Activity.RESULT_OK);
        assertTrue(m_Facebook.__SarbaFacebook_IsLoggedIn());
    }

    @Test
    public void logoutClosesTheSession()
    {
        login();
        m_Facebook.__SarbaFacebook_Logout();
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookLogout()"), messages());
        assertFalse(m_Facebook.__SarbaFacebook_IsLoggedIn());
        // After logout both getters give empty strings, not null.
        assertEquals("", m_Facebook.__SarbaFacebook_GetUserID());
        assertEquals("", m_Facebook.__SarbaFacebookGetFacebookAccessToken());
    }

    @Test
    public void publishPermissionGrantedOrRefused()
    {
        login();
        // A plain login does not include publish permission.
        assertFalse(m_Facebook.__SarbaFacebook_CheckPublishPermission());
        m_Facebook.__SarbaFacebook_SetUserPublishPermission();
        answerProxyScreen(Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookSetPublishPermissionsFailed(Permissions request was cancelled)"),
                messages());
        assertFalse(m_Facebook.__SarbaFacebook_CheckPublishPermission());
        m_Facebook.__SarbaFacebook_SetUserPublishPermission();
        answerProxyScreen(Activity.RESULT_OK);
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookSetPublishPermissionsSuccess()"), messages());
        assertTrue(m_Facebook.__SarbaFacebook_CheckPublishPermission());
    }

    @Test
    public void postToMyWallPostsTheGivenFields()
    {
        login();
        // An empty picture argument leads to no picture key in the posted bundle.
        m_Facebook.__SarbaFacebook_PostToMyWall("I ran 1200 m!", "", "https://example.com", "One Button Sports");
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookPostToWallSuccess()"), messages());
        // WebDialog.s_Sent holds each sent bundle in order; index 0 is the only one here.
        Bundle post = WebDialog.s_Sent.get(0);
        assertEquals("I ran 1200 m!", post.getString("description"));
        assertFalse(post.containsKey("picture"));
        assertEquals("https://example.com", post.getString("link"));
        assertEquals("One Button Sports", post.getString("name"));
    }

    @Test
    public void fetchFriendListSendsEachFriend() throws Exception
    {
        login();
        assertTrue(m_Facebook.__SarbaFacebook_FetchFriendList());
        // The count comes first, then one AddFriend per friend in graph order, then success; _P
        // appears only for a friend with a picture url, which is why Cleo's entry has none.
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookFriendCount(2)",
                "FacebookManager.SarbaFacebookAddFriend(_I:43;FN:Ben;LN:Ng;_P:https://example.com/ben.jpg;)",
                "FacebookManager.SarbaFacebookAddFriend(_I:44;FN:Cleo;LN:Ruiz;)",
                "FacebookManager.SarbaFacebookGetFriendSuccess()"), messages());

        // a picture without data stops the list
        Request.setGraph(user("{'id':'42'}"), Arrays.asList(user("{'id':'45','first_name':'Dan','picture':{}}")));
        m_Facebook.__SarbaFacebook_FetchFriendList();
        // The count is still sent first, and the failure message carries the JSON error text.
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookFriendCount(1)",
                "FacebookManager.SarbaFacebookGetFriendFailed(No value for data)"), messages());
    }

    @Test
    public void inviteFriendSendsTheRequest()
    {
        login();
        // Returns true and reports success at once, with the bundle's to, title and message keys
        // taken from the arguments in order.
        assertTrue(m_Facebook.__SarbaFacebook_InviteFriend("43", "Join me", "Play with me"));
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookInviteSuccess()"), messages());
        Bundle request = WebDialog.s_Sent.get(0);
        assertEquals(Arrays.asList("43", "Join me", "Play with me"),
                Arrays.asList(request.getString("to"), request.getString("title"), request.getString("message")));
    }

    @Test
    public void withoutOpenSessionRequestsFailWithTheMessage()
    {
        // no session at all
        m_Facebook.__SarbaFacebook_PostToMyWall("msg", "", "", "");
        // With no session, only PostToMyWall sends a failure message; FetchFriendList and
        // InviteFriend just return false and send nothing.
        assertFalse(m_Facebook.__SarbaFacebook_FetchFriendList());
        assertFalse(m_Facebook.__SarbaFacebook_InviteFriend("43", "Join me", "Play with me"));
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookPostToWallFailed(An open session is required)"), messages());
        // a session whose login failed
        m_Facebook.__SarbaFacebook_Login();
        answerProxyScreen(Activity.RESULT_CANCELED);
        messages();
        // Once a login has failed, InviteFriend and FetchFriendList do send failure messages, in
        // call order.
        m_Facebook.__SarbaFacebook_InviteFriend("43", "Join me", "Play with me");
        m_Facebook.__SarbaFacebook_FetchFriendList();
        assertEquals(Arrays.asList("FacebookManager.SarbaFacebookInviteFailed(An open session is required)",
                "FacebookManager.SarbaFacebookGetFriendFailed(An open session is required)"), messages());
        // No dialog was sent in either case.
        assertTrue(WebDialog.s_Sent.isEmpty());
    }
}
