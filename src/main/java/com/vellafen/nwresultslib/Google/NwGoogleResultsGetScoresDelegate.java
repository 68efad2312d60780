package com.vellafen.nwresultslib.Google;

import com.vellafen.nwresultslib.Model.NwResultsScoreData;

/**
 * Receives the scores that NwGoogleResultsScoresFetcher loaded.
 */
public interface NwGoogleResultsGetScoresDelegate {
	void onScoresFetched(NwResultsScoreData[] scores, String leaderboardID, boolean success);
}
