// Stand-in for Play Games services' AchievementBuffer: the loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> m_Achievements;

    AchievementBuffer(List<Achievement> achievements) {
        m_Achievements = achievements;
    }

    public int getCount() {
        return m_Achievements.size();
    }

    public Achievement get(int position) {
        return m_Achievements.get(position);
    }

    public void close() {
    }
}
