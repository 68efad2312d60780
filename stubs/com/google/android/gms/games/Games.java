// Stand-in for Play Games services' entry: the game server is not available here; leaderboards
// and achievements are kept in memory.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    // the game server's data: a new instance is a new server
    public static Leaderboards Leaderboards = new Leaderboards();
    public static Achievements Achievements = new Achievements();

    public static void signOut(GoogleApiClient client) {
        GoogleApiClient.setSignedInPlayer(null);
    }
}
