/*
 * Runs one maze round on screen: it builds a maze sized from the stored game type and level, lets
 * the player slide along corridors by swipe or arrow button, animates each slide, draws the trail
 * and scores the finish. onCreate hands startNewMaze to AppHelper.executor, which posts
 * onMazeReady to the main thread, which calls startGame to unlock input and start the clock. The
 * moving flag is shared by every input path: each move method returns at once while it is true,
 * moveTo sets it, and the animation end clears it before onMoveFinished chains the next slide.
 * Reaching maze.farthestPoint ends the round in showSolvedDialog, which updates trophies, score
 * and achievements, and its OK button calls advanceLevel to build the next maze or close the
 * activity.
 */
package com.ixteto.amazeng.maze;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.preference.PreferenceManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ixteto.amazeng.AppHelper;
import com.ixteto.amazeng.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.maze.DirectionHint;
import app.maze.MazeGame;
import app.maze.Position;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.gms.tasks.Task;

public class MazeActivity extends AppCompatActivity {
    private TextView timerText;
    private TextView stepsText;
    private MazeView mazeView;
    private ImageButton upButton;
    private ImageButton downButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageView compassView;

    /**
     * The same singleton is handed to mazeView in onCreate, so changing maze.position here changes
     * what the view draws.
     */
    private final MazeGame maze = MazeGame.getInstance();

    /**
     * Cells travelled this round: moveTo adds each slide's length, startNewMaze resets it, and
     * showSolvedDialog compares it with maze.maxDistance.
     */
    private int steps = 0;

    /**
     * Multiplies each slide's animation time. It is set from the avatar preference in onCreate,
     * and a lower value means faster slides.
     */
    private double speedFactor = 1.0;
    /**
     * Running leaderboard total, loaded from "lsc" and raised only by trophy gains in
     * showSolvedDialog.
     */
    private long lastScore = 0;

    private boolean firstRun = true;

    /**
     * Input lock. It starts true, so no move runs before startGame clears it. It is also true
     * during a slide animation and while advanceLevel rebuilds the maze.
     */
    private boolean moving = true;
    private final Random random = new Random();
    private boolean hardcoreEnabled = false;

    private final AudioManager audio = new AudioManager();

    /**
     * Brings timer ticks and maze-ready work from Timer and executor threads back onto the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * startTime and endTime are epoch milliseconds; their difference is the play time kept across
     * a pause.
     */
    private Timer timer = null;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Posted once a second by the Timer and shows whole seconds since startTime; for example, 75
     * seconds is shown as 1:15.
     */
    private final Runnable clockTicker = new Runnable() {
        public void run() {
            long now = System.currentTimeMillis();
            long duration = (now - startTime) / 1000;
            timerText.setText(DateUtils.formatElapsedTime(duration));
        }
    };

    /**
     * Needs a signed-in games account. When signedIn is false, it only starts a silent sign-in,
     * and this value is neither sent nor retried. Otherwise it sends the value to the leaderboard
     * named by the string resource and logs it with the "avn" avatar number to Firebase Analytics.
     */
    private void submitScore(int idCodeConf, long value) {
        if (!signedIn) {
            signIn();
            return;
        }
        PlayGames.getLeaderboardsClient(this)
                .submitScore(this.getString(idCodeConf), value);
        Bundle bundle = new Bundle();
        bundle.putLong("score", value);
        bundle.putString("character", Integer.toString(PreferenceManager.getDefaultSharedPreferences(this).getInt("avn", 0)));
        FirebaseAnalytics.getInstance(this).logEvent("post_score", bundle);
    }

    /**
     * Moves toward higher rows, which is downward on screen because y is computed from row;
     * nothing happens when the scan finds no free step.
     */
    void moveDown() {
        if (moving) return;
        mazeView.arrowAngle = 180;

        int targetRow, targetCol;
        DirectionHint hint = new DirectionHint();

        // Direction codes used with scanDirection here: 0 up, 1 down, 2 right, 3 left. The call
        // returns the count of free cells and fills hint.direction, which moveTo passes on so
        // onMoveFinished can pick the next slide.
        int steps = maze.scanDirection(1, hint);
        targetRow = maze.position.row;
        targetCol = maze.position.col;
        if (steps > 0)
            moveTo(targetRow + steps, targetCol, hint.direction);
    }

    /**
     * Left is column - 1 with arrowAngle 270. The target is computed only after scanDirection
     * reports at least one free cell.
     */
    void moveLeft() {
        if (moving) return;
        mazeView.arrowAngle = 270;

        int targetRow, targetCol;
        DirectionHint hint = new DirectionHint();
        int steps = maze.scanDirection(3, hint);

        if (steps > 0) {
            targetRow = maze.position.row;
            targetCol = maze.position.col - steps;
            moveTo(targetRow, targetCol, hint.direction);
        }
    }

