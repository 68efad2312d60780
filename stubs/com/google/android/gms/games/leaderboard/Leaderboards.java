// Stand-in for Play Games leaderboards: the game server is not available here, so each player's
// best score per leaderboard is kept in memory and loaded best first.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's boards come from the server and may rank lower scores first; here every board
 * keeps each player's highest score and loads the highest first.
 */
public class Leaderboards {
    public static final String SHOW_LEADERBOARD_ACTION = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String SHOW_ALL_LEADERBOARDS_ACTION = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    // leaderboard id -> player id -> best score
    private final Map<String, Map<String, LeaderboardScore>> m_Boards = new HashMap<String, Map<String, LeaderboardScore>>();

    public static class SubmitScoreResult {
        private final Status m_Status;

        SubmitScoreResult(Status status) {
            m_Status = status;
        }

        public Status getStatus() {
            return m_Status;
        }
    }

    public static class LoadScoresResult {
        private final Status m_Status;
        private final LeaderboardScoreBuffer m_Scores;

        LoadScoresResult(Status status, LeaderboardScoreBuffer scores) {
            m_Status = status;
            m_Scores = scores;
        }

        public Status getStatus() {
            return m_Status;
        }

        public LeaderboardScoreBuffer getScores() {
            return m_Scores;
        }
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        // Without a connection the library throws IllegalStateException; here the result carries
        // SIGN_IN_REQUIRED.
        if (!client.isConnected()) {
            return new PendingResult<SubmitScoreResult>(new SubmitScoreResult(new Status(Status.SIGN_IN_REQUIRED)));
        }
        Person player = GoogleApiClient.getSignedInPlayer();
        Map<String, LeaderboardScore> board = m_Boards.computeIfAbsent(leaderboardId, id -> new HashMap<String, LeaderboardScore>());
        LeaderboardScore best = board.get(player.getId());
        if (best == null || score > best.getRawScore()) {
            board.put(player.getId(), new LeaderboardScore(player.getId(), player.getDisplayName(), score, null));
        }
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult(new Status(0)));
    }

    /**
     * span and leaderboardCollection are ignored, and the list starts at the top score rather than
     * around the player; maxResults is not held to the library's range of 1 to 25.
     */
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId,
                                                                    int span, int leaderboardCollection, int maxResults) {
        return load(client, leaderboardId, maxResults);
    }

    // The buffer grows by up to maxResults further scores.
    public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer,
                                                          int maxResults, int pageDirection) {
        return load(client, buffer.getLeaderboardId(), buffer.getCount() + maxResults);
    }

    private PendingResult<LoadScoresResult> load(GoogleApiClient client, String leaderboardId, int maxResults) {
        if (!client.isConnected()) {
            return new PendingResult<LoadScoresResult>(new LoadScoresResult(new Status(Status.SIGN_IN_REQUIRED), null));
        }
        List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>(
                m_Boards.getOrDefault(leaderboardId, new HashMap<String, LeaderboardScore>()).values());
        scores.sort((first, second) -> Long.compare(second.getRawScore(), first.getRawScore()));
        LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(leaderboardId,
                scores.subList(0, Math.min(maxResults, scores.size())));
        return new PendingResult<LoadScoresResult>(new LoadScoresResult(new Status(0), buffer));
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent(SHOW_LEADERBOARD_ACTION).putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent(SHOW_ALL_LEADERBOARDS_ACTION);
    }
}
