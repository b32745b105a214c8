/*
 * Plays a maze through MazeActivity with Robolectric, checking button states, sliding moves, the
 * drawn trail, gestures, sounds, recreation and the wait for the next level. The maze is the
 * MazeGame singleton, so the test reads the same cells and position the activity moves. Building a
 * maze runs on AppHelper.executor and is shown through the main looper, so settle polls both
 * before any move. Every MediaPlayer the activity creates is recorded, which lets sounds be
 * counted by source resource.
 */
package com.ixteto.amazeng.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.GestureDetector;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.ixteto.amazeng.AppHelper;
import com.ixteto.amazeng.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.maze.Cell;
import app.maze.DirectionHint;
import app.maze.MazeGame;
import app.maze.Position;

/**
 * A Daily maze (type 1, seeded by "mn") played through MazeActivity: moves, walls, trail and sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class MazeBoardTest {
    /**
     * Same instance the activity plays on, so setting its position here moves the player on
     * screen.
     */
    private final MazeGame maze = MazeGame.getInstance();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Returning an empty MediaInfo for every source lets the shadow players accept any raw
        // resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Every player the activity creates is kept, in creation order, so tests can inspect the
        // first one or count by sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("mt", 1).putInt("mn", 7).commit();
    }

    private MazeActivity open() throws InterruptedException {
        return settle(Robolectric.buildActivity(MazeActivity.class).setup().get());
    }

    /**
     * Polls for up to 3000 rounds of 10 ms, about 30 seconds. It waits until the view has a cell
     * width and the executor has no running or queued task, then idles once more for posts made in
     * the last round.
     */
    private static MazeActivity settle(MazeActivity activity) throws InterruptedException {
        MazeView view = activity.findViewById(R.id.mazeView);
        // The maze is built on the executor, then shown from the main looper.
        for (int i = 0; i < 3000 && (view.getCellWidth() == 0 || AppHelper.executor.getActiveCount() > 0
                || !AppHelper.executor.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void run() {
        // Thirty seconds of looper time let a whole slide animation and its follow-up posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    private boolean eastOpen() {
        // Moving right from (0,0) is blocked by eastWall of cell (0,1), the cell in the larger
        // column.
        return !maze.getCell(0, 1).eastWall;
    }

    private int played(int resId) {
        // Each sound creates its own player, so the count of players from resId is the number of
        // times it played.
        int n = 0;
        for (MediaPlayer player : players)
            if (shadowOf(player).getSourceResId() == resId)
                n++;
        return n;
    }

    @Test
    public void moveSlidesAlongCorridorWithTrailAndButtons() throws Exception {
        MazeActivity activity = open();
        MazeView view = activity.findViewById(R.id.mazeView);
        // The start (0,0) sits on the top and left edges, so Up and Left are off.
        assertFalse(activity.findViewById(R.id.buttonUp).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonLeft).isEnabled());
        assertEquals(eastOpen(), activity.findViewById(R.id.buttonRight).isEnabled());

        activity.findViewById(eastOpen() ? R.id.buttonRight : R.id.buttonDown).performClick();
        run();

        Position pos = maze.position;
        Cell cell = maze.getCell(pos.row, pos.col);
        // The move left the start, so row plus col is no longer 0.
        assertTrue(pos.row + pos.col > 0);
        // A slide never turns back, so its steps are the cell's distance from the start.
        assertEquals(cell.distance + "/" + maze.maxDistance,
                ((TextView) activity.findViewById(R.id.textViewSteps)).getText().toString());
        float w = view.getCellWidth();
        // pathPoints holds x,y pixel pairs at cell centres. For example, with w = 40 a cell in
        // column 3 gives x = 3 * 40 + 20 = 140.
        float[] trail = view.pathPoints;
        assertEquals(w / 2, trail[0], 0.01f);
        assertEquals(pos.col * w + w / 2, trail[trail.length - 2], 0.01f);
        assertEquals(pos.row * w + w / 2, trail[trail.length - 1], 0.01f);
        // Left is enabled only when the current cell's eastWall is absent.
        assertEquals(cell.eastWall, !activity.findViewById(R.id.buttonLeft).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.mnuZoom);
        assertTrue(view.isZoomed());
        // Drawing the zoomed view into a bitmap exercises onDraw at zoom. Any exception it throws
        // fails the test.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void wallsFlingsAndTapsLimitMoves() throws Exception {
        MazeActivity activity = open();
        // Both moves would leave the grid from (0,0), so the position must stay at the start.
        activity.moveUp();
        activity.moveLeft();
        assertEquals(0, maze.position.row + maze.position.col);
        // Against a wall inside the grid, up and down find no step and make no move.
        int row = 1, col = 0;
        // Scans row by row from (1,0) for a cell walled both above and below, wrapping to the next
        // row at the last column.
        while (!maze.getCell(row, col).northWall || !maze.getCell(row + 1, col).northWall)
            if (++col == maze.columns) {
                col = 0;
                row++;
            }
        // The player is placed directly by changing the shared position object.
        maze.position.setPosition(row, col);
        activity.moveUp();
        activity.moveDown();
        run();
        assertEquals(row, maze.position.row);
        // A null trail shows that neither move started a slide.
        assertNull(((MazeView) activity.findViewById(R.id.mazeView)).pathPoints);
        maze.position.setPosition(0, 0);

        // A fling right (col + 1) or down (row + 1), whichever is open, then a tap: the slide
        // stops where its first straight run ends.
        boolean east = eastOpen();
        // Asked in the same direction as the fling, scanDirection gives the number of cells the
        // slide should cover.
        int steps = maze.scanDirection(east ? 2 : 1, new DirectionHint());
        // The listener is private, so it is fetched by reflection and called with null events. The
        // velocities alone must decide the direction.
        GestureDetector.OnGestureListener gestures = ReflectionHelpers.getField(activity, "gestureListener");
        // The dominant velocity (3000 against 100) picks the axis, and positive values mean right
        // or down.
        gestures.onFling(null, null, east ? 3000 : 100, east ? 100 : 3000);
        gestures.onSingleTapUp(null);
        run();
        assertEquals(east ? 0 : steps, maze.position.row);
        assertEquals(east ? steps : 0, maze.position.col);
    }

    @Test
    public void soundsFollowMovesAndTheMenuChoice() throws Exception {
        MazeActivity activity = open();
        activity.findViewById(eastOpen() ? R.id.buttonRight : R.id.buttonDown).performClick();
        // The first player created is the move sound, which loops while the slide runs.
        MediaPlayer loop = players.get(0);
        assertEquals(R.raw.move, shadowOf(loop).getSourceResId());
        assertTrue(loop.isLooping() && loop.isPlaying());
        run();
        // When the slide ends, the looping player is released, reaching state END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());

        // Step onto the goal, a dead end, from its one open side.
        players.clear();
        Position g = maze.farthestPoint;
        Cell goal = maze.getCell(g.row, g.col);
        // Each branch starts on the neighbour across the goal's one open side and moves into it.
        // The final branch is the only side left, the cell to the right.
        if (!goal.northWall) {
            maze.position.setPosition(g.row - 1, g.col);
            activity.moveDown();
        } else if (!goal.eastWall) {
            maze.position.setPosition(g.row, g.col - 1);
            activity.moveRight();
        } else if (g.row < maze.rows - 1 && !maze.getCell(g.row + 1, g.col).northWall) {
            maze.position.setPosition(g.row + 1, g.col);
            activity.moveUp();
        } else {
            maze.position.setPosition(g.row, g.col + 1);
            activity.moveLeft();
        }
        run();
        assertEquals(1, played(R.raw.dead_end));
        assertEquals(1, played(R.raw.fanfare));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertTrue(activity.isFinishing());

        // The sound choice survives into a new activity, so the next maze plays no sound at all.
        shadowOf(activity).clickMenuItem(R.id.mnuSound);
        players.clear();
        activity = open();
        activity.findViewById(eastOpen() ? R.id.buttonRight : R.id.buttonDown).performClick();
        run();
        assertTrue(players.isEmpty());
    }

    @Test
    public void recreatedScreenTakesMovesAndLeavingStopsTheClock() throws Exception {
        ActivityController<MazeActivity> controller = Robolectric.buildActivity(MazeActivity.class).setup();
        settle(controller.get());
        // recreate() gives a new activity instance, which has to build its view again, so it is
        // settled before it takes moves.
        controller.recreate();
        MazeActivity activity = settle(controller.get());
        activity.findViewById(eastOpen() ? R.id.buttonRight : R.id.buttonDown).performClick();
        run();
        assertTrue(maze.position.row + maze.position.col > 0);

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        TextView clock = activity.findViewById(R.id.textViewTimer);
        // The timer is blanked after the screen is destroyed, and a stopped clock leaves it blank.
        clock.setText("");
        // Waits more than a second of real time for any tick that would write the timer again.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", clock.getText().toString());
    }

    @Test
    public void nextLevelTakesNoMoveUntilItIsBuilt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("mt", 0).putInt("mn", 0).commit();
        MazeActivity activity = open();
        // The solved dialog is shown directly by reflection, with no play-through to the goal.
        ReflectionHelpers.callInstanceMethod(activity, "showSolvedDialog");
        // Every executor thread is held, so the next maze waits to be built.
        CountDownLatch hold = new CountDownLatch(1);
        // One blocking task per core thread keeps the next maze's build waiting in the queue while
        // the latch is closed.
        for (int i = 0; i < AppHelper.executor.getCorePoolSize(); i++)
            AppHelper.executor.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException ignored) {
                }
            });
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(eastOpen() ? R.id.buttonRight : R.id.buttonDown).performClick();
            // A move asked for before the new maze is built is ignored, so the player stays at
            // (0,0).
            assertEquals(0, maze.position.row + maze.position.col);
        } finally {
            // Opening the latch in finally frees the executor threads even when an assertion
            // fails, so later tests are not left waiting.
            hold.countDown();
        }
        settle(activity);
        // Once built, the screen shows the next level's title.
        assertEquals("Maze 2", activity.getTitle().toString());
        activity.findViewById(eastOpen() ? R.id.buttonRight : R.id.buttonDown).performClick();
        run();
        assertTrue(maze.position.row + maze.position.col > 0);
    }
}
