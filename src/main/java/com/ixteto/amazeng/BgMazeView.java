/*
 * Draws a randomly generated maze and, while animated, replaces it with a new one every five
 * seconds. onLayout sizes a grid of square cells to the view and builds the first maze.
 * generateMaze grows a tree of passages from the top-left cell by knocking down walls, and
 * buildLines merges the remaining walls into segments that onDraw paints. Layout and the timer's
 * thread both enter the synchronized grid methods, and the timer runs until stopAnimation cancels
 * it.
 */
package com.ixteto.amazeng;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.maze.Cell;
import app.maze.Position;

public final class BgMazeView extends View {
    /**
     * Indexed [row][column]: the first index runs over cellCountX rows taken from the view height,
     * the second over cellCountY columns taken from the width.
     */
    private Cell[][] cells = null;
    private int cellCountX = 0;
    private int cellCountY = 0;
    /**
     * Pixel edge of one square cell; onLayout treats a value of 5 or less as a sign that the grid
     * is not built yet.
     */
    private float cellSize = 0.0F;
    /**
     * Cell reached by the last carve; generateMaze keeps extending from it while it still has an
     * unvisited neighbour.
     */
    private final Position cursor = new Position(0, 0);
    private float[] lines = null;
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private Timer timer = null;

    public BgMazeView(Context context, AttributeSet set) {
        super(context, set);
        this.initPaint();
    }

