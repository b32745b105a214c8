// Stands in for Play Games' PlayGames: achievements, sign-in and leaderboards clients, kept in memory.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class PlayGames {
    /** Achievement steps and leaderboard scores sent, by id. */
    public static final Map<String, Integer> steps = new HashMap<>();
    public static final Map<String, Long> scores = new HashMap<>();

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static class AchievementsClient {
        public Task<Intent> getAchievementsIntent() {
            return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
        }

        public void setSteps(String id, int count) {
            steps.put(id, count);
        }
    }

    public static class GamesSignInClient {
        public Task<AuthenticationResult> isAuthenticated() {
            return Tasks.forResult(new AuthenticationResult(GoogleSignIn.account != null));
        }
    }

    public static class LeaderboardsClient {
        public void submitScore(String id, long score) {
            // Keeps the last score sent for each id, even a lower one; a Play Games leaderboard
            // keeps the player's best.
            scores.put(id, score);
        }

        public Task<Intent> getLeaderboardIntent(String id) {
            // The id is ignored, so the Intent names no leaderboard.
            return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES"));
        }
    }
}
