package com.vellafen.nwresultslib.Google;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.ArrayList;

/**
 * Singleton that loads Play Games achievements and answers either a full-list request or a
 * single-achievement request. The metadata list is kept as a cache for later single-achievement
 * requests.
 */
public class NwGoogleResultsAchievementsFetcher  implements ResultCallback<Achievements.LoadAchievementsResult> {
	private static final String TAG = "GOOGLE_ACHIEVEMENT_FETCHER";
	
	private NwGoogleResultsGetAchievementsDelegate resultsDelegate;
	// list that holds all the achievements	
	private ArrayList<NwResultsAchievementData> achievementsList;
	private ArrayList<Achievement> achievementsMetadataList;
	// variable to hold the state of getting achievements
	private boolean fetchingAchievements = false;
	// variables used for when fetching just for the lib
	private boolean fetchJustForLib;
	private String achievementId;
	private int progress;
	// the shared instance
	private static NwGoogleResultsAchievementsFetcher sharedInstance = null;
	
	/**
	 * Lazily creates the one shared instance. There is no synchronization, so callers stay on one
	 * thread.
	 */
	public static NwGoogleResultsAchievementsFetcher getSharedInstance(){
		if(sharedInstance == null){
			sharedInstance = new NwGoogleResultsAchievementsFetcher();
		}
		return sharedInstance;
	}
	
	private NwGoogleResultsAchievementsFetcher(){
		fetchingAchievements = false;
	}
	
	// public fetch achievement for the lib, we can receive only one achievement
	public boolean fetchAchievementForLib(GoogleApiClient mGoogleApiClient,
			NwGoogleResultsGetAchievementsDelegate resultsDelegate, 
			String achievementId, int progress){
		
		// A load is pending and there is no cache to answer from: refused before the pending
		// load's request is overwritten.
		if (achievementsMetadataList == null && fetchingAchievements) {
			NwLog.e(TAG, "achievements already fetching");
			return false;
		}
		
		this.progress = progress;
		
		// we remember the achievement ID in case it does not exist
		this.achievementId = achievementId;
		
		// set the variable for fetching just a specific achievement
		fetchJustForLib = true;
		
		// Once metadata is cached, the answer is given at once from the cache. It goes through the
		// delegate stored by the earlier fetch, not the one passed in.
		if (achievementsMetadataList != null) {
			// answered from the cached metadata, no fetch is pending
			fetchJustForLib = false;
			for (int ii = 0; ii < achievementsMetadataList.size(); ++ii) {
				Achievement ach = achievementsMetadataList.get(ii);
				// The requested id is trimmed only for comparison. The untrimmed id is what the
				// delegate receives.
				if (ach.getAchievementId().equals(achievementId.trim())) {
					this.resultsDelegate.onAchievementBufferFetched(
							achievementsMetadataList.get(ii),
							achievementId,
							progress);
					return true;
				}
			}
			this.resultsDelegate.onAchievementBufferFetched(null, achievementId, progress);
			return true;
		}
		else {
			// No cache yet, so a load runs and onResult later sees fetchJustForLib and delivers
			// only the matching achievement.
			return fetchAchievements(mGoogleApiClient, resultsDelegate);
		}
	}
	
	// public method to fetch the achievements from google play services
	public boolean fetchAchievements(GoogleApiClient mGoogleApiClient,
			NwGoogleResultsGetAchievementsDelegate resultsDelegate){
		
		boolean toRet = false;
		
		// Only one load may be outstanding. Every branch of onResult clears this flag, so a second
		// call before the result arrives returns false.
		if(fetchingAchievements == true){
			NwLog.e(TAG, "achievements already fetching");
		}
		else{
			// we begin fetching
			fetchingAchievements = true;
			this.resultsDelegate = resultsDelegate;
			
			// create a new array list for all achievements
			achievementsList = new ArrayList<NwResultsAchievementData>();
			
			// send the request
			Games.Achievements.load(mGoogleApiClient, false)
				.setResultCallback(this);
			
			// return value to say that the request has been called to Google
			toRet = true;
		}
		
		return toRet;
	}

