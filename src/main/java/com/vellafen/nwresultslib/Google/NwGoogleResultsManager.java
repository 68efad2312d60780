package com.vellafen.nwresultslib.Google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.vellafen.nwloginlib.NwLoginLibConstants;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwGenericResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;
import com.vellafen.nwresultslib.Utils.NwLog;

/**
 * results manager backed by Google Play Games services
 * 
 */
public class NwGoogleResultsManager extends NwGenericResultsManager implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		NwGoogleResultsGetScoresDelegate, NwGoogleResultsGetAchievementsDelegate {

	// own logging TAG
	private static final String TAG = "NWRL_TYPE_GOOGLE";

	// google play specific defines
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Distinct request codes let onActivityResult tell sign-in, leaderboard and achievement
	 * screens apart. They must not collide with other codes the activity uses.
	 */
	private static final int RC_SIGN_IN_GOOGLE_PLAY = 9001;
	private static final int RC_DISPLAY_LEADERBOARD = 9100;
	private static final int RC_DISPLAY_ACHIEVEMENTS = 9200;
	/**
	 * The results the sign-in resolution screen returns.
	 */
	private static final int RC_SIGN_IN_ACCEPT = Activity.RESULT_OK;
	private static final int RC_SIGN_IN_DENY = Activity.RESULT_CANCELED;

	// store the connection result in case there is a resolution
	private ConnectionResult mConnectionResult;

	// flag set while a resolution intent is in progress
	private boolean mIntentInProgress;
	// the current activity
	private Activity mAppActivity;
	// the leaderboard last shown, reported when its view is dismissed
	private String mShownLeaderboardId = "";

	/**
	 * The public constructor. Instantiates a GoogleResultsManager
	 * 
	 * @param delegate
	 * @param currentActivity
	 *            the current activity. used to set the parent view controller
	 *            for the achievements and leaderboard views.
	 */
	public NwGoogleResultsManager(NwResultsLibDelegate delegate,
			Activity currentActivity) {

		// call super constructor for setting the delegate
		super(NwResultsLibConstants.NwResultsManagerType.NWRL_TYPE_GOOGLE, delegate);

		// Without an activity no client is built, so every later call sees a null client and
		// returns false.
		if (currentActivity == null) {
			NwLog.e(managerType.toString(), "You must provide a valid context");
		} else {
			mAppActivity = currentActivity;
			// This object receives both connection callbacks and connection failures.
			mGoogleApiClient = new GoogleApiClient.Builder(mAppActivity, this,
					this)
					.addApi(Plus.API)
					.addApi(Games.API)
					.addScope(Plus.SCOPE_PLUS_LOGIN)
					.addScope(Games.SCOPE_GAMES)
					.build();

			if (mGoogleApiClient == null)
				Log.i(TAG, "null google api client");
		}
	}

	/**
	 * public log in method that makes a login attempt to google play services
	 */
	@Override
	public boolean login() {

		boolean toRet = true;

		if (mGoogleApiClient == null) {
			NwLog.e(TAG, "mGoogleApiClient is null");
			toRet = false;
		} else {
			if (mGoogleApiClient.isConnected()) {
				nwResultsLibDelegate.nwResultsLogInFinishedCallback(
						managerType, true);
			} else {
				NwLog.d(TAG, "login()");
				try {
					// Until onConnectionFailed has stored a result, mConnectionResult is null. The
					// exception is then caught and a plain connect() is tried instead.
					mConnectionResult.startResolutionForResult(mAppActivity,
							RC_SIGN_IN_GOOGLE_PLAY);
				} catch (Exception e) {
					mGoogleApiClient.connect();
				}
			}
		}

		return toRet;
	}

	@Override
	public boolean isServiceLoggedIn(
			NwLoginLibConstants.NwLoginServiceType paramServiceType) {
		if ( mGoogleApiClient == null )
			return false;

		return mGoogleApiClient.isConnected();
	}

	/**
	 * Method that makes a logout from google play services
	 */
	@Override
	public boolean logout() {
		boolean toRet = true;

		if (mGoogleApiClient == null) {
			NwLog.e(TAG, "mGoogleApiClient is null");

			toRet = false;
		} else {
			// Account clearing and sign-out run only on a connected client, and before
			// disconnect().
			if (mGoogleApiClient.isConnected()) {
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				Games.signOut(mGoogleApiClient);

				mGoogleApiClient.disconnect();
			}
		}

		return toRet;
	}