    /**
     * Mirror of moveLeft toward column + 1, using scan code 2 and arrowAngle 90.
     */
    void moveRight() {
        if (moving) return;
        mazeView.arrowAngle = 90;

        int targetRow, targetCol;
        DirectionHint hint = new DirectionHint();
        int steps = maze.scanDirection(2, hint);

        if (steps > 0) {
            targetRow = maze.position.row;
            targetCol = maze.position.col + steps;
            moveTo(targetRow, targetCol, hint.direction);
        }
    }

    /**
     * Moves toward row - 1, which is upward on screen, using scan code 0 and arrowAngle 0.
     */
    void moveUp() {
        if (moving) return;
        mazeView.arrowAngle = 0;

        int targetRow, targetCol;
        DirectionHint hint = new DirectionHint();
        int steps = maze.scanDirection(0, hint);
        targetRow = maze.position.row;
        targetCol = maze.position.col;
        if (steps > 0)
            moveTo(targetRow - steps, targetCol, hint.direction);
    }

    /**
     * Tints the button's icon in place; a button without a drawable is left unchanged.
     */
    private void tintButton(ImageButton button, int color) {
        Drawable icon = button.getDrawable();
        if (icon != null)
            DrawableCompat.setTint(icon, color);
    }

    private void updateBoardState(boolean requestLayout, boolean requestInvalidate) {
        if (requestLayout)
            mazeView.requestLayout();
        if (requestInvalidate)
            mazeView.invalidate();
    }

    /**
     * Walls are read only as north and east flags (eastWall faces col - 1), so the south and
     * col + 1 sides come from the neighbour cell's north or east wall. The index checks keep that
     * neighbour inside the grid.
     */
    private void updateDirectionButtons() {
        Position pos = maze.position;
        int x = pos.row, y = pos.col;
        if (maze.getCell(x, y).northWall) {
            upButton.setEnabled(false);
            tintButton(upButton, Color.LTGRAY);
        } else {
            upButton.setEnabled(true);
            tintButton(upButton, AppHelper.primaryColor);
        }
        if (x < maze.rows - 1 && !maze.getCell(x + 1, y).northWall) {
            downButton.setEnabled(true);
            tintButton(downButton, AppHelper.primaryColor);
        } else {
            downButton.setEnabled(false);
            tintButton(downButton, Color.LTGRAY);
        }
        if (maze.getCell(x, y).eastWall) {
            leftButton.setEnabled(false);
            tintButton(leftButton, Color.LTGRAY);
        } else {
            leftButton.setEnabled(true);
            tintButton(leftButton, AppHelper.primaryColor);
        }
        if (y < maze.columns - 1 && !maze.getCell(x, y + 1).eastWall) {
            rightButton.setEnabled(true);
            tintButton(rightButton, AppHelper.primaryColor);
        } else {
            rightButton.setEnabled(false);
            tintButton(rightButton, Color.LTGRAY);
        }
    }

    /**
     * Like showLeaderboard: without sign-in it only starts a silent sign-in, and the user must tap
     * again.
     */
    private void showAchievements() {
        if (!signedIn) {
            signIn();
            return;
        }
        PlayGames.getAchievementsClient(this)
                .getAchievementsIntent()
                .addOnSuccessListener(this::launchAchievementsUi);
    }

    /**
     * Runs after each slide. It refreshes the steps counter and the trail, then either continues
     * in the hinted direction or stops on -1. For example, 12 steps with maxDistance 20 shows
     * "12/20". The chained move methods find moving false because onAnimationEnd cleared it first.
     */
    private void onMoveFinished(int direction) {
        stepsText.setText(String.format("%d/%d", steps, maze.maxDistance));

        updatePathPoints();

        switch (direction) {
            case 1:
                moveDown();
                break;
            case 2:
                moveRight();
                break;
            case 0:
                moveUp();
                break;
            case 3:
                moveLeft();
                break;
            // -1 means the run ended or a stop was requested. Only in this case are the arrow
            // buttons refreshed and the move loop sound stopped, with a dead-end sound if
            // maze.isDeadEnd() holds.
            case -1:
                updateDirectionButtons();
                if (audio.soundEnabled) {
                    audio.stopLoop();
                    if (maze.isDeadEnd()) {
                        audio.playDeadEnd(this);
                    }
                }
                break;
        }
    }

    /**
     * Game type 0 is the levelled mode: it raises "mn" by one and rebuilds the maze in place. Any
     * other type closes the activity with a slide-out transition.
     */
    private void advanceLevel() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int gameType = prefs.getInt("mt", 0);

