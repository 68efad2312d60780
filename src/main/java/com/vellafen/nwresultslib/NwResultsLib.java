/*
 * Singleton facade that keeps at most one results manager per manager type and routes each call to
 * the manager whose type matches. addGooglePlayManager builds and registers a Google manager. Each
 * operation method then scans the list, forwards to the first type match and returns its boolean;
 * it returns false if the list is absent or nothing matches. onActivityResult is static and passes
 * the result to every registered manager, and the logging settings go straight through to NwLog.
 */
package com.vellafen.nwresultslib;

import android.app.Activity;
import android.content.Intent;

import com.vellafen.nwresultslib.Google.NwGoogleResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.ArrayList;

public class NwResultsLib
{
    /**
     * Created lazily by getSharedInstance; the private constructor stops other code from making
     * more.
     */
    private static NwResultsLib sharedInstance;
    /**
     * Static, so all callers share it, and it stays null until the first successful addManager;
     * every method treats null as no managers and returns false.
     */
    private static ArrayList<NwGenericResultsManager> s_ManagersList;

    public static NwResultsLib getSharedInstance()
    {
        // The first call creates the instance, and every later call returns that same object.
        if (sharedInstance == null)
        {
            sharedInstance = new NwResultsLib();
        }

        return sharedInstance;
    }

    /**
     * Returns true only when delegate is non-null and no manager of the new manager's type is
     * registered yet. A null delegate is logged and nothing is built. Otherwise the Google manager
     * is constructed before the duplicate check, so a repeated call still builds one and then
     * drops it.
     */
    public boolean addGooglePlayManager(NwResultsLibDelegate delegate,
                                        Activity currentActivity)
    {
        boolean bRes = false;

        NwLog.d("addGooglePlusManager");

        //check if we have a valid delegate
        if (delegate == null)
        {
            NwLog.e("addGooglePlusManager; false: specify a valid delegate");
        }
        else
        {
            //init google play manager
            NwGenericResultsManager googlePlusManager
                    = new NwGoogleResultsManager(delegate, currentActivity);

            //add manager
            if (addManager(googlePlusManager))
            {
                NwLog.d("addGooglePlusManager: added");
                bRes = true;
            }
            else
            {
                // Here a false from addManager means a manager of this type is already in the
                // list.
                NwLog.w("addGooglePlusManager: ALREADY added");
            }
        }

        return bRes;
    }


    private NwResultsLib()
    {
        //singleton constructor
    }

