// Stand-in for Play Games services' Achievement: a definition, with one player's steps. One read
// from a buffer is a view into it and can't be read once the buffer is closed; freeze() copies it.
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
    // the buffer this is a view into; null for a definition or a frozen copy
    private final AchievementBuffer m_Buffer;

    Achievement(String achievementId, String name, int totalSteps, int currentSteps) {
        this(achievementId, name, totalSteps, currentSteps, null);
    }

    private Achievement(String achievementId, String name, int totalSteps, int currentSteps, AchievementBuffer buffer) {
        m_szAchievementId = achievementId;
        m_szName = name;
        m_nTotalSteps = totalSteps;
        m_nCurrentSteps = currentSteps;
        m_Buffer = buffer;
    }

    // this achievement as a player with these steps has it
    Achievement withSteps(int currentSteps) {
        return new Achievement(m_szAchievementId, m_szName, m_nTotalSteps, currentSteps);
    }

    // this achievement as a view into the buffer
    Achievement in(AchievementBuffer buffer) {
        return new Achievement(m_szAchievementId, m_szName, m_nTotalSteps, m_nCurrentSteps, buffer);
    }

    // a copy that stays readable after its buffer is closed
    public Achievement freeze() {
        return readable().withSteps(m_nCurrentSteps);
    }

    private Achievement readable() {
        if (m_Buffer != null && m_Buffer.isClosed()) {
            throw new IllegalStateException("the achievement buffer is closed");
        }
        return this;
    }

    // the steps that unlock it: 1 for a standard achievement
    int getStepsToUnlock() {
        return Math.max(m_nTotalSteps, 1);
    }

    public String getAchievementId() {
        return readable().m_szAchievementId;
    }

    public String getName() {
        return readable().m_szName;
    }

    public int getType() {
        return readable().m_nTotalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getState() {
        return readable().m_nCurrentSteps >= getStepsToUnlock() ? STATE_UNLOCKED : STATE_REVEALED;
    }

    public int getCurrentSteps() {
        return readable().m_nCurrentSteps;
    }
}