	/**
	 * builds a NwResultsAchievementData from each achievement and calls the delegate with
	 * the list of all achievements.
	 */
	@Override
	public void onResult(Achievements.LoadAchievementsResult result) {
		if(result.getStatus().isSuccess()){
			AchievementBuffer achievements = result.getAchievements();
			int count = achievements.getCount();
			
			// whenever the achievements metadata list is null we call this the first fetch
			// and we will store the achievements for later use
			// we store a variable to know if we received metadata for this onResult() call
			boolean receivedAchievementsMetadata = false;
			// The cache is created only on the first successful non-empty load. Later loads see a
			// non-null list and do not append duplicates. An empty load leaves it null, so the
			// next single request fetches again.
			if (count > 0 && achievementsMetadataList == null) {
				achievementsMetadataList = new ArrayList<Achievement>(achievements.getCount());
				receivedAchievementsMetadata = true;
			}
			
			// we take the case of fetching an achievement just for the lib
			if (fetchJustForLib) {
				
				// Cleared first, so the next result goes to the full-list branch unless a new
				// single request sets it again.
				fetchJustForLib = false;
				
				// we get the requested achievement from the buffer
				Achievement ach = null;
				for (int i=0; i<count; i++) {
					// a frozen copy stays readable once the buffer is closed
					Achievement nextAch = achievements.get(i).freeze();
					achievementsMetadataList.add(nextAch);
					// Every entry is cached. The last entry whose id matches wins, and null is
					// passed on when none matches.
					if (nextAch.getAchievementId().equals(achievementId.trim())) {
						ach = nextAch;
					}
				}
				// release the buffer
				achievements.close();
				// we pass the requested achievement to the delegate
				this.resultsDelegate.onAchievementBufferFetched(ach, achievementId, progress);
				// set the state for fetching achievements back to false
				fetchingAchievements = false;
			}
			else {
				// in other case we just test for all achievements
				for (int i = 0; i < count; i++) {
					NwResultsAchievementData nextAchievement = new NwResultsAchievementData();
					Achievement ach = achievements.get(i);
					
					if (receivedAchievementsMetadata) {
						// a frozen copy stays readable once the buffer is closed
						achievementsMetadataList.add(ach.freeze());
					}
					
					nextAchievement.setAchievementId(ach.getAchievementId());
					nextAchievement.setName(ach.getName());
					
					// This local shadows the progress field, so the field kept for single requests
					// is not touched here.
					int progress = 0;
					
					// incremental achievements report their current steps as progress
					if (ach.getType() == Achievement.TYPE_INCREMENTAL) {
						progress = ach.getCurrentSteps();
					}
					// Setin achievements progress depending on their state (Locked or Unlocked)
					if (ach.getState() == Achievement.STATE_UNLOCKED){
						nextAchievement.setState("UNLOCKED");
						progress = 100;
					}
					else{
						nextAchievement.setState("LOCKED");
					}
					nextAchievement.setProgress(progress);
					achievementsList.add(nextAchievement);
				}
				
				// release the buffer
				achievements.close();
				NwLog.d(TAG, "received scores:%s", result.getStatus().toString());
				// we convert the achievements list into an array
				NwResultsAchievementData[] achievementsArray = new NwResultsAchievementData[achievementsList.size()];
				achievementsArray = achievementsList.toArray(achievementsArray);
				// notify the delegate
				this.resultsDelegate.onAchievementsFetched(achievementsArray, true);
				// set the state for fetching achievements back to false
				fetchingAchievements = false;
				// release the list
				achievementsList = null;
			}	
		}
		else {
			
			// On failure the single-request path reports null with the requested id and progress,
			// so the caller can report a failed send.
			if (fetchJustForLib) {
				// when the status is not success we return null
				this.resultsDelegate.onAchievementBufferFetched(null, achievementId, progress);
				// set the state for fetching achievements back to false
				fetchingAchievements = false;
				fetchJustForLib = false;
			}
			else {
				// when the status is not success we return null
				this.resultsDelegate.onAchievementsFetched(null, false);
				// set the state for fetching achievements back to false
				fetchingAchievements = false;
				// release the list
				achievementsList = null;
			}
		}
	}
}
