/*
 * Robolectric tests drive the shared NwResultsLib through its Google manager and judge each result
 * by the strings the Recorder delegate appends, in call order, to its list. setUp clears the
 * static singletons and the signed-in player, gives Games new leaderboard and achievement stores,
 * builds an activity and registers the Recorder, so every test starts with one manager and nobody
 * logged in. Screens the library starts for a result are answered through the activity's shadow;
 * that is how login and the leaderboard and achievement views finish. Two Recorder flags make
 * callbacks call back into the library, to check how a fetch that is still running treats a second
 * request.
 */
package com.vellafen.nwresultslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.model.people.Person;
import com.vellafen.nwresultslib.Google.NwGoogleResultsAchievementsFetcher;
import com.vellafen.nwresultslib.Google.NwGoogleResultsScoresFetcher;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;
import com.vellafen.onebuttonsports.v2.TemplateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NwResultsLibTest
{
    private static final NwResultsManagerType GOOGLE = NwResultsManagerType.NWRL_TYPE_GOOGLE;
    /**
     * The ids g-1 and g-2 and the names appear inside expected callback strings, so changing them
     * means changing those strings too.
     */
    private static final Person ANN = new Person("g-1", "Ann");
    private static final Person BEN = new Person("g-2", "Ben");

    private TemplateActivity m_Activity;
    private NwResultsLib m_Results;
    /**
     * JUnit builds a new test instance for each test, so this call list starts empty every time.
     */
    private final Recorder m_Delegate = new Recorder();

    @Before
    public void setUp() throws Exception
    {
        // the game starts anew: no manager added, nothing fetched, nobody signed in, a new server
        clearStatic(NwResultsLib.class, "s_ManagersList");
        // The fetchers are singletons too; clearing them drops state such as the cached
        // achievement list and a running fetch left by an earlier test.
        clearStatic(NwGoogleResultsScoresFetcher.class, "sharedInstance");
        clearStatic(NwGoogleResultsAchievementsFetcher.class, "sharedInstance");
        GoogleApiClient.setSignedInPlayer(null);
        // Fresh stores remove every score and achievement definition made by earlier tests before
        // the activity is built.
        Games.Leaderboards = new Leaderboards();
        Games.Achievements = new Achievements();
        m_Activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        m_Results = NwResultsLib.getSharedInstance();
        // Every test below relies on exactly one Google manager that reports to m_Delegate.
        assertTrue(m_Results.addGooglePlayManager(m_Delegate, m_Activity));
    }

    /**
     * Sets a private static field to null; passing null as the target of set works only because
     * the field is static.
     */
    private static void clearStatic(Class<?> owner, String name) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Takes the next intent started for result, which also removes it from the shadow's queue, and
     * feeds resultCode back to the activity; a screen must have been started, or screen is null
     * and the next line throws.
     */
    private void answerScreen(int resultCode)
    {
        ShadowActivity.IntentForResult screen = shadowOf(m_Activity).getNextStartedActivityForResult();
        shadowOf(m_Activity).receiveResult(screen.intent, resultCode, null);
    }

    /**
     * The player is set after loginManager has opened the sign-in screen and before that screen
     * answers RESULT_OK, so the player is in place when the result arrives; afterwards m_Calls
     * holds one more "login true".
     */
    private void login(Person player)
    {
        assertTrue(m_Results.loginManager(GOOGLE));
        GoogleApiClient.setSignedInPlayer(player);
        answerScreen(Activity.RESULT_OK);
    }

    @Test
    public void loginThroughSignInScreen()
    {
        assertFalse(m_Results.isManagerLoggedIn(GOOGLE));
        login(ANN);
        assertTrue(m_Results.isManagerLoggedIn(GOOGLE));
        assertEquals(Arrays.asList("login true"), m_Delegate.m_Calls);
        // already connected: answered at once
        m_Results.loginManager(GOOGLE);
        assertNull(shadowOf(m_Activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("login true", "login true"), m_Delegate.m_Calls);
    }

    @Test
    public void loginRefusedOrFailedReportsFalse()
    {
        // After each refusal the next loginManager opens a new screen, so the loop answers one
        // screen per code.
        int[] refusals = {Activity.RESULT_CANCELED, GamesActivityResultCodes.RESULT_APP_MISCONFIGURED,
                GamesActivityResultCodes.RESULT_NETWORK_FAILURE, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED};
        for (int resultCode : refusals)
        {
            m_Results.loginManager(GOOGLE);
            answerScreen(resultCode);
        }
        // Four answered screens give four "login false" entries, and none of them leaves the
        // manager logged in.
        assertEquals(Arrays.asList("login false", "login false", "login false", "login false"), m_Delegate.m_Calls);
        assertFalse(m_Results.isManagerLoggedIn(GOOGLE));
    }

    @Test
    public void logoutSignsThePlayerOut()
    {
        login(ANN);
        assertTrue(m_Results.logoutManager(GOOGLE));
        assertFalse(m_Results.isManagerLoggedIn(GOOGLE));
        // the next login asks for an account again
        m_Results.loginManager(GOOGLE);
        assertTrue(shadowOf(m_Activity).getNextStartedActivityForResult() != null);
    }

    @Test
    public void fetchCurrentPlayerDetails()
    {
        login(ANN);
        assertTrue(m_Results.fetchCurrentPlayerDetails(GOOGLE));
        // Index 0 is the "login true" from login; index 1 holds ANN's id and name.
        assertEquals("player g-1 Ann", m_Delegate.m_Calls.get(1));
    }

    @Test
    public void getScoresBestFirstWithOwnEntryMarked()
    {
        login(ANN);
        // Ann sends 700 and then 500, Ben later sends 600.
        m_Results.sendScore(GOOGLE, 700, "", "scores");
        m_Results.sendScore(GOOGLE, 500, "", "scores");
        m_Results.logoutManager(GOOGLE);
        login(BEN);
        m_Results.sendScore(GOOGLE, 600, "", "scores");
        // Clearing drops the login and score callbacks so the assertion below sees only the
        // getScores answer.
        m_Delegate.m_Calls.clear();
        assertTrue(m_Results.getScores(GOOGLE, "scores", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null));
        // One entry per player: Ann keeps 700, not the later 500, and comes before Ben's 600; only
        // Ben is marked isMe because he is signed in when getScores runs.
        assertEquals(Arrays.asList("scores scores true [Ann g-1 700, Ben g-2 600 isMe]"), m_Delegate.m_Calls);
    }

    @Test
    public void getScoresLoadsPagesUntilTheCountAsked()
    {
        login(ANN);
        for (int i = 0; i < 60; i++)
        {
            // Switching the signed-in player before each send gives 60 separate players with
            // scores 0 to 59.
            GoogleApiClient.setSignedInPlayer(new Person("p-" + i, "P" + i));
            m_Results.sendScore(GOOGLE, i, "", "long");
        }
        m_Delegate.m_Calls.clear();
        // pages of 25: 30 asked takes two pages, then 60 asked takes three
        m_Results.getScores(GOOGLE, "long", 0, 30, NwResultsTimeScope.NWRL_ALL_TIME, null);
        m_Results.getScores(GOOGLE, "long", 0, 60, NwResultsTimeScope.NWRL_ALL_TIME, null);
        // List.toString joins entries with ", ", so splitting on commas counts the entries.
        assertEquals(50, m_Delegate.m_Calls.get(0).split(",").length);
        assertEquals(60, m_Delegate.m_Calls.get(1).split(",").length);
    }

    @Test
    public void sendScoreReportsTheScore()
    {
        login(ANN);
        assertTrue(m_Results.sendScore(GOOGLE, 1200, "", "distance"));
        // Index 1 skips the login entry; the text is score, leaderboard id and result.
        assertEquals("score 1200 distance true", m_Delegate.m_Calls.get(1));
    }

    @Test
    public void leaderboardViewsReportDismissWithTheirId()
    {
        login(ANN);
        assertTrue(m_Results.showLeaderboard(GOOGLE, "distance"));
        // Each view screen is closed with RESULT_CANCELED and reported with the id it was opened
        // with.
        answerScreen(Activity.RESULT_CANCELED);
        assertTrue(m_Results.showAllLeaderboards(GOOGLE));
        answerScreen(Activity.RESULT_CANCELED);
        // The Facebook type, which setUp never added, is refused and adds no entry.
        assertFalse(m_Results.showAllLeaderboards(NwResultsManagerType.NWRL_TYPE_FACEBOOK));
        // showAllLeaderboards reports an empty id, which is why the last expected string ends in a
        // space.
        assertEquals(Arrays.asList("login true", "leaderboard dismissed distance", "leaderboard dismissed "),
                m_Delegate.m_Calls);
    }

    @Test
    public void sendAchievementUnlocksOrSetsSteps()
    {
        Games.Achievements.define("send_standard", "Standard", 0);
        Games.Achievements.define("send_steps", "Steps", 10);
        login(ANN);
        assertTrue(m_Results.sendAchievement(GOOGLE, "send_standard", 30));
        assertTrue(m_Results.sendAchievement(GOOGLE, "send_steps", 4));
        m_Results.getAchievements(GOOGLE);
        // send_standard, defined with 0, reads UNLOCKED 100 although only 30 was sent; send_steps,
        // defined with 10, stays LOCKED with progress 4.
        assertEquals(Arrays.asList("login true", "achievement send_standard 30 true", "achievement send_steps 4 true",
                "achievements true [send_standard UNLOCKED 100, send_steps LOCKED 4]"), m_Delegate.m_Calls);
    }

    @Test
    public void getAchievementsGivesStateAndProgress()
    {
        Games.Achievements.define("get_locked", "Locked", 0);
        Games.Achievements.define("get_full", "Full", 5);
        login(ANN);
        // get_full, defined with 5, reaches UNLOCKED 100 once 5 is sent; get_locked is never sent
        // and stays LOCKED 0, and the list keeps definition order.
        m_Results.sendAchievement(GOOGLE, "get_full", 5);
        m_Delegate.m_Calls.clear();
        assertTrue(m_Results.getAchievements(GOOGLE));
        assertEquals(Arrays.asList("achievements true [get_locked LOCKED 0, get_full UNLOCKED 100]"), m_Delegate.m_Calls);
    }

    @Test
    public void sendAchievementAfterTheListIsAnsweredFromIt()
    {
        Games.Achievements.define("listed", "Listed", 0);
        login(ANN);
        m_Results.getAchievements(GOOGLE);
        assertTrue(m_Results.sendAchievement(GOOGLE, "listed", 100));
        // Index 2 follows the login and the list answer, so this send is answered after the list
        // was loaded.
        assertEquals("achievement listed 100 true", m_Delegate.m_Calls.get(2));
    }

    @Test
    public void achievementSentWhileTheListLoadsIsRefusedAndTheNextListComes()
    {
        login(ANN);
        // While the first list is being delivered its callback sends first_win; that send returns
        // false and produces no achievement callback, and the second getAchievements still
        // delivers its own list.
        m_Delegate.m_SendFromList = "first_win";
        m_Results.getAchievements(GOOGLE);
        m_Delegate.m_SendFromList = null;
        m_Results.getAchievements(GOOGLE);
        // No achievement is defined in this test, so both lists are empty.
        assertEquals(Arrays.asList("login true", "achievements true []", "send from list false", "achievements true []"),
                m_Delegate.m_Calls);
    }

    @Test
    public void showAchievementsReportsDismiss()
    {
        login(ANN);
        assertTrue(m_Results.showAchievements(GOOGLE));
        answerScreen(Activity.RESULT_CANCELED);
        assertEquals("achievements dismissed", m_Delegate.m_Calls.get(1));
    }

    @Test
    public void debugLogSwitches()
    {
        NwResultsLib.setDebugLogEnabled(true);
        NwResultsLib.setDebugLogLevel(NwResultsLibConstants.NwLogLevel.NwLogLevelWarning.GetValue());
        ShadowLog.clear();
        // The Google manager was already added in setUp, so this repeated add writes the single
        // WARN entry, while the debug message from isManagerLoggedIn falls below the warning
        // level.
        m_Results.addGooglePlayManager(m_Delegate, m_Activity);
        // a debug message, below the level: not written
        m_Results.isManagerLoggedIn(GOOGLE);
        assertTrue(NwResultsLib.getDebugLogEnabled());
        assertEquals(1, ShadowLog.getLogsForTag("NWRL").size());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("NWRL").get(0).type);

        NwResultsLib.setDebugLogEnabled(false);
        m_Results.addGooglePlayManager(m_Delegate, m_Activity);
        // With logging switched off the same repeated add writes nothing, so the count stays at 1.
        assertEquals(1, ShadowLog.getLogsForTag("NWRL").size());
    }

    @Test
    public void nullDelegateAndSecondAddAreRefused()
    {
        assertFalse(m_Results.addGooglePlayManager(null, m_Activity));
        // A new Recorder is refused as well, because setUp has already added the Google manager.
        assertFalse(m_Results.addGooglePlayManager(new Recorder(), m_Activity));
    }

    @Test
    public void callsWhileNotLoggedInAreRefused()
    {
        // Each call is refused before any work: no callback reaches the delegate and no screen is
        // started.
        assertFalse(m_Results.fetchCurrentPlayerDetails(GOOGLE));
        assertFalse(m_Results.sendScore(GOOGLE, 10, "", "distance"));
        assertFalse(m_Results.getScores(GOOGLE, "distance", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null));
        assertFalse(m_Results.showLeaderboard(GOOGLE, "distance"));
        assertFalse(m_Results.showAllLeaderboards(GOOGLE));
        assertFalse(m_Results.sendAchievement(GOOGLE, "first", 100));
        assertFalse(m_Results.getAchievements(GOOGLE));
        assertFalse(m_Results.showAchievements(GOOGLE));
        assertTrue(m_Delegate.m_Calls.isEmpty());
        assertNull(shadowOf(m_Activity).getNextStartedActivityForResult());
    }

    @Test
    public void emptyLeaderboardIdAndZeroProgressAreRefused()
    {
        login(ANN);
        // After login, an empty or null leaderboard id, zero progress and an empty achievement id
        // are each refused without a callback, so only the login entry stays in the list.
        assertFalse(m_Results.sendScore(GOOGLE, 10, "", ""));
        assertFalse(m_Results.getScores(GOOGLE, null, 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null));
        assertFalse(m_Results.showLeaderboard(GOOGLE, ""));
        assertFalse(m_Results.sendAchievement(GOOGLE, "first", 0));
        assertFalse(m_Results.sendAchievement(GOOGLE, "", 50));
        assertEquals(Arrays.asList("login true"), m_Delegate.m_Calls);
    }

    @Test
    public void unknownAchievementReportsFailure()
    {
        Games.Achievements.define("known", "Known", 0);
        login(ANN);
        // first from a load, then from the cached list
        m_Results.sendAchievement(GOOGLE, "unknown", 50);
        m_Results.sendAchievement(GOOGLE, "unknown", 60);
        // Each failure is reported with the progress it was sent with, 50 and then 60.
        assertEquals(Arrays.asList("login true", "achievement unknown 50 false", "achievement unknown 60 false"),
                m_Delegate.m_Calls);
    }

    @Test
    public void secondFetchWhileOneRunsIsRefused()
    {
        Games.Achievements.define("fetch", "Fetch", 0);
        login(ANN);
        m_Delegate.m_Reenter = true;
        // With m_Reenter, this callback asks for scores again while the fetch runs and gets false
        // with no second scores entry; the leaderboard "fetch" has no scores, so its list is
        // empty.
        m_Results.getScores(GOOGLE, "fetch", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null);
        // The achievements callback asks again and gets true, yet no second list arrives, so
        // "achievements again true" is the last entry.
        m_Results.getAchievements(GOOGLE);
        assertEquals(Arrays.asList("login true", "scores fetch true []", "scores again false",
                "achievements true [fetch LOCKED 0]", "achievements again true"), m_Delegate.m_Calls);
        // the fetchers are free again afterwards
        m_Delegate.m_Reenter = false;
        assertTrue(m_Results.getScores(GOOGLE, "fetch", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null));
        // Index 5 follows the five entries checked above.
        assertEquals("scores fetch true []", m_Delegate.m_Calls.get(5));
    }

    /**
     * Turns each delegate callback into one string in m_Calls, so a test checks the whole order of
     * calls with one list; it is an inner class so the callbacks can reach m_Results of the
     * running test.
     */
    private class Recorder implements NwResultsLibDelegate
    {
        final List<String> m_Calls = new ArrayList<String>();
        // asks for the same list again from inside the callback
        boolean m_Reenter = false;
        // sends this achievement from inside the list callback
        String m_SendFromList = null;

        public void nwResultsLogInFinishedCallback(NwResultsManagerType type, boolean wasSuccess)
        {
            m_Calls.add("login " + wasSuccess);
        }

        public void fetchCurrentPlayerDetailsFinishedCallback(NwResultsManagerType type, NwResultsUserData userData)
        {
            m_Calls.add("player " + userData.getUserId() + " " + userData.getName());
        }

        public void sendScoreFinishedCallback(NwResultsManagerType type, long score, String leaderboardId, boolean isSuccessful)
        {
            m_Calls.add("score " + score + " " + leaderboardId + " " + isSuccessful);
        }

        public void getScoresFinishedCallback(NwResultsManagerType type, NwResultsScoreData[] scores, String leaderboardId, boolean isSuccessful)
        {
            List<String> entries = new ArrayList<String>();
            for (NwResultsScoreData score : scores)
            {
                // " isMe" is added only to the entry flagged as the current player.
                entries.add(score.getName() + " " + score.getUserId() + " " + score.getScore() + (score.isMe() ? " isMe" : ""));
            }
            m_Calls.add("scores " + leaderboardId + " " + isSuccessful + " " + entries);
            if (m_Reenter)
            {
                m_Calls.add("scores again " + m_Results.getScores(GOOGLE, leaderboardId, 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null));
            }
        }

        public void leaderboardViewControllerDismissCallback(NwResultsManagerType type, String leaderboardId)
        {
            m_Calls.add("leaderboard dismissed " + leaderboardId);
        }

        public void getAchievementsFinishedCallback(NwResultsManagerType type, NwResultsAchievementData[] achievements, boolean isSuccessful)
        {
            List<String> entries = new ArrayList<String>();
            for (NwResultsAchievementData achievement : achievements)
            {
                entries.add(achievement.getAchievementId() + " " + achievement.getState() + " " + achievement.getProgress());
            }
            m_Calls.add("achievements " + isSuccessful + " " + entries);
            if (m_Reenter)
            {
                // the manager accepts the call, but the busy fetcher sends no second list
                m_Calls.add("achievements again " + m_Results.getAchievements(GOOGLE));
            }
            if (m_SendFromList != null)
            {
                m_Calls.add("send from list " + m_Results.sendAchievement(GOOGLE, m_SendFromList, 50));
            }
        }

        public void sendAchievementFinishedCallback(NwResultsManagerType type, String achievementId, int progressPercentage, boolean isSuccessful)
        {
            m_Calls.add("achievement " + achievementId + " " + progressPercentage + " " + isSuccessful);
        }

        public void achievementsViewControllerDismissCallback(NwResultsManagerType type)
        {
            m_Calls.add("achievements dismissed");
        }
    }
}
