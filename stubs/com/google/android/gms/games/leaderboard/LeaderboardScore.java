// Stand-in for Play Games services' LeaderboardScore: one player's score.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * An interface in the library; here a plain class.
 */
public class LeaderboardScore {
    private final String m_szPlayerId;
    private final String m_szDisplayName;
    private final long m_lRawScore;
    private final String m_szScoreTag;

    LeaderboardScore(String playerId, String displayName, long rawScore, String scoreTag) {
        m_szPlayerId = playerId;
        m_szDisplayName = displayName;
        m_lRawScore = rawScore;
        m_szScoreTag = scoreTag;
    }

    public Player getScoreHolder() {
        return new Player(m_szPlayerId);
    }

    public String getScoreHolderDisplayName() {
        return m_szDisplayName;
    }

    public long getRawScore() {
        return m_lRawScore;
    }

    public String getScoreTag() {
        return m_szScoreTag;
    }
}
