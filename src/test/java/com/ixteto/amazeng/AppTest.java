/*
 * Robolectric checks of the app's entry. The launch intent resolves to MainActivity, the main
 * menu's Play button leads to PlayActivity, and PlayActivity's daily button stores maze type 1
 * before opening MazeActivity. drain is shared with other tests that need background maze work
 * finished.
 */
package com.ixteto.amazeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.ixteto.amazeng.maze.MazeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as the manifest declares it, and the way from the main menu into a maze.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Waits for AppHelper.executor, then runs what it posted to the main looper. */
    static void drain() throws InterruptedException {
        // The sleep comes before the first check, giving the executor time to pick up a task. The
        // loop ends only when no task is running and none is queued, and the last idle runs what
        // the final task posted.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (AppHelper.executor.getActiveCount() > 0 || !AppHelper.executor.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherIsMainMenuAndPlayOpensPlayScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        drain();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Reading 0 and false against the defaults -1 and true shows that starting MainActivity
        // wrote both settings.
        assertEquals(0, prefs.getInt("avn", -1));
        assertFalse(prefs.getBoolean("hce", true));
        // A background thinner than a cell still gets a maze of one row.
        BgMazeView background = new BgMazeView(main, null);
        background.layout(0, 0, 300, 10);
        // Column 19 must exist in that single row and be visited, so the generated maze is at
        // least 20 columns wide.
        assertTrue(background.getCell(0, 19).visited);
        main.findViewById(R.id.buttonPlay).performClick();
        assertEquals(PlayActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void dailyStoresTypeOneAndOpensMaze() {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A height above zero shows the layout was measured once the looper ran.
        assertTrue(play.findViewById(R.id.buttonEasy).getHeight() > 0);
        play.findViewById(R.id.buttonDaily).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(play).getInt("mt", -1));
        assertEquals(MazeActivity.class.getName(), nextStarted(play));
    }
}