    /**
     * Adds manager unless one with the same getManagerType is already listed, and creates the list
     * on first use; a null manager always yields false. Example: if the list holds a GOOGLE
     * manager, adding another GOOGLE one counts 1 match and returns false, while adding a FACEBOOK
     * one counts 0 and appends it.
     */
    private boolean addManager(NwGenericResultsManager manager)
    {
        boolean bRes = false;

        if (manager != null && s_ManagersList != null)
        {
            //check if manager already exists in list
            int instanceCount = 0;
            // Counts every entry instead of stopping at the first match; any count above zero
            // rejects the add.
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == manager.getManagerType())
                {
                    instanceCount ++;
                }
            }
            if (instanceCount == 0)
            {
                s_ManagersList.add(manager);
                bRes = true;
            }
        }
        else if (manager != null && s_ManagersList == null)
        {
            // First registration: the list is created and filled here in one step, so this path
            // never leaves it empty.
            s_ManagersList = new ArrayList<NwGenericResultsManager>();

            s_ManagersList.add(manager);
            bRes = true;
        }

        return bRes;
    }

    //loginManager
    public boolean loginManager(NwResultsManagerType managerType)
    {
        boolean bRes = false;
        // With no managers registered, nothing is logged and the result is false. Otherwise
        // managerType must be non-null, because toString is called on it.
        if (s_ManagersList != null)
        {
            NwLog.d("loginManager:%s", managerType.toString());
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == managerType)
                {
                    // Stops at the first match; addManager keeps types unique, so at most one
                    // manager can match.
                    bRes = nwManager.login();
                    break;
                }
            }
        }

        return bRes;
    }

    //isManagerLoggedIn
    public boolean isManagerLoggedIn(NwResultsManagerType managerType)
    {
        boolean bRes = false;
        if (s_ManagersList != null)
        {
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == managerType)
                {
                    NwLog.d(String.format("isManagerLoggedIn: manager of type: %s", managerType.toString()));
                    // Passes the manager's own serviceType, which is COUNT unless the subclass
                    // changed it, rather than anything from the caller.
                    bRes = nwManager.isServiceLoggedIn(nwManager.serviceType);
                    break;
                }
            }
        }

        return bRes;
    }

    public boolean logoutManager(NwResultsManagerType managerType)
    {
        boolean bRes = false;

        if (s_ManagersList != null)
        {
            // Same lookup-and-forward pattern as loginManager: false means no list, no matching
            // manager, or a false from the manager itself.
            NwLog.d(String.format("logoutManager:%s", managerType.toString()));
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == managerType)
                {
                    bRes = nwManager.logout();
                    break;
                }
            }
        }

        return bRes;
    }

    //fetchCurrentPlayerDetails
    public boolean fetchCurrentPlayerDetails(NwResultsManagerType managerType)
    {
        boolean bRes = false;
        if (s_ManagersList != null)
        {
            NwLog.d(String.format("fetchCurrentPlayerDetails:%s", managerType.toString()));
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == managerType)
                {
                    bRes = nwManager.fetchCurrentPlayerDetails();
                    break;
                }
            }
        }

        return bRes;
    }

    //sendScore
    public boolean sendScore(NwResultsManagerType managerType, long score, String scoreTag, String leaderboardId)
    {
        boolean bRes = false;
        if (s_ManagersList != null)
        {
            NwLog.d(String.format("sendScore:%s", managerType.toString()));
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == managerType)
                {
                    // Arguments pass through unchanged; this class does no checking of the score
                    // or the ids.
                    bRes = nwManager.sendScore(score, scoreTag, leaderboardId);
                    break;
                }
            }
        }

        return bRes;
    }

    //getScores
    public boolean getScores(NwResultsManagerType managerType, String leaderboardId, int rangeStartIndex, int rangeCount, NwResultsTimeScope timeScope, String[] userIds)
    {
        boolean bRes = false;
        if (s_ManagersList != null)
        {
            NwLog.d(String.format("getScores:%s", managerType.toString()));
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == managerType)
                {
                    // Range, time scope and userIds pass through unchanged; no bounds are checked
                    // here.
                    bRes = nwManager.getScores(leaderboardId, rangeStartIndex, rangeCount, timeScope, userIds);
                    break;
                }
            }
        }

        return bRes;
    }

    //showLeaderboard
    public boolean showLeaderboard(NwResultsManagerType managerType, String leaderboardId)
    {
        boolean bRes = false;
        if (s_ManagersList != null)
        {
            NwLog.d(String.format("showLeaderboard:%s", managerType.toString()));
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == managerType)
                {
                    bRes = nwManager.showLeaderboard(leaderboardId);
                    break;
                }
            }
        }

        return bRes;
    }

    //show all leaderboards
    public boolean showAllLeaderboards(NwResultsManagerType managerType)
    {
        boolean bRes = false;
        if (s_ManagersList != null)
        {
            // implemented only for google play
            if(managerType == NwResultsManagerType.NWRL_TYPE_GOOGLE)
            {
                NwLog.d(String.format("showAllLeaderboards:%s", managerType.toString()));
                for (NwGenericResultsManager nwManager : s_ManagersList)
                {
                    if (nwManager.getManagerType() == managerType)
                    {
                        bRes = nwManager.showAllLeaderboards();
                        break;
                    }
                }
            }
            else
            {
                NwLog.d(String.format("showAllLeaderboards not implemented for %s", managerType.toString()));
            }
        }

        return bRes;
    }

    //sendAchievement
    public boolean sendAchievement(NwResultsManagerType managerType, String achievementID, int progressPercentage)
    {
        boolean bRes = false;
        if (s_ManagersList != null)
        {
            NwLog.d(String.format("sendAchievement:%s", managerType.toString()));
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == managerType)
                {
                    // progressPercentage is forwarded as given; no range check happens here.
                    bRes = nwManager.sendAchievement(achievementID, progressPercentage);
                    break;
                }
            }
        }

        return bRes;
    }

    //getAchievements
    public boolean getAchievements(NwResultsManagerType managerType)
    {
        boolean bRes = false;
        if (s_ManagersList != null)
        {
            NwLog.d(String.format("getAchievements:%s", managerType.toString()));
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == managerType)
                {
                    bRes = nwManager.getAchievements();
                    break;
                }
            }
        }

        return bRes;
    }

    //showAchievements
    public boolean showAchievements(NwResultsManagerType managerType)
    {
        boolean bRes = false;
        if (s_ManagersList != null)
        {
            NwLog.d(String.format("showAchievements:%s", managerType.toString()));
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                if (nwManager.getManagerType() == managerType)
                {
                    bRes = nwManager.showAchievements();
                    break;
                }
            }
        }

        return bRes;
    }

    //onActivityResult
    static public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Static because it only touches the static list, so it works without getSharedInstance.
        NwLog.d("onActivityResult");
        if (s_ManagersList != null)
        {
            // Every registered manager receives the same result, whatever its type, in
            // registration order.
            for (NwGenericResultsManager nwManager : s_ManagersList)
            {
                nwManager.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    //enable/disable logging
    static public boolean getDebugLogEnabled()
    {
        return NwLog.isLogEnabled();
    }

    static public void setDebugLogEnabled(boolean enabled)
    {
        NwLog.setLogEnabled(enabled);
    }

    static public void setDebugLogLevel(int level)
    {
        // Sets the tag back to NWRL on every level change before the level is applied.
        NwLog.setLogTag("NWRL");
        NwLog.setLogLevel(level);
    }

} //NwResultsLib
