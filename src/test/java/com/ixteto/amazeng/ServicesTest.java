/*
 * Drives the main screen and the maze screen under Robolectric to check Google sign-in, the Play
 * Games leaderboard and achievement screens, score and achievement submission after a solve, and
 * the apps and info dialogs. Work runs both on the main looper and on AppHelper.executor, so every
 * action goes through settle, which alternates between the two until neither has anything left.
 * Signed-in tests set the static GoogleSignIn.account, and the @After method clears it again.
 * Results are read from Robolectric's record of started activities, dialogs and toasts, and from
 * the static score and step maps on PlayGames.
 */
package com.ixteto.amazeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.ixteto.amazeng.maze.MazeActivity;

import app.maze.MazeGame;
import app.maze.Position;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign-in, the Play Games screens and scores, and the info and apps dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Intent action expected for the achievements screen, which both the main screen and the pause
     * overlay open.
     */
    private static final String ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    @After
    public void signOut() {
        // Tests that sign a player in set this static field, so clearing it keeps the next test
        // from starting signed in.
        GoogleSignIn.account = null;
    }

    /** Runs posted work and waits for AppHelper.executor's threads until both are quiet. */
    private static void settle() throws InterruptedException {
        // One ten-second deadline covers every pass. A looper pass can submit executor tasks, and
        // a finished task can post back to the looper, so the loop keeps going until a looper pass
        // finds no work.
        long deadline = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Every task is done once the completed count reaches the submitted count.
            while (AppHelper.executor.getCompletedTaskCount() < AppHelper.executor.getTaskCount()) {
                assertTrue("executor busy", System.currentTimeMillis() < deadline);
                Thread.sleep(5);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static <T extends Activity> T open(Class<T> cls) throws InterruptedException {
        // setup() runs the create, start and resume steps, and settle then lets the screen's
        // start-up work finish before the test reads any views.
        T activity = Robolectric.buildActivity(cls).setup().get();
        settle();
        return activity;
    }

    private static IntentForResult click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
        // Returns null when the click started nothing for a result, which the pause-overlay test
        // relies on.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String dialogMessage() {
        // Idling first lets a dialog posted while a result is handled be shown before its message
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void leaderboardsWithNobodySignedInStartsSignInAndShowsItsFailure() throws Exception {
        MainActivity activity = open(MainActivity.class);
        IntentForResult signIn = click(activity, R.id.buttonLeaderboards);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        // Request code the sign-in result must return with; the achievements screen on the main
        // menu uses 343.
        assertEquals(342, signIn.requestCode);

        // A failure without a message shows the fixed text; one with a message shows it.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Error signing-in to Google Play Games services", dialogMessage());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", "Network error"));
        assertEquals("Network error", dialogMessage());
    }

    @Test
    public void leaderboardsForASignedInPlayerOpensTheAchievementsScreen() throws Exception {
        GoogleSignIn.account = new GoogleSignInAccount();
        IntentForResult screen = click(open(MainActivity.class), R.id.buttonLeaderboards);
        assertEquals(ACHIEVEMENTS, screen.intent.getAction());
        assertEquals(343, screen.requestCode);
    }

    @Test
    public void appsAndInfoDialogsShareMailAndOpenPages() throws Exception {
        MainActivity activity = open(MainActivity.class);
        click(activity, R.id.buttonApps);
        // The apps list is a DialogFragment found by its "appslist" tag, not a plain dialog.
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("appslist")).getDialog().isShowing());

        click(activity, R.id.buttonInfo);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.buttonSuggestApp).performClick();
        // Each share and mail action is wrapped in a chooser, so the real Intent is read from
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.invitation_deep_link), send.getStringExtra(Intent.EXTRA_TEXT));
        sheet.findViewById(R.id.buttonFeedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@developer.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        sheet.findViewById(R.id.buttonPrivacyPolicy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.developer.example/apps/amazeng/privacy.html", page.getDataString());

        // With no app to take the mail, a toast says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        sheet.findViewById(R.id.buttonFeedback).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseOverlaySignsInSilentlyThenOpensTheScreens() throws Exception {
        MazeActivity maze = open(MazeActivity.class);
        // The menu item is passed to the handler directly, with no toolbar menu inflated.
        maze.onOptionsItemSelected(new RoboMenuItem(R.id.mnuPause));
        assertEquals(View.VISIBLE, maze.findViewById(R.id.idLayoutOverlayPause).getVisibility());

        // Nobody signed in: the silent sign-in fails and nothing opens.
        assertNull(click(maze, R.id.buttonLeaderboards));
        // Once a player is signed in, a tap signs in silently and the next opens the screen.
        GoogleSignIn.account = new GoogleSignInAccount();
        // Only the tap that follows a successful silent sign-in opens a screen, so the first tap
        // after signing in returns null.
        assertNull(click(maze, R.id.buttonLeaderboards));
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES",
                click(maze, R.id.buttonLeaderboards).intent.getAction());
        IntentForResult achievements = click(maze, R.id.buttonAchievements);
        assertEquals(ACHIEVEMENTS, achievements.intent.getAction());
        // The overlay uses its own request code, not the 343 the main menu uses.
        assertEquals(9003, achievements.requestCode);
    }

    @Test
    public void signedInSolveSubmitsTheTotalAndAchievementProgress() throws Exception {
        GoogleSignIn.account = new GoogleSignInAccount();
        // "mt", "mn" and "snden" are set before the activity starts, because it reads them while
        // it builds the maze.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("mt", 0).putInt("mn", 4).putBoolean("snden", false).commit();
        // Entry 4 of AppHelper.trophyData matches "mn" = 4, and is zeroed because the expected
        // total of three rests on a first solve.
        AppHelper.trophyData[4] = 0;
        MazeActivity activity = open(MazeActivity.class);

        // The way back from the farthest cell steps to the open neighbour one nearer the start.
        MazeGame maze = MazeGame.getInstance();
        // way[d] holds the cell at distance d on the way to the goal, starting from farthestPoint
        // at maxDistance and filled toward the start.
        Position[] way = new Position[maze.maxDistance + 1];
        way[maze.maxDistance] = maze.farthestPoint;
        for (int d = maze.maxDistance; d > 0; d--)
            for (int[] s : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
                int r = way[d].row, c = way[d].col, r2 = r + s[0], c2 = c + s[1];
                // A step between rows is blocked by northWall of the cell in the larger row, and a
                // step between columns by eastWall of the cell in the larger column.
                if (r2 >= 0 && c2 >= 0 && r2 < maze.rows && c2 < maze.columns
                        && maze.getCell(r2, c2).distance == d - 1
                        && !(r != r2 ? maze.getCell(Math.max(r, r2), c).northWall : maze.getCell(r, Math.max(c, c2)).eastWall))
                    way[d - 1] = maze.getCell(r2, c2).origin;
            }
        // d is the distance of the cell reached so far. A slide can pass several cells, so d is
        // read back after each move rather than incremented. The i bound stops the loop after
        // maxDistance moves even if a move gets nowhere.
        for (int i = 0, d = 0; d < maze.maxDistance && i < maze.maxDistance; i++) {
            Position at = maze.position, next = way[d + 1];
            // The button comes from comparing the next cell with the current one. For example,
            // next (2,3) seen from (3,3) has the smaller row, so Up is pressed.
            activity.findViewById(next.row < at.row ? R.id.buttonUp : next.row > at.row ? R.id.buttonDown
                    : next.col < at.col ? R.id.buttonLeft : R.id.buttonRight).performClick();
            // Thirty seconds of looper time let the slide animation and the solve handling finish
            // before the next move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            d = maze.getCell(at.row, at.col).distance;
        }
        // Score and achievement submission run on the executor after the solve, so both queues are
        // drained before the maps are read.
        settle();

        // Three trophies on a first solve; level 5 of the first band of 10 is half of "too easy".
        assertEquals(Long.valueOf(3), PlayGames.scores.get(activity.getString(R.string.leaderboard_score)));
        assertEquals(Integer.valueOf(50), PlayGames.steps.get(activity.getString(R.string.achievement_too_easy)));
    }
}
