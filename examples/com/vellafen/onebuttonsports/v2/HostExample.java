package com.vellafen.onebuttonsports.v2;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the hosts: Android starts the game's activity, the store sells the products, players sign
 * in, and the game's scripts call the plug-ins. Every message the plug-ins send to Unity and every
 * results callback is printed.
 * Run: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    private static final NwResultsManagerType GOOGLE = NwResultsManagerType.NWRL_TYPE_GOOGLE;

    @Test
    public void run()
    {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        IabHelper.setPrice("com.vellafen.onebuttonsports.v2.noads", "1,79 €");
        IabHelper.setPrice("com.vellafen.onebuttonsports.v2.coins", "0,89 €");

        System.out.println("== Purchases: Init()");
        IAPManagerGame.Init();
        IAPManagerGame.GetPricingInfo();
        for (String productId : IAPManagerGame.iapList)
        {
            System.out.println("== Purchases: RequestProduct(" + productId + "), the user presses Buy");
            IAPManagerGame.RequestProduct(productId, "example");
            answerScreen(activity, Activity.RESULT_OK);
        }
        System.out.println("== Purchases: checkProductsState()");
        IAPManagerGame.checkProductsState();

        NwResultsLib results = NwResultsLib.getSharedInstance();
        results.addGooglePlayManager(new PrintingResultsDelegate(), activity);
        login(activity, results, new Person("g-1001", "Ann"));
        System.out.println("== Results: sendScore(1200)");
        results.sendScore(GOOGLE, 1200, "", "distance");
        System.out.println("== Results: logoutManager, isManagerLoggedIn: " + results.logoutManager(GOOGLE)
                + ", " + results.isManagerLoggedIn(GOOGLE));
        login(activity, results, new Person("g-1002", "Ben"));
        System.out.println("== Results: fetchCurrentPlayerDetails, sendScore(950), getScores, showLeaderboard");
        results.fetchCurrentPlayerDetails(GOOGLE);
        results.sendScore(GOOGLE, 950, "", "distance");
        results.getScores(GOOGLE, "distance", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null);
        results.showLeaderboard(GOOGLE, "distance");
        answerScreen(activity, Activity.RESULT_CANCELED);

        System.out.println("== Results: sendAchievement(first_win, 100), sendAchievement(ten_wins, 4), getAchievements, showAchievements");
        Games.Achievements.define("first_win", "First Win", 0);
        Games.Achievements.define("ten_wins", "Ten Wins", 10);
        results.sendAchievement(GOOGLE, "first_win", 100);
        results.sendAchievement(GOOGLE, "ten_wins", 4);
        results.getAchievements(GOOGLE);
        results.showAchievements(GOOGLE);
        answerScreen(activity, Activity.RESULT_CANCELED);
        results.logoutManager(GOOGLE);
    }

    // The user chooses the player's account on the sign-in screen and accepts.
    private static void login(TemplateActivity activity, NwResultsLib results, Person player)
    {
        System.out.println("== Results: loginManager, " + player.getDisplayName() + " signs in");
        results.loginManager(GOOGLE);
        GoogleApiClient.setSignedInPlayer(player);
        answerScreen(activity, Activity.RESULT_OK);
    }

    // The user leaves the screen that the plug-in opened last.
    private static void answerScreen(TemplateActivity activity, int resultCode)
    {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, resultCode, null);
    }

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
