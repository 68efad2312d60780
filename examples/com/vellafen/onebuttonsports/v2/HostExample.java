/*
 * Runs one Robolectric test that drives the game's activity and its plug-ins in sequence: store
 * purchases through IAPManagerGame, Google results through the shared NwResultsLib, then Facebook
 * through FacebookManager, printing the results callbacks as they arrive. Screens the plug-ins
 * open are never shown. Instead, answerScreen and answerProxyScreen take the next recorded start
 * from a shadow activity and feed back a result code, and TemplateActivity.onActivityResult hands
 * results for the game activity to IAPManagerGame and NwResultsLib. Each answer call must follow
 * the call that opened its screen. The library singletons, the store prices and the Facebook graph
 * are static and carry over from step to step.
 */
package com.vellafen.onebuttonsports.v2;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.bravivel.FacebookManager;
import com.bravivel.FacebookManagerActivity;
import com.facebook.Request;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.model.people.Person;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwResultsLib;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;
import com.vellafen.nwresultslib.NwResultsLibDelegate;
import com.zenlelor.iap.Google_v3.IabHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Plays the hosts: Android starts the game's activity and screens, the store sells the products,
 * players sign in to Google and Facebook, and the game's scripts call the plug-ins. Every message the plug-ins send to Unity and every
 * results callback is printed.
 * Run: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    /**
     * The only results service the example drives; every NwResultsLib call below passes it.
     */
    private static final NwResultsManagerType GOOGLE = NwResultsManagerType.NWRL_TYPE_GOOGLE;

    @Test
    public void run() throws Exception
    {
        // setup() takes the activity through create, start and resume, so TemplateActivity.onStart
        // has already handed its layout to IAPManagerGame before Init runs.
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // Gives the shadow AccountManager a Google account before any sign-in is started.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        // Store prices are registered per product id before Init, as ready formatted strings
        // rather than amounts.
        IabHelper.setPrice("com.vellafen.onebuttonsports.v2.noads", "1,79 €");
        IabHelper.setPrice("com.vellafen.onebuttonsports.v2.coins", "0,89 €");

        System.out.println("== Purchases: Init()");
        IAPManagerGame.Init();
        IAPManagerGame.GetPricingInfo();
        // Each product id gets its own buy screen, answered with RESULT_OK before the next
        // request, so a result is never delivered to the wrong purchase.
        for (String productId : IAPManagerGame.iapList)
        {
            System.out.println("== Purchases: RequestProduct(" + productId + "), the user presses Buy");
            IAPManagerGame.RequestProduct(productId, "example");
            answerScreen(activity, Activity.RESULT_OK);
        }
        System.out.println("== Purchases: checkProductsState()");
        IAPManagerGame.checkProductsState();

        NwResultsLib results = NwResultsLib.getSharedInstance();
        // The delegate prints every results callback; the activity is the one whose started
        // screens answerScreen reads.
        results.addGooglePlayManager(new PrintingResultsDelegate(), activity);
        login(activity, results, new Person("g-1001", "Ann"));
        System.out.println("== Results: sendScore(1200)");
        results.sendScore(GOOGLE, 1200, "", "distance");
        // Java evaluates the concatenation left to right, so logoutManager runs first and
        // isManagerLoggedIn prints the state after the logout.
        System.out.println("== Results: logoutManager, isManagerLoggedIn: " + results.logoutManager(GOOGLE)
                + ", " + results.isManagerLoggedIn(GOOGLE));
        // A second sign-in as a different player after the logout, so the calls below run for
        // g-1002.
        login(activity, results, new Person("g-1002", "Ben"));
        System.out.println("== Results: fetchCurrentPlayerDetails, sendScore(950), getScores, showLeaderboard");
        results.fetchCurrentPlayerDetails(GOOGLE);
        results.sendScore(GOOGLE, 950, "", "distance");
        results.getScores(GOOGLE, "distance", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null);
        results.showLeaderboard(GOOGLE, "distance");
        // RESULT_CANCELED plays the user leaving the leaderboard screen with Back.
        answerScreen(activity, Activity.RESULT_CANCELED);

        System.out.println("== Results: sendAchievement(first_win, 100), sendAchievement(ten_wins, 4), getAchievements, showAchievements");
        // The achievements are defined with Games.Achievements before any is sent or fetched.
        Games.Achievements.define("first_win", "First Win", 0);
        Games.Achievements.define("ten_wins", "Ten Wins", 10);
        results.sendAchievement(GOOGLE, "first_win", 100);
        results.sendAchievement(GOOGLE, "ten_wins", 4);
        results.getAchievements(GOOGLE);
        results.showAchievements(GOOGLE);
        answerScreen(activity, Activity.RESULT_CANCELED);
        // Signs out of Google so the Google part ends logged out before Facebook starts.
        results.logoutManager(GOOGLE);

        System.out.println("== Facebook: Init, Login (the user logs in)");
        // The logged-in user and the friend list that Facebook requests will return; org.json
        // accepts the single-quoted strings, which keeps the JSON readable inside Java literals.
        Request.setGraph(user("{'id':'100042','first_name':'Ann','last_name':'Lee'}"), Arrays.asList(
                user("{'id':'100043','first_name':'Ben','last_name':'Ng','picture':{'data':{'url':'https://example.com/ben.jpg'}}}"),
                user("{'id':'100044','first_name':'Cleo','last_name':'Ruiz','picture':{'data':{'url':'https://example.com/cleo.jpg'}}}")));
        FacebookManager facebook = FacebookManager.GetInstance();
        facebook.Init("1234567890");
        // Login starts FacebookManagerActivity as a proxy, so it is answered with
        // answerProxyScreen, not answerScreen.
        facebook.__SarbaFacebook_Login();
        answerProxyScreen(activity, Activity.RESULT_OK);
        // Read after the proxy screen is answered, so all three values reflect the finished login.
        System.out.println("== Facebook: IsLoggedIn " + facebook.__SarbaFacebook_IsLoggedIn() + ", GetUserID "
                + facebook.__SarbaFacebook_GetUserID() + ", GetFacebookAccessToken " + facebook.__SarbaFacebookGetFacebookAccessToken());
        System.out.println("== Facebook: SetUserPublishPermission (the user allows it)");
        // Asking for publish permission goes through a second proxy screen, answered the same way.
        facebook.__SarbaFacebook_SetUserPublishPermission();
        answerProxyScreen(activity, Activity.RESULT_OK);
        System.out.println("== Facebook: CheckPublishPermission " + facebook.__SarbaFacebook_CheckPublishPermission()
                + "; PostToMyWall, FetchFriendList, InviteFriend, Logout");
        // No answer call follows these four: as FacebookManagerTest shows, posting, fetching
        // friends, inviting and logging out report to Unity without a proxy screen.
        facebook.__SarbaFacebook_PostToMyWall("I ran 1200 m!", "https://example.com/run.png", "https://example.com", "One Button Sports");
        facebook.__SarbaFacebook_FetchFriendList();
        facebook.__SarbaFacebook_InviteFriend("100043", "Join me", "Play One Button Sports with me");
        facebook.__SarbaFacebook_Logout();
    }

    /**
     * Wraps a JSON object as a GraphUser; a malformed string throws JSONException out of run().
     */
    private static GraphUser user(String json) throws JSONException
    {
        return new GraphUser(new JSONObject(json));
    }

    // Android starts the proxy screen that the plug-in asked for; the user answers its Facebook screen.
    private static void answerProxyScreen(TemplateActivity activity, int resultCode)
    {
        // The plug-in starts the proxy with a plain start, so it is read with
        // getNextStartedActivity; the proxy is then built from that intent so it runs with the
        // plug-in's extras.
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        FacebookManagerActivity proxy = Robolectric.buildActivity(FacebookManagerActivity.class, proxyIntent).setup().get();
        // The proxy itself starts the Facebook screen for a result; replying to that screen on the
        // proxy delivers resultCode to its onActivityResult with a null data intent.
        ShadowActivity.IntentForResult screen = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(screen.intent, resultCode, null);
    }

    // The user chooses the player's account on the sign-in screen and accepts.
    private static void login(TemplateActivity activity, NwResultsLib results, Person player)
    {
        System.out.println("== Results: loginManager, " + player.getDisplayName() + " signs in");
        // The player is set after loginManager starts the sign-in screen but before it is
        // answered, so the signed-in player is in place when the result reaches
        // NwResultsLib.onActivityResult.
        results.loginManager(GOOGLE);
        GoogleApiClient.setSignedInPlayer(player);
        answerScreen(activity, Activity.RESULT_OK);
    }

    // The user leaves the screen that the plug-in opened last.
    private static void answerScreen(TemplateActivity activity, int resultCode)
    {
        // Returns the oldest screen started for a result and not yet taken, or null when there is
        // none, so this must only follow a call that opened a screen.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The result goes to TemplateActivity.onActivityResult with the screen's own request code,
        // which passes it on to IAPManagerGame and to NwResultsLib.
        shadowOf(activity).receiveResult(screen.intent, resultCode, null);
    }

    /**
     * Each callback prints one line with its arguments, and lists print one indented line per
     * entry; it changes no state.
     */
    private static class PrintingResultsDelegate implements NwResultsLibDelegate
    {
        public void nwResultsLogInFinishedCallback(NwResultsManagerType type, boolean wasSuccess)
        {
            System.out.println("nwResultsLogInFinishedCallback " + type + " " + wasSuccess);
        }

        public void fetchCurrentPlayerDetailsFinishedCallback(NwResultsManagerType type, NwResultsUserData userData)
        {
            System.out.println("fetchCurrentPlayerDetailsFinishedCallback " + userData.getUserId() + " " + userData.getName());
        }

        public void sendScoreFinishedCallback(NwResultsManagerType type, long score, String leaderboardId, boolean isSuccessful)
        {
            System.out.println("sendScoreFinishedCallback " + score + " " + leaderboardId + " " + isSuccessful);
        }

        public void getScoresFinishedCallback(NwResultsManagerType type, NwResultsScoreData[] scores, String leaderboardId, boolean isSuccessful)
        {
            System.out.println("getScoresFinishedCallback " + leaderboardId + " " + isSuccessful);
            for (NwResultsScoreData score : scores)
            {
                // isMe marks the signed-in player's own entry, set through
                // NwResultsScoreData.setIsMe.
                System.out.println("  " + score.getName() + " (" + score.getUserId() + "): " + score.getScore()
                        + (score.isMe() ? " isMe" : ""));
            }
        }

        public void leaderboardViewControllerDismissCallback(NwResultsManagerType type, String leaderboardId)
        {
            System.out.println("leaderboardViewControllerDismissCallback " + leaderboardId);
        }

        public void getAchievementsFinishedCallback(NwResultsManagerType type, NwResultsAchievementData[] achievements, boolean isSuccessful)
        {
            System.out.println("getAchievementsFinishedCallback " + isSuccessful);
            for (NwResultsAchievementData achievement : achievements)
            {
                System.out.println("  " + achievement.getAchievementId() + " " + achievement.getName() + ": "
                        + achievement.getState() + " " + achievement.getProgress());
            }
        }

        public void sendAchievementFinishedCallback(NwResultsManagerType type, String achievementId, int progressPercentage, boolean isSuccessful)
        {
            System.out.println("sendAchievementFinishedCallback " + achievementId + " " + progressPercentage + " " + isSuccessful);
        }

        public void achievementsViewControllerDismissCallback(NwResultsManagerType type)
        {
            System.out.println("achievementsViewControllerDismissCallback " + type);
        }
    }
}
