// Stands in for Play Games' PlayGames: achievements (a), sign-in (b) and leaderboards (c) clients, kept in memory.
package u3;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class l_2 {
    /** Achievement steps and leaderboard scores sent, by id. */
    public static final Map<String, Integer> steps = new HashMap<>();
    public static final Map<String, Long> scores = new HashMap<>();

    public static Achievements a(Activity activity) {
        return new Achievements();
    }

    public static SignIn b(Activity activity) {
        return new SignIn();
    }

    public static Leaderboards c(Activity activity) {
        return new Leaderboards();
    }

    public static class Achievements {
        /** The achievements screen's Intent. */
        public Task<Intent> a() {
            return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
        }

        /** Set steps. */
        public void b(String id, int count) {
            steps.put(id, count);
        }
    }

    public static class SignIn {
        /** Is authenticated. */
        public Task<b_2> a() {
            return Tasks.forResult(new b_2(GoogleSignIn.account != null));
        }
    }

    public static class Leaderboards {
        /** Submit score. */
        public void a(String id, long score) {
            scores.put(id, score);
        }

        /** The leaderboard screen's Intent. */
        public Task<Intent> b(String id) {
            return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES"));
        }
    }
}
