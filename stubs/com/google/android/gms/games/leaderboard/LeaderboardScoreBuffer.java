// Stand-in for Play Games services' LeaderboardScoreBuffer: loaded scores of one leaderboard.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {
    private final String m_szLeaderboardId;
    private final List<LeaderboardScore> m_Scores;

    LeaderboardScoreBuffer(String leaderboardId, List<LeaderboardScore> scores) {
        m_szLeaderboardId = leaderboardId;
        m_Scores = scores;
    }

    String getLeaderboardId() {
        return m_szLeaderboardId;
    }

    public int getCount() {
        return m_Scores.size();
    }

    public LeaderboardScore get(int position) {
        return m_Scores.get(position);
    }

    /**
     * Empty here; in the library it releases the buffer's data.
     */
    public void close() {
    }
}
