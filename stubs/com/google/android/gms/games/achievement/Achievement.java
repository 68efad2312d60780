// Stand-in for Play Games services' Achievement: a definition, with one player's steps.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String m_szAchievementId;
    private final String m_szName;
    // 0 for a standard achievement
    private final int m_nTotalSteps;
    private final int m_nCurrentSteps;

    Achievement(String achievementId, String name, int totalSteps, int currentSteps) {
        m_szAchievementId = achievementId;
        m_szName = name;
        m_nTotalSteps = totalSteps;
        m_nCurrentSteps = currentSteps;
    }

    // this achievement as a player with these steps has it
    Achievement withSteps(int currentSteps) {
        return new Achievement(m_szAchievementId, m_szName, m_nTotalSteps, currentSteps);
    }

    // the steps that unlock it: 1 for a standard achievement
    int getStepsToUnlock() {
        return Math.max(m_nTotalSteps, 1);
    }

    public String getAchievementId() {
        return m_szAchievementId;
    }

    public String getName() {
        return m_szName;
    }

    public int getType() {
        return m_nTotalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getState() {
        return m_nCurrentSteps >= getStepsToUnlock() ? STATE_UNLOCKED : STATE_REVEALED;
    }

    public int getCurrentSteps() {
        return m_nCurrentSteps;
    }
}
