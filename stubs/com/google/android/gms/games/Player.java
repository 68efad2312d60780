// Stand-in for Play Games services' Player.
package com.google.android.gms.games;

public class Player {
    private final String m_szPlayerId;

    public Player(String playerId) {
        m_szPlayerId = playerId;
    }

    public String getPlayerId() {
        return m_szPlayerId;
    }
}
