/*
 * Walks a new player from PlayActivity's Play button through SelectionActivity into MazeActivity.
 * trophyData is static, so it is zeroed first, and an unset "ule" leaves levels 1 to 4 open. Once
 * the level 2 maze is built, the test sets the private steps field and calls showSolvedDialog by
 * reflection to score a solve. It then checks that the level list shows the new trophies after a
 * pause and resume.
 */
package com.ixteto.amazeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.preference.PreferenceManager;

import com.ixteto.amazeng.maze.MazeActivity;
import com.ixteto.amazeng.selection.SelectionActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.maze.MazeGame;

/**
 * The numbered levels: picked from the list that PlayActivity's Play button opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectionTest {

    @Test
    public void newPlayerPicksLevelTwoAndSeesItsTrophiesAfterTheSolve() throws Exception {
        Arrays.fill(AppHelper.trophyData, (byte) 0);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        play.findViewById(R.id.buttonPlay).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(play);
        assertEquals(0, prefs.getInt("mt", -1));
        Intent next = shadowOf(play).getNextStartedActivity();
        assertEquals(SelectionActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<SelectionActivity> controller = Robolectric.buildActivity(SelectionActivity.class, next).setup();
        SelectionActivity selection = controller.get();
        GridView grid = selection.findViewById(R.id.gridLevels);
        ListAdapter levels = grid.getAdapter();
        assertEquals(AppHelper.trophyData.length, levels.getCount());
        assertTrue(levels.isEnabled(3));
        assertFalse(levels.isEnabled(4));
        // A locked level shows its number and the locked text, with no trophies.
        assertEquals("5\n" + selection.getString(R.string.locked), levels.getItem(4));

        shadowOf(grid).performItemClick(4);
        // Clicking locked item 4 starts nothing; clicking item 1 stores "mn" = 1 and opens the
        // maze.
        assertNull(shadowOf(selection).getNextStartedActivity());
        shadowOf(grid).performItemClick(1);
        assertEquals(1, prefs.getInt("mn", -1));
        next = shadowOf(selection).getNextStartedActivity();
        assertEquals(MazeActivity.class.getName(), next.getComponent().getClassName());

        MazeActivity maze = Robolectric.buildActivity(MazeActivity.class, next).setup().get();
        AppTest.drain();
        // Position 1 is titled as maze 2, and its maze has 10 rows and 8 columns.
        assertEquals("Maze 2", maze.getTitle().toString());
        assertEquals(10, MazeGame.getInstance().rows);
        assertEquals(8, MazeGame.getInstance().columns);

        // Past 1.7 times the shortest path the solve earns one trophy, within it three.
        ReflectionHelpers.setField(maze, "steps", 2 * MazeGame.getInstance().maxDistance);
        // Twice maxDistance is past 1.7 times the shortest path, so this solve gives one trophy.
        // The zero-step solve that follows then leads to three.
        ReflectionHelpers.callInstanceMethod(maze, "showSolvedDialog");
        assertEquals(1, AppHelper.trophyData[1]);
        ReflectionHelpers.setField(maze, "steps", 0);
        ReflectionHelpers.callInstanceMethod(maze, "showSolvedDialog");
        // Runs SelectionActivity.onResume before the entry for position 1 is read again.
        controller.pause().resume();
        assertEquals("2\n\uD83C\uDFC6\uD83C\uDFC6\uD83C\uDFC6", levels.getItem(1));
    }
}
