/*
 * Goes from the main menu's Settings button into the preference screen, changes the avatar choice
 * and the hardcore switch, and then opens the main, play and maze screens to check that they read
 * the stored values. The avatar is stored under "avn" and the switch under "hce" in the default
 * SharedPreferences. Those values carry from one screen to the next within a test.
 */
package com.ixteto.amazeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteto.amazeng.maze.MazeActivity;
import com.ixteto.amazeng.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The two settings, from the main menu's Settings button to the screens that read them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric only records the Intent from the Settings button, so after checking its target
     * the test builds SettingsActivity itself. visible() attaches the window, so the preference
     * RecyclerView lays out rows that getChildAt can return.
     */
    private static RecyclerView openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.buttonSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
    }

    private static int avatarShown(RecyclerView list) {
        // Row 0 is the avatar preference, and its image view shows the current choice.
        ImageView image = list.getChildAt(0).findViewById(R.id.preferences_img_imgview);
        // Returns the resource id the drawable was loaded from, so it can be compared with
        // R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void avatarChoiceIsShownStoredAndSetsTheSpeed() throws Exception {
        RecyclerView list = openSettings();
        assertEquals(R.drawable.avatar_0, avatarShown(list));

        list.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The choice list offers four avatars, and index 2 is picked.
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(list.getContext()).getInt("avn", -1));
        assertEquals(R.drawable.avatar_2, avatarShown(list));
        // A freshly built settings screen shows avatar 2, so the choice was stored and not just
        // drawn.
        assertEquals(R.drawable.avatar_2, avatarShown(openSettings()));

        MazeActivity maze = Robolectric.buildActivity(MazeActivity.class).setup().get();
        AppTest.drain();
        // With avatar 2 stored, the maze screen's speedFactor field is exactly 0.7.
        assertEquals(0.7, (double) ReflectionHelpers.getField(maze, "speedFactor"), 0.0);
    }

    @Test
    public void hardcoreTurnsScreensBlackAndHidesTheBackground() throws Exception {
        RecyclerView list = openSettings();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(list.getContext());
        // The default passed here is true, so a false result means "hce" is stored as false and is
        // not just missing.
        assertFalse(prefs.getBoolean("hce", true));
        list.getChildAt(1).performClick();
        // Tapping row 1 flips the switch and stores true at once.
        assertTrue(prefs.getBoolean("hce", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // In hardcore mode the main screen removes its background view from the layout.
        assertEquals(View.GONE, main.findViewById(R.id.viewBackground).getVisibility());

        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        assertEquals(Color.BLACK, ((ColorDrawable) play.findViewById(R.id.toolbar).getBackground()).getColor());
        // The play button gets no tint, while the toolbar is plain black.
        assertNull(play.findViewById(R.id.buttonPlay).getBackgroundTintList());

        MazeActivity maze = Robolectric.buildActivity(MazeActivity.class).setup().get();
        AppTest.drain();
        assertEquals(Color.BLACK, ((ColorDrawable) maze.findViewById(R.id.frameLayoutMaze).getBackground()).getColor());
        for (int id : new int[] {R.id.textViewTimer, R.id.textViewSteps})
            assertTrue(ColorUtils.calculateContrast(((TextView) maze.findViewById(id)).getCurrentTextColor(), Color.BLACK) >= 3);
        // Opening the maze in hardcore mode leaves this static primaryColor at the value checked.
        assertEquals(0xFFFFFF00, AppHelper.primaryColor);
    }
}
