/*
 * Captures an achievement update's manager type, id and progress when the request is made. When
 * Google's result arrives, it passes them unchanged to the NwResultsLibDelegate together with the
 * status's success flag. The progress reported back is the one sent, not a value read from the
 * result.
 */
package com.vellafen.nwresultslib.Google;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;

/**
 * Reports an updated achievement to the NwResultsLibDelegate, with whether it was saved.
 */
public class NwGoogleResultsSendAchievementDelegate implements ResultCallback<Achievements.UpdateAchievementResult> {

	private NwResultsLibConstants.NwResultsManagerType managerType;
	/**
	 * Must be non-null: onResult calls it without a check.
	 */
	private NwResultsLibDelegate nwResultsLibDelegate;
	private String achievementID;
	private int progress;

	public NwGoogleResultsSendAchievementDelegate(NwResultsLibConstants.NwResultsManagerType managerType,
			NwResultsLibDelegate nwResultsLibDelegate, String achievementID, int progress) {
		this.managerType = managerType;
		this.nwResultsLibDelegate = nwResultsLibDelegate;
		this.achievementID = achievementID;
		this.progress = progress;
	}

	@Override
	public void onResult(Achievements.UpdateAchievementResult result) {
		nwResultsLibDelegate.sendAchievementFinishedCallback(managerType, achievementID, progress,
				result.getStatus().isSuccess());
	}
}