    /**
     * True when any in-bounds neighbour above, below, left or right of p is unvisited;
     * carveNeighbor relies on this being true.
     */
    private boolean canExpand(Position p) {
        boolean result;
        int i = p.row;
        int j = p.col;

        if (i > 0 && !this.cells[i - 1][j].visited) {
            return true;
        }

        if (i < this.cellCountX - 1 && !this.cells[i + 1][j].visited) {
            return true;
        }

        if (j > 0 && !this.cells[i][j - 1].visited) {
            return true;
        }

        if (j < this.cellCountY - 1 && !this.cells[i][j + 1].visited) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private void initPaint() {
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(AppHelper.dpToPixels(6.0F, this.getContext()));
        this.paint.setColor(Color.argb(255, 179, 179, 227));
    }

    private synchronized void generateMaze() {
        int i = this.cellCountX * this.cellCountY;

        for (int j = 0; j < this.cellCountX; ++j) {
            for (int k = 0; k < this.cellCountY; ++k) {
                Cell cell = this.cells[j][k];
                cell.visited = false;
                cell.northWall = true;
                cell.eastWall = true;
                cell.distance = 0;
                // Each cell records its own coordinates, so a cell picked from the list can be
                // located again.
                cell.origin = new Position(j, k);
            }
        }

        this.cells[0][0].distance = 0;
        ArrayList<Cell> list = new ArrayList<>();
        Cell cell = this.cells[0][0];
        cell.visited = true;
        list.add(cell);
        this.cursor.row = 0;
        this.cursor.col = 0;

        // Each pass marks exactly one more cell visited and joins it by one removed wall, so every
        // cell ends up reachable by a single path. Runs continue from the cursor until it is boxed
        // in.
        while (list.size() < i) {
            Position current;

            if (this.canExpand(this.cursor)) {
                current = this.cursor;
                cell = this.cells[current.row][current.col];
            } else {
                // When the cursor is boxed in, random visited cells are tried until one borders an
                // unvisited cell; one always exists while cells remain unvisited.
                do {
                    cell = list.get(this.random.nextInt(list.size()));
                } while (!this.canExpand(cell.origin));
            }

            Cell neighbor = this.carveNeighbor(cell.origin);
            neighbor.visited = true;
            list.add(neighbor);
            this.cursor.row = neighbor.origin.row;
            this.cursor.col = neighbor.origin.col;
            // distance counts carve steps from the top-left cell along the tree.
            neighbor.distance = cell.distance + 1;
        }

        this.buildLines();
    }

    // Picks a random unvisited neighbour of p and removes the wall between them.
    private Cell carveNeighbor(Position p) {
        Position target = new Position();
        target.row = p.row;
        target.col = p.col;
        Cell cell = this.cells[p.row][p.col];
        int direction;
        Cell neighbor;

        do {
            // Directions: 0 moves to row-1, 1 to row+1, 2 to column+1, and 3 to column-1.
            direction = this.random.nextInt(4);

            if (direction != 0) {
                if (direction != 1) {
                    int j = p.col;

                    if (direction != 3) {
                        if (j < this.cellCountY - 1) {
                            target.row = p.row;
                            target.col = j + 1;
                        }
                    } else if (j > 0) {
                        target.row = p.row;
                        target.col = j - 1;
                    }
                } else {
                    int i = p.row;

                    if (i < this.cellCountX - 1) {
                        target.row = i + 1;
                        target.col = p.col;
                    }
                }
            } else {
                int i = p.row;

                if (i > 0) {
                    target.row = i - 1;
                    target.col = p.col;
                }
            }

            // An out-of-bounds direction leaves target where it was, at p or at a neighbour
            // already found visited, so the loop retries; if p has no unvisited neighbour, this
            // never ends.
            neighbor = this.cells[target.row][target.col];
        } while (neighbor.visited);

        // Each cell owns the wall on its row-1 side (northWall) and the one on its column-1 side
        // (eastWall, drawn at its left edge by buildLines). Moving up or left clears the current
        // cell's flag; moving down or right clears the neighbour's.
        if (direction != 0) {
            if (direction != 1) {
                if (direction != 2) {
                    if (direction == 3) {
                        cell.eastWall = false;
                    }
                } else {
                    neighbor.eastWall = false;
                }
            } else {
                neighbor.northWall = false;
            }
        } else {
            cell.northWall = false;
        }

        return neighbor;
    }

    private synchronized void resizeGrid(int width, int height) {
        // Reallocates only when the counts change; generateMaze resets every cell, so reused cells
        // need no clearing.
        if (width != this.cellCountX || height != this.cellCountY) {
            this.cellCountX = width;
            this.cellCountY = height;
            Cell[][] cells = new Cell[this.cellCountX][this.cellCountY];

            for (int i = 0; i < this.cellCountX; ++i) {
                for (int j = 0; j < this.cellCountY; ++j) {
                    cells[i][j] = new Cell();
                }
            }

            this.cells = cells;
        }
    }

    public Cell getCell(int x, int y) {
        return this.cells[x][y];
    }

    public void startAnimation() {
        if (this.timer == null) {
            this.timer = new Timer();
            // Runs on the Timer's own thread, at once and then every 5000 ms, skipping ticks
            // before onLayout has built the grid; buildLines redraws through postInvalidate, which
            // may be called off the UI thread.
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (BgMazeView.this.cells != null) {
                        BgMazeView.this.generateMaze();
                    }
                }
            }, 0L, 5000L);
        }

    }

    public void stopAnimation() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }

    public void buildLines() {
        // scaledWidth is the vertical extent of the rows and scaledHeight the horizontal extent of
        // the columns, as the border lines use them.
        float scaledWidth = this.cellCountX * this.cellSize;
        float scaledHeight = this.cellCountY * this.cellSize;

        // array to be populated with lines x start, y start, x end, y end
        ArrayList<Float> tmpLines = new ArrayList<Float>();

        // add some border lines
        tmpLines.add(0f);
        // Two border segments, along the top edge and along the bottom edge, each spanning the
        // full column width.
        tmpLines.add(0f);
        tmpLines.add(scaledHeight);
        tmpLines.add(0f);

        tmpLines.add(scaledHeight);
        tmpLines.add(scaledWidth);
        tmpLines.add(0f);
        tmpLines.add(scaledWidth);

        // calculate horizontal lines
        for (int i = 0; i < cellCountX; ++i) {
            float x = i * cellSize;

            for (int j = 0; j < cellCountY; ++j) {
                Cell cell = getCell(i, j);
                float y = j * cellSize;

                // Consecutive cells in this row with northWall set merge into one segment. For
                // example, with cellSize 30 and walls at columns 2 to 4 but not 5, one line runs
                // from x 60 to 150 and j jumps to 4.
                if (cell.northWall) {
                    // find end of wall
                    int k = j;
                    while (k < cellCountY - 1) {
                        Cell c2 = getCell(i, k + 1);

                        if (!c2.northWall) {
                            break;
                        } else {
                            ++k;
                        }
                    }

                    float newY = ((k * cellSize)) + cellSize;

                    tmpLines.add(y);
                    tmpLines.add(x);
                    tmpLines.add(newY);
                    tmpLines.add(x);

                    j = k;
                }
            }
        }

        // calculate vertical lines
        for (int i = 0; i < cellCountY; ++i) {
            // Per column, runs of cells down the rows that have eastWall set merge the same way
            // into one vertical segment.
            float y = i * cellSize;

            for (int j = 0; j < cellCountX; ++j) {
                float x = j * cellSize;
                Cell cell = getCell(j, i);

                if (cell.eastWall) {
                    // find end of wall
                    int k = j;
                    while (k < cellCountX - 1) {
                        Cell c2 = getCell(k + 1, i);

                        if (!c2.eastWall) {
                            break;
                        } else {
                            ++k;
                        }
                    }

                    float newX = (k * cellSize) + cellSize;

                    // drawLines reads x0, y0, x1, y1, so the column-based value named y is the
                    // canvas x and the row-based x is the canvas y.
                    tmpLines.add(y);
                    tmpLines.add(x);
                    tmpLines.add(y);
                    tmpLines.add(newX);

                    j = k;
                }
            }
        }

        this.lines = new float[tmpLines.size()];
        int index = 0;
        for (float value : tmpLines) {
            this.lines[index++] = value;
        }

        // update the view
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // lines stays null until the first maze is built.
        if (this.lines != null) {
            canvas.drawLines(this.lines, this.paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs until a layout leaves cellSize above 5. Each side keeps at least one cell, so a
        // zero-size layout gives cellSize 0 and the next layout runs this again.
        if (this.cellSize <= 5.0f) {
            // Example: with a 30 px cell, a 600 by 1000 view gives 1000/30 = 33 rows and 600/30 =
            // 20 columns.
            this.cellSize = AppHelper.dpToPixels(15.0f, getContext());
            float height = Math.abs(bottom - top);
            float width = right - left;

            resizeGrid(Math.max(1, (int) (height / this.cellSize)),
                Math.max(1, (int) (width / this.cellSize)));

            // The larger quotient makes the grid cover both sides: max(1000/33 ≈ 30.3, 600/20 =
            // 30) = 30.3, so the 20 columns span about 606 px and slightly overflow the width.
            this.cellSize = Math.max(height / this.cellCountX, width / this.cellCountY);
            this.generateMaze();
        }
    }
}