        if (gameType == 0) {
            // Clearing the trail keeps the old path from being drawn over the new maze.
            mazeView.pathPoints = null;
            // Blocks input until startGame, so no move reads the maze while it is rebuilt.
            moving = true;

            int mazeLevel = prefs.getInt("mn", 0);
            prefs.edit().putInt("mn", mazeLevel + 1).apply();

            AppHelper.executor.execute(this::startNewMaze);
        } else {
            this.finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    /**
     * Returns the direction of vector (x, y) in radians, in the range 0 to 2π. atan only covers
     * -π/2 to π/2, so x < 0 adds π and a negative angle in the right half adds 2π. Examples: (-1,
     * 0) gives π; (0, -1) gives atan(-∞) = -π/2, plus 2π, which is 3π/2; (0, 0) makes 0/0 NaN,
     * which becomes 0.
     */
    public static double angleOf(final double x, final double y) {
        double angle = Math.atan(y / x);

        if (Double.isNaN(angle)) {
            angle = 0;
        }

        if (x < 0) {
            angle += Math.PI;
        } else if (y < 0) {
            angle += (Math.PI * 2);
        }

        return (float) angle;
    }

    /**
     * Set by a tap or an arrow press during a slide. onAnimationEnd reads and clears it, then ends
     * the chain with direction -1.
     */
    private boolean stopRequested = false;

    /**
     * Degrees that turn the compass to point from (row, col) to maze.farthestPoint. Screen y grows
     * with row, so adding 90 lines the result up with arrowAngle: a target to the right gives 0 +
     * 90 = 90, below gives 90 + 90 = 180, and above gives 270 + 90 = 360, which is the same as 0.
     */
    private float getRotationAngle(int row, int col) {
        Position farthest = maze.farthestPoint;
        float angle = (float) Math.toDegrees(angleOf(farthest.col - col, farthest.row - row)) + 90;
        return angle;
    }

    // Swipes move the player; a tap stops a running move.
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The axis with the larger velocity wins. A positive velocityY points down the screen,
            // so it maps to moveDown (row + 1).
            if (Math.abs(velocityY) > Math.abs(velocityX)) {
                if (velocityY > 0) {
                    moveDown();
                } else {
                    moveUp();
                }
            } else if (velocityX > 0) {
                moveRight();
            } else {
                moveLeft();
            }

            return true;
        }

