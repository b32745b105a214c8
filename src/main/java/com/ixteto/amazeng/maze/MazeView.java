/*
 * Renders a MazeGame as a grid of unit cells scaled to the view. invalidateLayout snapshots sizes,
 * goal, wall lines and colours from maze, then sizes the cells with fitCells. onDraw draws from
 * that snapshot, either centring the whole grid or, when zoomed, doubling the scale and centring
 * on the player. The player offset, arrowAngle and pathPoints are set from outside in px. reset
 * puts the player back at the first cell's centre, and onSizeChanged rescales offset and trail
 * when the cell size changes.
 */
package com.ixteto.amazeng.maze;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.ixteto.amazeng.AppHelper;
import com.ixteto.amazeng.R;

import app.maze.Cell;
import app.maze.MazeGame;

/**
 * Draws the maze, the goal, the trail and the player. Walls and goal are copied from maze by
 * invalidateLayout and kept in cell units, so drawing never reads a maze being rebuilt on the
 * executor. The player offset and pathPoints are in px of getCellWidth() cells.
 */
public class MazeView extends View {
    /**
     * Applied to the whole drawing, so a zoomed cell appears at twice cellWidth on screen.
     */
    private static final float ZOOM = 2f;

    public MazeGame maze;
    public float arrowAngle = 0;
    /**
     * Line segments as x1, y1, x2, y2 groups for Canvas.drawLines, in px from the maze's top-left
     * corner, drawn with the ZOOM and centring translation but not the cell scale.
     */
    public float[] pathPoints = null;

    /**
     * Stays 0 until fitCells runs with columns above 0. A reset before then puts the player at 0,
     * 0.
     */
    private float cellWidth = 0;
    private float offsetX = 0, offsetY = 0;
    private boolean zoomed = false;

    private int rows = 0, columns = 0;
    private int goalRow = 0, goalCol = 0;
    /**
     * Sized for two lines of four floats per cell. wallCount counts the floats filled, not the
     * lines.
     */
    private float[] walls = null;
    private int wallCount = 0;

    private final Paint wallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint goalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable avatar;

    public MazeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wallPaint.setStrokeCap(Paint.Cap.ROUND);
        wallPaint.setStrokeWidth(0.1f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0.2f);
        trailPaint.setStrokeCap(Paint.Cap.ROUND);

        TypedArray images = getResources().obtainTypedArray(R.array.avatar_images);
        int index = PreferenceManager.getDefaultSharedPreferences(context).getInt("avn", 0);
        // Out of range falls back to the first image, as in the settings' list.
        if ((index < 0) || (index >= images.length()))
            index = 0;
        avatar = images.getDrawable(index);
        images.recycle();
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Runs on AppHelper.executor, so it only clears fields.
     */
    public void reset() {
        arrowAngle = 0;
        pathPoints = null;
        // Half a cell in px puts the player at the centre of cell 0, 0, for example 67.5 for 135
        // px cells.
        offsetX = cellWidth / 2;
        offsetY = cellWidth / 2;
    }

    /**
     * Copies walls, goal and colours from the new maze and fits its cells to the view.
     */
    public void invalidateLayout() {
        rows = maze.rows;
        columns = maze.columns;
        goalRow = maze.farthestPoint.row;
        goalCol = maze.farthestPoint.col;

        // Lines x1 y1 x2 y2 in cells: northWall is the top side, eastWall the left side.
        walls = new float[rows * columns * 8];
        // Restarting at 0 means drawLines reads only this maze's lines, and sizing for two walls
        // per cell keeps addWall within the array whichever walls are set.
        wallCount = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                Cell cell = maze.getCell(row, col);
                if (cell.northWall)
                    addWall(col, row, col + 1, row);
                if (cell.eastWall)
                    addWall(col, row, col, row + 1);
            }
        }

        wallPaint.setColor(AppHelper.primaryColor);
        borderPaint.setColor(AppHelper.secondaryColor);
        trailPaint.setColor(AppHelper.tertiaryColor);
        goalPaint.setColor(AppHelper.quaternaryColor);

        fitCells();
        invalidate();
    }

    private void addWall(float x1, float y1, float x2, float y2) {
        walls[wallCount++] = x1;
        walls[wallCount++] = y1;
        walls[wallCount++] = x2;
        walls[wallCount++] = y2;
    }

    private void fitCells() {
        // Before a maze is loaded columns is 0; the guard skips the division and leaves cellWidth
        // as it was.
        if (columns > 0)
            cellWidth = Math.min((float) getWidth() / columns, (float) getHeight() / rows);
        // The trail is 15% of a cell wide, for example 20.25 px for 135 px cells.
        trailPaint.setStrokeWidth(cellWidth * 0.15f);
    }

    public void setZoom(boolean zoom) {
        zoomed = zoom;
        invalidate();
    }

    public boolean isZoomed() {
        return zoomed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float oldWidth = cellWidth;
        fitCells();
        // Keeps the player and the trail on their cells at the new cell size.
        if (oldWidth > 0) {
            // Example: cells growing from 100 to 135 px give a scale of 1.35, moving an offset of
            // 50 px (the first cell's centre) to 67.5 px.
            float scale = cellWidth / oldWidth;
            offsetX *= scale;
            offsetY *= scale;
            if (pathPoints != null)
                for (int i = 0; i < pathPoints.length; i++)
                    pathPoints[i] *= scale;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(AppHelper.surfaceColor);
        if (walls == null)
            return;

        canvas.save();
        // Zoomed, the player stays at the centre; otherwise the whole maze is centred.
        if (zoomed) {
            // Maps the point (offsetX, offsetY) to the view's centre: after scaling by ZOOM it
            // lands at translate + offset × ZOOM = width / 2.
            canvas.translate(getWidth() / 2f - offsetX * ZOOM, getHeight() / 2f - offsetY * ZOOM);
            canvas.scale(ZOOM, ZOOM);
        } else {
            // Example: a 1080 px wide view with 8 columns of 135 px leaves no side margin, while a
            // 1920 px height with 10 rows leaves (1920 − 1350) / 2 = 285 px above.
            canvas.translate((getWidth() - columns * cellWidth) / 2, (getHeight() - rows * cellWidth) / 2);
        }

        canvas.save();
        // Inside this save the units are cells, so goal, walls and border use cell coordinates.
        // The restore returns to px for the trail and the avatar.
        canvas.scale(cellWidth, cellWidth);
        canvas.drawCircle(goalCol + 0.5f, goalRow + 0.5f, 0.3f, goalPaint);
        canvas.drawLines(walls, 0, wallCount, wallPaint);
        // Cells add only their top and left sides, so the bottom row's lower edge and the right
        // column's outer edge come from this rectangle.
        canvas.drawRect(0, 0, columns, rows, borderPaint);
        canvas.restore();

        // Read once: reset() may clear the field from the executor meanwhile.
        float[] trail = pathPoints;
        if (trail != null)
            canvas.drawLines(trail, trailPaint);

        // The avatar's box is 0.8 of a cell wide and centred on the offset. Rotating about that
        // same point turns it by arrowAngle degrees without moving it.
        int half = (int) (cellWidth * 0.4f);
        avatar.setBounds((int) offsetX - half, (int) offsetY - half, (int) offsetX + half, (int) offsetY + half);
        canvas.rotate(arrowAngle, offsetX, offsetY);
        avatar.draw(canvas);
        // Undoes the outer translation, zoom and rotation, so the canvas leaves onDraw as it came
        // in.
        canvas.restore();
    }
}
