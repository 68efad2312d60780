// Stand-in for Play Games services' AchievementBuffer: the loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> m_Achievements;
    private boolean m_bClosed;

    AchievementBuffer(List<Achievement> achievements) {
        m_Achievements = achievements;
    }

    public int getCount() {
        return m_Achievements.size();
    }

    public Achievement get(int position) {
        return m_Achievements.get(position).in(this);
    }

    boolean isClosed() {
        return m_bClosed;
    }

    public void close() {
        m_bClosed = true;
    }
}