        // distanceX and distanceY are the previous position minus the current one, so a negative
        // value means the finger moved right or down. That is mapped to column + 1 (moveRight) or
        // row + 1 (moveDown).
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (distanceY < 0) {
                    moveDown();
                } else {
                    moveUp();
                }
            } else if (distanceX < 0) {
                moveRight();
            } else {
                moveLeft();
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only a tap during a slide counts; a tap at rest leaves stopRequested false.
            stopRequested = moving;
            return super.onSingleTapUp(e);
        }
    };

    /**
     * Created in onCreate; onTouchEvent checks it for null before feeding it events.
     */
    private GestureDetectorCompat gestureDetector = null;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maze);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Keeps the screen in its current orientation while this activity is shown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        mazeView = findViewById(R.id.mazeView);
        mazeView.maze = maze;

        gestureDetector = new GestureDetectorCompat(this, gestureListener);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        lastScore = prefs.getLong("lsc", 0);

        // Hardcore mode blackens the toolbar, board frame and bottom bar here, and startNewMaze
        // passes palette -1 instead of the level's scheme.
        hardcoreEnabled = prefs.getBoolean("hce", false);
        if (hardcoreEnabled) {
            mToolbar.setBackgroundColor(Color.BLACK);
            findViewById(R.id.frameLayoutMaze).setBackgroundColor(Color.BLACK);
            findViewById(R.id.bottomBar).setBackgroundColor(Color.BLACK);
        }
        // Blocks input until the first maze is ready and startGame clears the flag.
        moving = true;

        // The avatar number picks the slide speed. For example, avatar 3 gives 0.5, so a 3-cell
        // slide lasts 200 × 3 × 0.5 = 300 ms instead of 600 ms. Unknown numbers fall back to 1.0.
        int avatar = prefs.getInt("avn", 0);
        switch (avatar) {
            case 1:
                speedFactor = 0.9;
                break;
            case 2:
                speedFactor = 0.7;
                break;
            case 3:
                speedFactor = .5;
                break;
            default:
                speedFactor = 1.0;
                break;
        }

        timerText = findViewById(R.id.textViewTimer);
        stepsText = findViewById(R.id.textViewSteps);

        upButton = findViewById(R.id.buttonUp);

        upButton.setOnClickListener(this::onUpClick);

        downButton = findViewById(R.id.buttonDown);
        downButton.setOnClickListener(this::onDownClick);

        leftButton = findViewById(R.id.buttonLeft);
        leftButton.setOnClickListener(this::onLeftClick);

        rightButton = findViewById(R.id.buttonRight);
        rightButton.setOnClickListener(this::onRightClick);
        compassView = findViewById(R.id.imageViewCompass);

        findViewById(R.id.buttonContinue).setOnClickListener(this::onContinueClick);

        findViewById(R.id.buttonLeaderboards).setOnClickListener(this::onLeaderboardClick);

        findViewById(R.id.buttonAchievements).setOnClickListener(this::onAchievementsClick);

        // The pause overlay starts hidden; pauseGame shows it and the Continue button hides it
        // again.
        findViewById(R.id.idLayoutOverlayPause).setVisibility(View.GONE);

        // Reads the theme's borderless ripple background once and gives its resource id to all
        // four arrow buttons. The TypedArray is recycled right after reading.
        TypedArray a = this.obtainStyledAttributes(
                new int[]{R.attr.selectableItemBackgroundBorderless}
        );
        final int backgroundResource = a.getResourceId(0, 0);
        a.recycle();

        upButton.setBackgroundResource(backgroundResource);
        downButton.setBackgroundResource(backgroundResource);
        leftButton.setBackgroundResource(backgroundResource);
        rightButton.setBackgroundResource(backgroundResource);

        // A maze is built on every creation: none of its state is saved, and input stays blocked
        // until startGame runs.
        AppHelper.executor.execute(this::startNewMaze);
    }

    /**
     * The on-screen arrows map to the screen: up is row - 1, which is moveUp. Pressing while
     * moving only sets the stop request, because the move call then returns at once.
     */
    private void onUpClick(View e) {
        stopRequested = moving;
        moveUp();
    }

    private void onDownClick(View e) {
        stopRequested = moving;
        moveDown();
    }

    private void onLeftClick(View e) {
        stopRequested = moving;
        moveLeft();
    }

    private void onRightClick(View e) {
        stopRequested = moving;
        moveRight();
    }

    private void onContinueClick(View e) {
        resumeGame();
    }

    private void onLeaderboardClick(View e) {
        showLeaderboard();
    }

    private void onAchievementsClick(View e) {
        showAchievements();
    }

    /**
     * Without sign-in it only starts a silent sign-in; the leaderboard opens on a later tap.
     */
    private void showLeaderboard() {
        if (!signedIn) {
            signIn();
            return;
        }
        PlayGames.getLeaderboardsClient(this)
                .getLeaderboardIntent(getString(R.string.leaderboard_score))
                .addOnSuccessListener(this::launchLeaderboardUi);
    }

    /**
     * Rebuilds the trail as line segments for the view: four floats (x1, y1, x2, y2) per visited
     * cell, with x from col and y from row. The first segment begins at the centre of cell (0, 0),
     * and each later one begins at the previous cell's centre. Example: cell width 40 and
     * visitedCells [(0,3), (2,3)] give 20,20→140,20, then 140,20→140,100.
     */
    private void updatePathPoints() {
        float currentCellSize = mazeView.getCellWidth();

        float[] path = new float[visitedCells.size() * 4];
        int pos = 0;
        float current_x, current_y, next_x, next_y;
        float offset = currentCellSize * 1.0f * 0.5f;
        next_x = offset;
        next_y = offset;

        for (Object obj : visitedCells) {
            Position pt = (Position) obj;

            current_x = next_x;
            current_y = next_y;

            next_x = (pt.col * currentCellSize) + offset;
            next_y = (pt.row * currentCellSize) + offset;

            path[pos++] = current_x;
            path[pos++] = current_y;
            path[pos++] = next_x;
            path[pos++] = next_y;
        }

        mazeView.pathPoints = path;
    }

    /**
     * Animation callback for a horizontal slide: the animated value is x and off is the fixed y.
     * Only the dirty box computed in moveTo is redrawn.
     */
    private void updateOffsetX(float off, int left, int top, int right, int bottom, ValueAnimator animation) {
        float xo = (float) animation.getAnimatedValue();
        mazeView.setOffset(xo, off);
        mazeView.postInvalidateOnAnimation(left, top, right, bottom);
    }

    /**
     * Vertical counterpart of updateOffsetX: the animated value is y and off is the fixed x.
     */
    private void updateOffsetY(float off, int left, int top, int right, int bottom, ValueAnimator animation) {
        float yo = (float) animation.getAnimatedValue();
        mazeView.setOffset(off, yo);
        mazeView.postInvalidateOnAnimation(left, top, right, bottom);
    }


    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Raw list of Position holding each slide's end cell in order; updatePathPoints casts each
     * element back to Position.
     */
    private ArrayList visitedCells = new ArrayList();

    /**
     * Called on the main thread from onMazeReady. It puts the view offset at the centre of cell
     * (0, 0), refreshes the buttons and turns the compass from cell (0, 0) over 200 ms. Then it
     * unlocks input and restarts the clock.
     */
    private void startGame() {
        float cellWidth = mazeView.getCellWidth();
        float offset = cellWidth * 1.0f * 0.5f;
        mazeView.setOffset(offset, offset);
        mazeView.invalidate();

        updateDirectionButtons();
        rotateCompass(0, 0, 200);

        moving = false;

        resetTimer();
    }

    /**
     * Expects stopTimer to have recorded endTime. Example: started at 10 000 ms, paused at 25 000
     * and resumed at 40 000, startTime becomes 40 000 - 15 000 = 25 000, so the clock carries on
     * from 0:15.
     */
    private void resumeTimer() {
        // Shift the start so the paused interval is not counted.
        startTime = System.currentTimeMillis() - (endTime - startTime);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(clockTicker);
            }
        }, 0, 1000);
    }

    /**
     * Starts the per-second tick with no initial delay and sets startTime and endTime to now, so
     * the elapsed time reads zero.
     */
    private void resetTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(clockTicker);
            }
        }, 0, 1000);
        startTime = System.currentTimeMillis();
        endTime = startTime;
        timerText.setText("0:00");
    }

    /**
     * Records endTime first, so resumeTimer and showSolvedDialog can measure the elapsed span. A
     * null timer is skipped.
     */
    private void stopTimer() {
        endTime = System.currentTimeMillis();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Animates the compass's rotation property from its current value to the target angle over
     * animationDuration ms.
     */
    private void rotateCompass(int row, int col, long animationDuration) {
        float angle = getRotationAngle(row, col);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(compassView, "rotation", angle);
        objectAnimator.setDuration(animationDuration);
        objectAnimator.start();
    }

    /**
     * Freezes the clock, shows the pause overlay and loads a banner ad into it.
     */
    private void pauseGame() {
        stopTimer();
        findViewById(R.id.idLayoutOverlayPause).setVisibility(View.VISIBLE);
        loadAd();
    }

    private void loadAd() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void resumeGame() {
        findViewById(R.id.idLayoutOverlayPause).setVisibility(View.GONE);
        resumeTimer();
    }

    /**
     * Cached result of the last sign-in check. While it is false, the leaderboard, achievement and
     * score calls start a sign-in instead of acting.
     */
    private boolean signedIn = false;

    /**
     * Tries a silent Google sign-in with the games options; the result lands in onSignInResult,
     * bound to this activity.
     */
    private void signIn() {
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .silentSignIn()
                .addOnCompleteListener(this, MazeActivity.this::onSignInResult);
    }

    /**
     * Success sets signedIn directly. On failure it asks the Play Games client whether the player
     * is already authenticated.
     */
    private void onSignInResult(Task task) {
        if (task.isSuccessful()) {
            signedIn = true;
        } else {
            AppHelper.executor.execute(this::fetchSignInStatus);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow acts like Back, with the same slide-out transition that
        // advanceLevel uses.
        onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppHelper.executor.execute(this::syncOnResume);
    }

    /**
     * Sets incremental achievement steps; checkAchievements passes a percentage capped at 100.
     */
    private void setAchievementProgress(String achievementId, int progress) {
        PlayGames.getAchievementsClient(this)
                .setSteps(achievementId, progress);
    }

    @Override
    protected void onPause() {
        // Pauses audio before the superclass call; onResume restarts it through syncOnResume.
        audio.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the Timer thread so no more ticks are posted after the activity is destroyed.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menugame, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Pause freezes the clock and shows the overlay; Zoom toggles the view's zoom; Volume
        // opens the system volume panel on Android 10 and later; Sound flips audio.soundEnabled
        // and stores it under "snden".
        if (itemId == R.id.mnuPause) {
            pauseGame();
            return true;
        } else if (itemId == R.id.mnuZoom) {
            mazeView.setZoom(!mazeView.isZoomed());
            return true;
        } else if (itemId == R.id.mnuVolume) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                startActivity(new Intent(android.provider.Settings.Panel.ACTION_VOLUME));
            return true;
        } else if (itemId == R.id.mnuSound) {
            audio.soundEnabled = !audio.soundEnabled;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("snden", audio.soundEnabled).apply();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks Play Games whether the player is signed in; onSignInStatus stores the answer.
     */
    private void fetchSignInStatus() {
        PlayGames.getGamesSignInClient(this)
                .isAuthenticated()
                .addOnCompleteListener(MazeActivity.this::onSignInStatus);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hide Volume button on system < Q
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            MenuItem mnuVolume = menu.findItem(R.id.mnuVolume);
            if (mnuVolume != null) {
                mnuVolume.setVisible(false);
            }
        }

        // Keeps the checkable Sound item in step with audio.soundEnabled each time the menu is
        // prepared.
        MenuItem mnuSound = menu.findItem(R.id.mnuSound);
        if (mnuSound != null) {
            mnuSound.setChecked(audio.soundEnabled);
        }

        return true;
    }

    private void onSignInStatus(Task task) {
        // A failed task counts as not signed in, and getResult is reached only when the task
        // succeeded.
        signedIn = task.isSuccessful() && ((AuthenticationResult) task.getResult()).isAuthenticated();
    }

    /**
     * Request codes passed along when the Play Games achievement and leaderboard screens are
     * launched.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    private void launchAchievementsUi(Intent intent) {
        this.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
    }

    private void launchLeaderboardUi(Intent intent) {
        this.startActivityForResult(intent, RC_LEADERBOARD_UI);
    }

    /**
     * Runs from onResume through AppHelper.executor: it resumes audio and refreshes signedIn.
     */
    private void syncOnResume() {
        audio.resume(this);

        fetchSignInStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector for swipes and taps, then to the superclass as
        // usual; the detector's return value is ignored.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    @SuppressLint("SetTextI18n")
    private void onMazeReady(VectorDrawableCompat arrowDrawable, String title) {
        if (isFinishing())
            return;
        if (isDestroyed())
            return;

        mazeView.invalidateLayout();
        mazeView.forceLayout();

        stepsText.setText(String.format("0/%d", maze.maxDistance));
        compassView.setImageDrawable(arrowDrawable);

        updateBoardState(true, false);
        startGame();

        if (title != null)
            this.setTitle(title);
    }

    /**
     * Builds the next maze for the stored game type "mt" and level "mn". It runs through
     * AppHelper.executor and sends the UI part to onMazeReady through mainHandler. The isFinishing
     * and isDestroyed checks drop the build if the activity closed before it ran.
     */
    private void startNewMaze() {
        if (isFinishing())
            return;
        if (isDestroyed())
            return;

        visitedCells.clear();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int gameType = prefs.getInt("mt", 0);
        int mazeLevel = prefs.getInt("mn", 0);

        String title = null;
        // Only game type 0 has numbered levels; the title gets mn + 1, so stored level 0 is shown
        // as maze 1.
        if (gameType == 0)
            title = this.getString(R.string.maze_d, mazeLevel + 1);

        // The default 18 by 11 size stays for game type 1 and unknown types, and scheme 1 stays
        // only for type 0 levels 10 to 29. For type 0 the size grows with mn, width by height:
        // level 0 is 6 by 6, levels 1–5 are 10 by 8, 6–9 are 12 by 9, 10–29 are 16 by 10, 30–109
        // are 20 by 16, 110–309 are 24 by 20, and 310 and above are 30 by 30.
        int colorScheme = 1;
        int mazeWidth = 18;
        int mazeHeight = 11;
        if (gameType == 1) {
            colorScheme = 5;
        } else if (gameType == 0 && mazeLevel == 0) {
            colorScheme = 0;
            mazeWidth = 6;
            mazeHeight = 6;
        } else if (gameType == 0 && mazeLevel < 6) {
            mazeWidth = 10;
            mazeHeight = 8;
            colorScheme = 0;
        } else if (gameType == 0 && mazeLevel < 10) {
            colorScheme = 0;
            mazeWidth = 12;
            mazeHeight = 9;
        } else if (gameType == 0 && mazeLevel < 30) {
            mazeWidth = 16;
            mazeHeight = 10;
        } else if (gameType == 0 && mazeLevel < 110) {
            colorScheme = 2;
            mazeWidth = 20;
            mazeHeight = 16;
        } else if (gameType == 0 && mazeLevel < 310) {
            colorScheme = 3;
            mazeWidth = 24;
            mazeHeight = 20;
        } else if (gameType == 0) {
            colorScheme = 4;
            mazeWidth = 30;
            mazeHeight = 30;
        } else if (gameType == 2) {
            colorScheme = 0;
            mazeWidth = 12;
            mazeHeight = 9;
        } else if (gameType == 3) {
            colorScheme = 8;
            mazeWidth = 16;
            mazeHeight = 10;
        } else if (gameType == 4) {
            colorScheme = 11;
            // Game type 4 draws a random size for each maze: height 16 to 25 and width 20 to 29
            // cells.
            mazeHeight = 16 + random.nextInt(10);
            mazeWidth = 20 + random.nextInt(10);
        } else {
            colorScheme = 0;
        }

        // Hardcore replaces the chosen colour scheme with palette -1.
        AppHelper.applyPalette(hardcoreEnabled ? -1 : colorScheme);
        maze.startGame(MazeActivity.this, mazeWidth, mazeHeight);
        mazeView.reset();

        // Replaced with a fresh list after the build; together with steps = 0, this resets the
        // round's trail and counter.
        visitedCells = new ArrayList();
        steps = 0;

        VectorDrawableCompat arrowDrawable = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_navigation_black_24dp, null);
        arrowDrawable.setTint(AppHelper.quaternaryColor);

        // Copied into an effectively final local so the lambda can capture it, because title is
        // reassigned above.
        String achTitle = title;
        mainHandler.post(() -> onMazeReady(arrowDrawable, achTitle));
    }

    /**
     * Starts one straight slide to (targetRow, targetCol). Every move method changes a single
     * coordinate, so the larger difference is the cell count. maze.position is updated before the
     * animation, so a scan chained from onMoveFinished starts at the target. Example: cell width
     * 40, from (2,1) to (2,4) gives path 3, src_x 60, dest_x 180, y 100, a dirty box from 40,80 to
     * 220,140, and 600 ms at speed factor 1.0.
     */
    private void moveTo(final int targetRow, final int targetCol, final int moveDirection) {
        // Starts the move sound only if it is not already playing from a chained slide.
        if (audio.soundEnabled && !audio.isMovePlaying()) {
            audio.playMove(this);
        }

        int path = Math.max(Math.abs(maze.position.row - targetRow), Math.abs(maze.position.col - targetCol));
        steps += path;

        final float currentCellSize = mazeView.getCellWidth();
        final float offset = currentCellSize * 1.0f * 0.5f;

        float src_x, src_y, dest_x, dest_y;
        src_x = (maze.position.col * currentCellSize) + offset;
        src_y = (maze.position.row * currentCellSize) + offset;

        maze.position.row = targetRow;
        maze.position.col = targetCol;

        dest_x = (targetCol * currentCellSize) + offset;
        dest_y = (targetRow * currentCellSize) + offset;
        ValueAnimator animator;

        // Locks input until onAnimationEnd.
        moving = true;

        // The box starts half a cell before the smaller centre and ends a whole cell past the
        // larger one.
        final int left = (int) (Math.min(dest_x, src_x) - offset);
        final int top = (int) (Math.min(dest_y, src_y) - offset);

        final int right = (int) (Math.max(dest_x, src_x) + currentCellSize);
        final int bottom = (int) (Math.max(dest_y, src_y) + currentCellSize);

        long animationDuration = (long) (200 * path * speedFactor);

        // The compass turns toward the farthest point as seen from the target, over the same
        // duration as the slide.
        rotateCompass(targetRow, targetCol, animationDuration);

        // A horizontal slide animates x with y held at dest_y; otherwise y is animated with x held
        // at dest_x.
        if (src_x != dest_x) {
            animator = ValueAnimator.ofFloat(src_x, dest_x);
            animator.addUpdateListener((anim_x) -> this.updateOffsetX(dest_y, left, top, right, bottom, anim_x));
        } else {
            animator = ValueAnimator.ofFloat(src_y, dest_y);
            animator.addUpdateListener((anim_y) -> this.updateOffsetY(dest_x, left, top, right, bottom, anim_y));
        }

        animator.setInterpolator(interpolator);
        animator.setDuration(animationDuration);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlocks before onMoveFinished; otherwise the chained move method would return at
                // once because moving is still true.
                moving = false;
                visitedCells.add(new Position(targetRow, targetCol));

                int direction = moveDirection;
                if (stopRequested) {
                    stopRequested = false;
                    direction = -1;
                }
                MazeActivity.this.onMoveFinished(direction);
                mazeView.postInvalidate(left, top, right, bottom);

                // Reaching maze.farthestPoint ends the round; the check compares the cell this
                // slide ended on.
                if (targetRow == maze.farthestPoint.row && targetCol == maze.farthestPoint.col) {
                    MazeActivity.this.showSolvedDialog();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator.start();

    }

    /**
     * Ends the clock and awards trophies for game type 0: three when steps stay within maxDistance,
     * two within 1.7 times it, else one. Only gains over the stored trophy count for that level are
     * added to the score.
     */
    private void showSolvedDialog() {
        // Stops the clock first, so endTime marks the finish and the shown duration is final.
        stopTimer();


        if (audio.soundEnabled) {
            audio.playFanfare(this);
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int gameType = prefs.getInt("mt", 0);

        String winTitle = this.getString(R.string.solved), winMessage;
        int achievementScore = 1;

        if (gameType == 0) {
            int mazeLevel = prefs.getInt("mn", 0);
            // Example: maxDistance 20 gives three trophies for up to 20 steps, two for 21 to 34
            // because (int)(20 × 1.7) = 34, and one above that.
            if (steps <= maze.maxDistance) {
                winTitle = "\uD83C\uDFC6\uD83C\uDFC6\uD83C\uDFC6";
                achievementScore = 3;
            } else if (steps <= (int) (maze.maxDistance * 1.7)) {
                winTitle = "\uD83C\uDFC6\uD83C\uDFC6";
                achievementScore = 2;
            } else {
                winTitle = "\uD83C\uDFC6";
                achievementScore = 1;
            }

            // trophyData holds the highest recorded trophy count per level index. A level past the
            // array keeps win at 3, so no gain is possible there, and the write below stays inside
            // the array. Example: stored 1 and a new result of 3 adds 2 to lastScore.
            byte[] trophyData = AppHelper.trophyData;

            byte win = 3;
            if (mazeLevel < trophyData.length) {
                win = trophyData[mazeLevel];
            }
            if (achievementScore > win) {

                lastScore += achievementScore - win;
                // When not signed in, submitScore only starts a sign-in, but the raised total is
                // still stored under "lsc".
                submitScore(R.string.leaderboard_score, lastScore);
                prefs.edit().putLong("lsc", lastScore).apply();
                trophyData[mazeLevel] = (byte) achievementScore;

                // Persists trophyData through AppHelper.saveTrophies on AppHelper.executor.
                AppHelper.executor.execute(this::syncProgress);
            }

            // "ule" defaults to 3. Finishing a level at or above it raises it to level + 1 before
            // checkAchievements reads it back; for example, finishing level 5 with ule 3 stores 6.
            int ule = prefs.getInt("ule", 3);
            if (mazeLevel >= ule) {
                prefs.edit().putInt("ule", mazeLevel + 1).apply();

                checkAchievements();
            }
        }
        // Uses the endTime just set by stopTimer, in whole seconds.
        long duration = (int) ((endTime - startTime) / 1000);
        winMessage = this.getString(R.string.maze_solved_s, DateUtils.formatElapsedTime(duration));

        com.google.android.material.dialog.MaterialAlertDialogBuilder alertDialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
        alertDialogBuilder
                .setTitle(winTitle)
                .setMessage(winMessage)
                .setPositiveButton(android.R.string.ok, MazeActivity.this::onSolvedDialogOk);
        alertDialogBuilder.show();

        // Requests in-app review info after the dialog is shown; launchReviewFlow decides whether
        // to show the review flow.
        final com.google.android.play.core.review.ReviewManager reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow().addOnCompleteListener(
                (t) -> this.launchReviewFlow(reviewManager, t)
        );
    }

    /**
     * Reports how far ule has moved into the achievement band of the current level. The bands
     * start at 0, 10, 30, 110 and 310 and span 10, 20, 80, 200 and 200 levels. Example: finishing
     * level 15 sets ule to 16, so (16 - 10) × 100 / 20 = 30 percent. It does nothing outside game
     * type 0.
     */
    private void checkAchievements() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int gameType = prefs.getInt("mt", 0);
        if (gameType != 0)
            return;

        int mazeLevel = prefs.getInt("mn", 0);
        int resId;
        String sfx;
        int ulm;
        int ulm_total;

        int ule = prefs.getInt("ule", 3);
        if (mazeLevel < 10) {
            resId = R.string.achievement_too_easy;
            sfx = "easy";
            ulm = 0;
            ulm_total = 10;
        } else if (mazeLevel < 30) {
            resId = R.string.achievement_medium;
            sfx = "med";
            ulm = 10;
            ulm_total = 20;
        } else if (mazeLevel < 110) {
            resId = R.string.achievement_not_so_difficult;
            sfx = "diff";
            ulm = 30;
            ulm_total = 80;
        } else if (mazeLevel < 310) {
            resId = R.string.achievement_difficult;
            sfx = "diff2";
            ulm = 110;
            ulm_total = 200;
        } else {
            resId = R.string.achievement_extremely_difficult;
            sfx = "diff3";
            ulm = 310;
            ulm_total = 200;
        }

        double percent = ((ule - ulm) * 100.0) / ulm_total;
        // Reaching the end of the band logs an unlock event and a band tag event, and the value is
        // capped at 100 for setSteps.
        if (percent >= 100.0) {
            Bundle bundle = new Bundle();
            bundle.putString("achievement_id", this.getString(resId));

            FirebaseAnalytics.getInstance(this).logEvent("unlock_achievement", bundle);
            FirebaseAnalytics.getInstance(this).logEvent("ach_" + sfx, null);
            percent = 100.0;
        }

        setAchievementProgress(this.getString(resId), (int) percent);

        if (percent == 100.0) {
            FirebaseAnalytics.getInstance(this).logEvent("post_score", null);
        }
    }

    private static void onReviewFlowComplete(Task task) {
    }

    /**
     * advanceLevel is called only from here, so tapping OK is what moves on to the next maze or
     * closes the activity.
     */
    private void onSolvedDialogOk(DialogInterface dialog, int which) {
        advanceLevel();
    }

    /**
     * Launches the review flow only if its request succeeded and the activity is still alive.
     * Failures are sent to Crashlytics instead of being thrown.
     */
    private void launchReviewFlow(com.google.android.play.core.review.ReviewManager reviewManager,
                                   Task task) {
        if (!task.isSuccessful())
            return;

        if (MazeActivity.this.isFinishing())
            return;
        if (MazeActivity.this.isDestroyed())
            return;
        // A saved fragment state means the activity has already saved its state, so the review
        // flow is not launched then.
        if (MazeActivity.this.getSupportFragmentManager().isStateSaved())
            return;

        com.google.android.play.core.review.ReviewInfo reviewInfo = (com.google.android.play.core.review.ReviewInfo) task.getResult();
        try {
            reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(MazeActivity::onReviewFlowComplete);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Runs on AppHelper.executor after a trophy gain in showSolvedDialog.
     */
    private void syncProgress() {
        AppHelper.saveTrophies(this);
    }
}
