// Stand-in for Play Games achievements: the game server is not available here, so the game's
// achievements (defined by the example or a test) and each player's steps are kept in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's Achievements is an interface fed by the server; here define() supplies the
 * achievements and steps live in memory per person id.
 */
public class Achievements {
    public static final String SHOW_ACHIEVEMENTS_ACTION = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;

    private final Map<String, Achievement> m_Definitions = new LinkedHashMap<String, Achievement>();
    // player id -> achievement id -> steps
    private final Map<String, Map<String, Integer>> m_Steps = new HashMap<String, Map<String, Integer>>();

    public static class UpdateAchievementResult {
        private final Status m_Status;

        UpdateAchievementResult(Status status) {
            m_Status = status;
        }

        public Status getStatus() {
            return m_Status;
        }
    }

    public static class LoadAchievementsResult {
        private final Status m_Status;
        private final AchievementBuffer m_Achievements;

        LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            m_Status = status;
            m_Achievements = achievements;
        }

        public Status getStatus() {
            return m_Status;
        }

        public AchievementBuffer getAchievements() {
            return m_Achievements;
        }
    }

    // An achievement of the game: totalSteps 0 makes it standard, more makes it incremental.
    public void define(String achievementId, String name, int totalSteps) {
        m_Definitions.put(achievementId, new Achievement(achievementId, name, totalSteps, 0));
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String achievementId) {
        return update(client, achievementId, Integer.MAX_VALUE);
    }

    /**
     * Unlike the library, which fails on a standard achievement, this accepts one: steps of 1 or
     * more unlock it, so 5 is clamped to 1.
     */
    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String achievementId, int numSteps) {
        return update(client, achievementId, numSteps);
    }

    // Steps never go down, nor past the steps that unlock the achievement.
    private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String achievementId, int steps) {
        Status status = new Status(0);
        // Without a connection the library throws IllegalStateException; here the call completes
        // with SIGN_IN_REQUIRED.
        if (!client.isConnected()) {
            status = new Status(Status.SIGN_IN_REQUIRED);
        } else if (!m_Definitions.containsKey(achievementId)) {
            status = new Status(STATUS_ACHIEVEMENT_UNKNOWN);
        } else {
            Map<String, Integer> playerSteps = playerSteps();
            int current = playerSteps.getOrDefault(achievementId, 0);
            int unlock = m_Definitions.get(achievementId).getStepsToUnlock();
            playerSteps.put(achievementId, Math.max(current, Math.min(steps, unlock)));
        }
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(status));
    }

    private Map<String, Integer> playerSteps() {
        return m_Steps.computeIfAbsent(GoogleApiClient.getSignedInPlayer().getId(), id -> new HashMap<String, Integer>());
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        if (!client.isConnected()) {
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(Status.SIGN_IN_REQUIRED), null));
        }
        Map<String, Integer> playerSteps = playerSteps();
        List<Achievement> achievements = new ArrayList<Achievement>();
        for (Achievement definition : m_Definitions.values()) {
            achievements.add(definition.withSteps(playerSteps.getOrDefault(definition.getAchievementId(), 0)));
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(0), new AchievementBuffer(achievements)));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(SHOW_ACHIEVEMENTS_ACTION);
    }
}
