/*
 * Callbacks through which a results manager reports finished operations and dismissed views to the
 * app. Each call carries the manager type, so one delegate can serve several managers.
 */
package com.vellafen.nwresultslib;

import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;

public interface NwResultsLibDelegate
{
    /**
     * addGooglePlayManager rejects a null delegate, so the managers it builds get a non-null one.
     */
    void nwResultsLogInFinishedCallback(NwResultsManagerType type, boolean wasSuccess);
    void fetchCurrentPlayerDetailsFinishedCallback(NwResultsManagerType type, NwResultsUserData userData);
    void sendScoreFinishedCallback(NwResultsManagerType type, long score, String leaderboardId, boolean isSuccessful);
    void getScoresFinishedCallback(NwResultsManagerType type, NwResultsScoreData[] scores, String leaderboardId, boolean isSuccessful);
    void leaderboardViewControllerDismissCallback(NwResultsManagerType type, String leaderboardId);
    /**
     * Mirrors getScoresFinishedCallback: a data array plus a success flag.
     */
    void getAchievementsFinishedCallback(NwResultsManagerType type, NwResultsAchievementData[] achievements, boolean isSuccessful);
    void sendAchievementFinishedCallback(NwResultsManagerType type, String achievementId, int progressPercentage, boolean isSuccessful);
    void achievementsViewControllerDismissCallback(NwResultsManagerType type);
}
