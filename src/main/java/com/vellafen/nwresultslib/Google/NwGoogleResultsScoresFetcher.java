package com.vellafen.nwresultslib.Google;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.ArrayList;

/**
 * Class used to fetch the leader board scores from google play services
 *
 */


public class NwGoogleResultsScoresFetcher implements ResultCallback<Leaderboards.LoadScoresResult> {

	/** "GOOGLE_SCORES_FETCHER" */
	private final static String TAG = "GOOGLE_SCORES_FETCHER";
	/** max scores to download is set to 25 always */
	private final static int MAX_SCORES_TO_DW = 25;

	/**
	 * Guards one request at a time. fetchScore sets it and onResult clears it once a result or an
	 * error has gone to the delegate.
	 */
	private boolean fetchingScores = false;
	private NwGoogleResultsGetScoresDelegate resultsDelegate = null;
	private ArrayList<NwResultsScoreData> scores = null;
	private int numScoresToDw;
	private int numScoresFetched;

	private String leaderboardIDGetScores;

	/**
	 * Created on first use by getSharedInstance. The same instance receives the first callback and
	 * every loadMoreScores callback.
	 */
	private static NwGoogleResultsScoresFetcher sharedInstance = null;
	private GoogleApiClient mGoogleApiClient = null;

	public static NwGoogleResultsScoresFetcher getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new NwGoogleResultsScoresFetcher();
		}
		return sharedInstance;
	}

	private NwGoogleResultsScoresFetcher() {
		fetchingScores = false;
		numScoresFetched = 0;
	}

	public GoogleApiClient getGoogleApiClient() {return mGoogleApiClient;}

	/**
	 * public interface of scores fetcher system used when the user entered the name and want to
	 * download the scores
	 * @param googleApiClient must have GoogleApiClient must not be null
	 * @param leaderboardID must be != from null
	 * @param numScoresToDw MUST be bigger than 0 i.e. (x > 0)
	 * @param resultsDelegate must have a Google Results Delegate so the interested class gets
	 *                        the data (if any)
	 * @return true = correct, false = something went wrong
	 */
	public boolean fetchScore(GoogleApiClient googleApiClient,
	                          String leaderboardID, int numScoresToDw,
	                          NwGoogleResultsGetScoresDelegate resultsDelegate) {
		// A second call while a fetch is running returns false and leaves the first caller's
		// delegate, leaderboard and list in place.
		boolean ok = true;

		if (fetchingScores) {
			ok = false;
			NwLog.e(TAG, "scores already fetching");
		} else {
			// This is a fresh list for each request. onResult appends to it and sets it back
			// to null after delivery.
			scores = new ArrayList<>();

			fetchingScores = true;
			numScoresFetched = 0;
			leaderboardIDGetScores = leaderboardID;
			this.resultsDelegate = resultsDelegate;
			this.numScoresToDw = numScoresToDw;
			mGoogleApiClient = googleApiClient;
			// This loads social, all-time scores centred on the player, MAX_SCORES_TO_DW (25)
			// per page. numScoresToDw only decides whether more pages are requested.
			Games.Leaderboards.loadPlayerCenteredScores( googleApiClient, leaderboardID,
					LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, MAX_SCORES_TO_DW)
					.setResultCallback(this);
		}
		return ok;
	}

	/**
	 * Interface call back called after the scores are fetched DO NOT call this method directly
	 * @param loadScoresResult as per android developers specs must not be null.
	 */
	@Override
	public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
		if (loadScoresResult.getStatus().isSuccess()) {

			LeaderboardScoreBuffer leaderboardScoreBuffer = loadScoresResult.getScores();
			int count = leaderboardScoreBuffer.getCount();

			// After this, numScoresToDw holds the number still wanted. For example, asking for 60
			// and receiving 25 leaves 35, so another page is loaded. A further page's buffer holds
			// the earlier scores too, so only the new ones are taken off.
			numScoresToDw = numScoresToDw - (count - numScoresFetched);

			// check if we download all our scores
			if (numScoresToDw > 0 && numScoresFetched != count) {

				NwLog.e(TAG, "received scores:%s NU chem callback", loadScoresResult.getStatus().toString());

				// This keeps the last count. If a later callback reports the same count, no new
				// scores arrived, and the results are delivered instead of loading again.
				numScoresFetched = count;

				// keep downloading scores until enough are fetched or no new ones arrive
				Games.Leaderboards.loadMoreScores(mGoogleApiClient, leaderboardScoreBuffer,
						MAX_SCORES_TO_DW, 0).setResultCallback(getSharedInstance());
			} else {
				NwLog.d(TAG, "received scores:%s", loadScoresResult.getStatus().toString());

				// Only the buffer from the final callback is copied into scores.
				for (int i = 0; i < count; i++) {
					NwResultsScoreData nwScore = new NwResultsScoreData();
					LeaderboardScore score = leaderboardScoreBuffer.get(i);

					nwScore.setUserId( score.getScoreHolder().getPlayerId() );
					nwScore.setName(score.getScoreHolderDisplayName());
					nwScore.setScore(score.getRawScore());
					nwScore.setScoreTag(score.getScoreTag());
					scores.add(nwScore);
				}
				// Every field is read before close, because the LeaderboardScore entries are
				// backed by this buffer.
				leaderboardScoreBuffer.close();

				NwResultsScoreData[] scoresArray = new NwResultsScoreData[scores.size()];
				scoresArray = scores.toArray(scoresArray);

				// The fetch flag is still true during this call, so a fetchScore made from inside
				// the delegate is refused.
				resultsDelegate.onScoresFetched(scoresArray, leaderboardIDGetScores, true);

				fetchingScores = false;
				leaderboardIDGetScores = null;
				scores = null;
			}
		} else {
			// error
			resultsDelegate.onScoresFetched(null, "",false);
			// On failure the delegate got a null array and an empty leaderboard ID. Clearing the
			// flag lets a new fetchScore start.
			leaderboardIDGetScores = null;
			fetchingScores = false;
			scores = null;
		}
	}
}
