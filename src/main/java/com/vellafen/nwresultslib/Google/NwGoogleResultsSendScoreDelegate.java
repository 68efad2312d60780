/*
 * Keeps the submitted score and leaderboard id from request time and, once Google answers, reports
 * them with the status's success flag to the NwResultsLibDelegate. The score passed back is the
 * one submitted, not one read from the result.
 */
package com.vellafen.nwresultslib.Google;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;

/**
 * Reports a submitted score to the NwResultsLibDelegate, with whether it was saved.
 */
public class NwGoogleResultsSendScoreDelegate implements ResultCallback<Leaderboards.SubmitScoreResult> {

	private NwResultsLibConstants.NwResultsManagerType managerType;
	private NwResultsLibDelegate nwResultsLibDelegate;
	private long score;
	private String leaderboardID;

	public NwGoogleResultsSendScoreDelegate(NwResultsLibConstants.NwResultsManagerType managerType,
			NwResultsLibDelegate nwResultsLibDelegate, long score, String leaderboardID) {
		this.managerType = managerType;
		this.nwResultsLibDelegate = nwResultsLibDelegate;
		this.score = score;
		this.leaderboardID = leaderboardID;
	}

	@Override
	public void onResult(Leaderboards.SubmitScoreResult result) {
		// getStatus().isSuccess() is the only part of the result used.
		nwResultsLibDelegate.sendScoreFinishedCallback(managerType, score, leaderboardID,
				result.getStatus().isSuccess());
	}
}
