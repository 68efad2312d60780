package com.vellafen.nwresultslib.Google;

import com.google.android.gms.games.achievement.Achievement;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;

/**
 * Receives what NwGoogleResultsAchievementsFetcher loaded: one achievement (null when not found)
 * for a single request, or the whole list.
 */
public interface NwGoogleResultsGetAchievementsDelegate {
	void onAchievementBufferFetched(Achievement ach, String achievementId, int progress);

	void onAchievementsFetched(NwResultsAchievementData[] achievements, boolean success);
}