	// implementation of the GoogleApiClient.OnConnectionFailedListener
	// interface used when the connection fails.
	// it checks for a solvable error code and starts a solving intent if the
	// error is resolvable
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		NwLog.d(TAG, "onConnectionFailed()");
		// start the resolution if one is available
		if (!mIntentInProgress && connectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				// The result is stored so that a later login() can restart the same resolution.
				mConnectionResult = connectionResult;
				connectionResult.startResolutionForResult(mAppActivity,
						RC_SIGN_IN_GOOGLE_PLAY);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent. Reset failed
				// flag.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		} else {
			nwResultsLibDelegate.nwResultsLogInFinishedCallback(managerType,
					false);
		}
	}

	// implementation of the GoogleApiClient.ConnectionCallbacks interface
	// for suspended connections.
	// it reports the login as failed
	@Override
	public void onConnectionSuspended(int i) {
		// A suspended connection is reported the same way as a failed login.
		nwResultsLibDelegate.nwResultsLogInFinishedCallback(managerType, false);
	}

	/*
	 * Callback when a new user logged in Retrieves the user info and stores it
	 * in the me object @see
	 * com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		NwLog.d(TAG, "onConnected()");
		Person crtPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		// Login is still reported as successful when the current person is unavailable. In that
		// case me keeps its previous value.
		if (crtPerson == null) {
			NwLog.e(TAG, "fetchCurrentPlayerDetails:error occured");
		} else {
			me = new NwResultsUserData(crtPerson.getId(),
					crtPerson.getDisplayName());
		}

		// Both the resolution path and a plain connect() end here with the success callback.
		nwResultsLibDelegate.nwResultsLogInFinishedCallback(managerType, true);
	}

	/**
	 * public method used to post the result for fetching player details
	 */
	@Override
	public boolean fetchCurrentPlayerDetails() {
		NwLog.d(TAG, "fetchCurrentPlayerDetails()");
		boolean toRet = true;

		// test if the client is null
		if (mGoogleApiClient == null) {
			NwLog.e(TAG, "fetchCurrentPlayerDetails:mGoogleApiClient is null");
			toRet = false;
		} else if (!mGoogleApiClient.isConnected()) {
			NwLog.e(TAG, "fetchCurrentPlayerDetails:mGoogleApiClient is null");
			toRet = false;
		} else {
			Person crtPerson = Plus.PeopleApi
					.getCurrentPerson(mGoogleApiClient);
			if (crtPerson == null) {
				NwLog.e(TAG, "fetchCurrentPlayerDetails:error occured");
				toRet = false;
			} else {
				me = new NwResultsUserData(crtPerson.getId(),
						crtPerson.getDisplayName());
				nwResultsLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(
						managerType, me);
			}
		}

		return toRet;
	}

	/**
	 * public method used to request posting of a score
	 */
	@Override
	public boolean sendScore(long score, String cutomData, String leaderboardID) {
		boolean toRet = true;

		// test if the client is null
		if (mGoogleApiClient == null) {
			NwLog.e(TAG, "sendScore:mGoogleApiClient is null");
			toRet = false;
		} else if (!mGoogleApiClient.isConnected()) {
			NwLog.e(TAG, "sendScore:mGoogleApiClient is null");
			toRet = false;
		} else if (leaderboardID == null || leaderboardID.length() == 0) {
			NwLog.e(TAG, "sendScore:leaderboardID is null");
			toRet = false;
		} else {
			NwLog.d(TAG, "sendScore: leaderboardid %s", leaderboardID);
			PendingResult<Leaderboards.SubmitScoreResult> result = Games.Leaderboards
					.submitScoreImmediate(mGoogleApiClient, leaderboardID, score);
			// set the Callback on completion of the asynchronous post score
			// action
			result.setResultCallback(new NwGoogleResultsSendScoreDelegate(
					managerType, nwResultsLibDelegate, score, leaderboardID));

		}
		return toRet;
	}

	/**
	 * Sends a request to fetch scores from a leaderboard.
	 */
	@Override
	public boolean getScores(
			String leaderboardID,
			int rangeStartIndex,
			int rangeCount,
			NwResultsLibConstants.NwResultsTimeScope timeScope,
			String[] userIDs) {
		boolean toRet = true;

		// test if the client is null
		if (mGoogleApiClient == null) {
			NwLog.e(TAG, "getScores:mGoogleApiClient is null");
			toRet = false;
		} else if (!mGoogleApiClient.isConnected()) {
			NwLog.e(TAG, "getScores:mGoogleApiClient is null");
			toRet = false;
		} else if (leaderboardID == null || leaderboardID.length() == 0) {
			NwLog.e(TAG, "getScores:leaderboardID is null");
			toRet = false;
		} else {
			NwLog.d(TAG, "getScores leaderboard %s", leaderboardID);
			toRet = NwGoogleResultsScoresFetcher.getSharedInstance()
					.fetchScore(mGoogleApiClient, leaderboardID, rangeCount,
							this);
		}

		return toRet;
	}

	/**
	 * Delegate method called by NwGoogleResultsScoresFetcher after succesfully
	 * getting the scores. It marks the score of the current user ("me")
	 * before passing the scores to the NwResultsLibDelegate
	 */
	@Override
	public void onScoresFetched(NwResultsScoreData[] scores, String leaderboardID,
			boolean success) {

		// mark the score of the current user
		if (success && me != null) {
			// Only the first entry whose user id matches is marked. The loop runs only on success,
			// so a null array on failure is never indexed.
			for (int i = 0; i < scores.length; i++) {
				if (me.getUserId().equals(scores[i].getUserId())) {
					scores[i].setIsMe();
					break;
				}
			}
		}

		// call the event handler of the super view
		nwResultsLibDelegate.getScoresFinishedCallback(managerType, scores, leaderboardID,
				success);
	}

	/**
	 * Opens the native view showing a leaderboard.
	 */
	@Override
	public boolean showLeaderboard(String leaderboardID) {
		boolean toRet = true;

		// test if the client is null
		if (mGoogleApiClient == null) {
			NwLog.e(TAG, "getScores:mGoogleApiClient is null");
			toRet = false;
		} else if (!mGoogleApiClient.isConnected()) {
			NwLog.e(TAG, "getScores:mGoogleApiClient is null");
			toRet = false;
		} else if (leaderboardID == null || leaderboardID.length() == 0) {
			NwLog.e(TAG, "getScores:leaderboardID is null");
			toRet = false;
		} else {

			Intent intent = Games.Leaderboards.getLeaderboardIntent(
					mGoogleApiClient, leaderboardID);
			// The leaderboard id is kept so the dismiss callback can report which one was shown.
			mShownLeaderboardId = leaderboardID;
			mAppActivity.startActivityForResult(intent, RC_DISPLAY_LEADERBOARD);
		}

		return toRet;
	}

	/**
	 * Opens the native view showing all leaderboards.
	 */
	@Override
	public boolean showAllLeaderboards() {
		boolean toRet = true;

		// test if the client is null
		if (mGoogleApiClient == null) {
			NwLog.e(TAG, "showAllLeaderboards: mGoogleApiClient is null");
			toRet = false;
		} else if (!mGoogleApiClient.isConnected()) {
			NwLog.e(TAG, "showAllLeaderboards: mGoogleApiClient is null");
			toRet = false;
		} else {

			mShownLeaderboardId = "";
			mAppActivity.startActivityForResult(
					Games.Leaderboards
							.getAllLeaderboardsIntent(mGoogleApiClient),
					RC_DISPLAY_LEADERBOARD);
		}

		return toRet;
	}

	/**
	 * Sends a request to update an achievement: it is looked up, then onAchievementBufferFetched
	 * sets its steps or unlocks it.
	 */
	@Override
	public boolean sendAchievement(String achievementID, int progressPercentage) {
		boolean toRet = true;

		// test if the client is null
		if (mGoogleApiClient == null) {
			NwLog.e(TAG, "sendAchievement:mGoogleApiClient is null");
			toRet = false;
		} else if (!mGoogleApiClient.isConnected()) {
			NwLog.e(TAG, "sendAchievement:mGoogleApiClient is null");
			toRet = false;
		} else if (achievementID == null || achievementID.length() == 0) {
			NwLog.e(TAG, "sendAchievement:achievementID is null");
			toRet = false;
		} else if (progressPercentage == 0) {
			NwLog.e(TAG, "progressPercentage must be > 0");
			toRet = false;
		} else {

			// look the achievement up; the result arrives in onAchievementBufferFetched
			toRet = NwGoogleResultsAchievementsFetcher.getSharedInstance()
					.fetchAchievementForLib(mGoogleApiClient, this, achievementID,
							progressPercentage);
		}

		return toRet;
	}

	/**
	 * Receives the result of a single-achievement lookup. Incremental achievements get progress as
	 * an absolute step count, for example 5 sets 5 steps. Others are unlocked regardless of
	 * progress.
	 */
	@Override
	public void onAchievementBufferFetched(Achievement ach, String achievementId,
			int progress) {

		if (ach != null) {
			PendingResult<Achievements.UpdateAchievementResult> crtResult = null;
			if (ach.getType() == Achievement.TYPE_INCREMENTAL) {
				crtResult = Games.Achievements.setStepsImmediate(
						mGoogleApiClient, ach.getAchievementId(), progress);
			} else {

				// unlock the achievement
				 crtResult = Games.Achievements.unlockImmediate(
						mGoogleApiClient, ach.getAchievementId());
			}

			
			// Set the callback for handling the finished achievement
			// action
			crtResult
					.setResultCallback(new NwGoogleResultsSendAchievementDelegate(
							managerType, nwResultsLibDelegate,
							ach.getAchievementId(), progress));
		} else {
			// No match or a failed load reports failure with the id and progress as requested.
			nwResultsLibDelegate.sendAchievementFinishedCallback(managerType, achievementId,
					progress, false);
		}
	}

	/**
	 * Sends a request to retrieve the list of achievements.
	 */
	@Override
	public boolean getAchievements() {
		boolean toRet = true;

		// test if the client is null
		if (mGoogleApiClient == null) {
			NwLog.e(TAG, "getAchievements:mGoogleApiClient is null");
			toRet = false;
		} else if (!mGoogleApiClient.isConnected()) {
			NwLog.e(TAG, "getAchievements:mGoogleApiClient is null");
			toRet = false;
		} else {
			NwLog.d(TAG, "getAchievements");

			// The fetcher's own result is not passed on. This method returns true even when a load
			// was already pending.
			NwGoogleResultsAchievementsFetcher.getSharedInstance()
					.fetchAchievements(mGoogleApiClient, this);
		}

		return toRet;
	}

	@Override
	public void onAchievementsFetched(NwResultsAchievementData[] achievements,
			boolean success) {

		// forward the result to the delegate
		nwResultsLibDelegate.getAchievementsFinishedCallback(managerType, achievements,
				success);
	}

	/**
	 * Opens the native view showing all achievements.
	 */
	@Override
	public boolean showAchievements() {
		boolean toRet = true;

		// test if the client is null
		if (mGoogleApiClient == null) {
			NwLog.e(TAG, "showAchievements:mGoogleApiClient is null");
			toRet = false;
		} else if (!mGoogleApiClient.isConnected()) {
			NwLog.e(TAG, "showAchievements:mGoogleApiClient is null");
			toRet = false;
		} else {

			mAppActivity
					.startActivityForResult(
							Games.Achievements
									.getAchievementsIntent(mGoogleApiClient),
							RC_DISPLAY_ACHIEVEMENTS);
		}

		return toRet;
	}

	/**
	 * this must be called in the onActivityResult of the parentActivity whenever
	 * the connection failed
	 * 
	 * @param requestCode
	 * @param responseCode
	 * @param intent
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Only the sign-in request clears the in-progress flag. Response codes not listed below
		// produce no login callback.
		if (requestCode == RC_SIGN_IN_GOOGLE_PLAY) {
			mIntentInProgress = false;
			if (RC_SIGN_IN_ACCEPT == responseCode) {

				if (mGoogleApiClient.isConnected()) {
					nwResultsLibDelegate.nwResultsLogInFinishedCallback(
							managerType, true);
				} else {
					// connect() is skipped while a connection attempt is already running.
					// onConnected then delivers the success callback.
					if (!mGoogleApiClient.isConnecting()) {
						mGoogleApiClient.connect();
					}
				}

			} else if (responseCode == RC_SIGN_IN_DENY) {
				NwLog.d(TAG, "the user refused login");
				nwResultsLibDelegate.nwResultsLogInFinishedCallback(managerType,
						false);
			} else if (GamesActivityResultCodes.RESULT_APP_MISCONFIGURED == responseCode) {
				NwLog.d(
						TAG,
						" the game is not properly configured to access the Games service");
				nwResultsLibDelegate.nwResultsLogInFinishedCallback(managerType,
						false);
			} else if (GamesActivityResultCodes.RESULT_NETWORK_FAILURE == responseCode) {
				NwLog.d(TAG, " server request resulted in a network error");
				nwResultsLibDelegate.nwResultsLogInFinishedCallback(managerType,
						false);
			} else if (GamesActivityResultCodes.RESULT_SIGN_IN_FAILED == responseCode) {
				NwLog.d(TAG, " sign in failed, probalby no internet");
				nwResultsLibDelegate.nwResultsLogInFinishedCallback(managerType,
						false);
			}
		} else if (requestCode == RC_DISPLAY_LEADERBOARD) {
			// The id is the one showLeaderboard kept; it is empty for all leaderboards.
			NwLog.d(TAG, "leaderboard view dismissed");
			nwResultsLibDelegate.leaderboardViewControllerDismissCallback(
					managerType, mShownLeaderboardId);
		} else if (requestCode == RC_DISPLAY_ACHIEVEMENTS) {
			NwLog.d(TAG, "achievements view dismissed");
			nwResultsLibDelegate
					.achievementsViewControllerDismissCallback(managerType);
		}
	}

}
