/*
 * Base class for results managers. It holds the manager type, the delegate and the service type,
 * and every operation is a no-op that returns false, so a subclass overrides only what its service
 * supports. NwResultsLib finds a manager by getManagerType and forwards calls to these methods,
 * and for the login check it reads serviceType directly.
 */
package com.vellafen.nwresultslib;

import android.content.Intent;

import com.vellafen.nwloginlib.NwLoginLibConstants.NwLoginServiceType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;
import com.vellafen.nwresultslib.Model.NwResultsUserData;

public abstract class NwGenericResultsManager
{
    //member variables
    protected NwResultsUserData me;
    /**
     * NwResultsLib uses this key to find this manager and to refuse a second manager of the same
     * type.
     */
    protected NwResultsManagerType managerType;
    protected NwLoginServiceType serviceType;
    protected NwResultsLibDelegate nwResultsLibDelegate;

    //constructor
    public NwGenericResultsManager(NwResultsManagerType manager, NwResultsLibDelegate delegate)
    {
        managerType = manager;
        nwResultsLibDelegate = delegate;
        // Stays COUNT until a subclass sets a real service; NwResultsLib passes this value to
        // isServiceLoggedIn.
        serviceType = NwLoginServiceType.NW_LOGIN_SERVICE_TYPE_COUNT; //default
    }

    //getters, setters
    public NwResultsManagerType getManagerType() {
        return managerType;
    }
    //methods
    public boolean login(){ return false; }
    public boolean isServiceLoggedIn(NwLoginServiceType paramServiceType) { return false; }
    public boolean logout() { return false; }
    public boolean fetchCurrentPlayerDetails() { return false; }
    public boolean sendScore(long score, String scoreTag, String leaderboardID) { return false; }
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {}
    public boolean showLeaderboard(String leaderboardId) { return false; }
    public boolean showAllLeaderboards() { return false; }
    public boolean getScores(String leaderboardID, int rangeStartIndex, int rangeCount, NwResultsTimeScope timeScope, String[] userIds) { return false; }
    public boolean getAchievements(){ return false; }
    public boolean sendAchievement(String achievementID, int progressPercentage) { return false; }
    public boolean showAchievements() { return false; }

} //NwGenericResultsManager
