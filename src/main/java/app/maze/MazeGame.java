/*
 * Builds and queries one maze grid held by a single shared instance. startGame reads a mode and a
 * seed from the default shared preferences, allocates or reuses the cell array, and calls
 * generateMaze. generateMaze grows a spanning tree of passages from cell (0, 0) by repeatedly
 * carving into unvisited neighbours. Going by how carve sets them, each cell's northWall separates
 * (r, c) from (r - 1, c), and its flag named eastWall separates (r, c) from (r, c - 1). The public
 * position is the carving cursor during generation. Afterwards it is the cell that isDeadEnd and
 * scanDirection read. startGame must run before any other method, because cells starts as null.
 */
package app.maze;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Random;

// Directions: 0 = north (row - 1), 1 = south (row + 1), 2 = east (col + 1), 3 = west (col - 1), -1 = none.
public final class MazeGame {
    private Cell[][] cells = null;
    /**
     * Replaced from preferences in startGame before generateMaze ever reads it.
     */
    private int mode = 2;
    public final Position position = new Position(0, 0);
    private final Random random = new Random();
    private Random seededRandom = new Random(0);

    private static MazeGame instance;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards, so the
     * grid, position and settings carry over from one game to the next.
     */
    public static MazeGame getInstance() {
        if (instance == null) {
            instance = new MazeGame();
        }

        return instance;
    }

    private MazeGame() {}

    /**
     * True when any in-bounds orthogonal neighbour is unvisited. Each bounds test comes before its
     * array access, so short-circuiting never indexes outside the grid. Bounds come from the rows
     * and columns fields, not the array length.
     */
    private boolean hasUnvisitedNeighbor(Position pos) {
        int row = pos.row;
        int col = pos.col;
        return (row > 0 && !cells[row - 1][col].visited) ||
                (row < rows - 1 && !cells[row + 1][col].visited) ||
                (col > 0 && !cells[row][col - 1].visited) ||
                (col < columns - 1 && !cells[row][col + 1].visited);
    }

    // grows the maze from the top-left cell, recording each cell's distance from the start
    private void generateMaze() {
        int row, col;

        // Resets every field, including the wall flags and stored coordinates, so an array reused
        // from a previous game of the same size starts clean.
        for (row = 0; row < rows; ++row) {
            for (col = 0; col < columns; ++col) {
                Cell cell = cells[row][col];
                cell.visited = false;
                cell.northWall = true;
                cell.eastWall = true;
                cell.distance = 0;
                cell.origin = new Position(row, col);
            }
        }

        cells[0][0].distance = 0;
        maxDistance = 0;
        farthestPoint.setPosition(0, 0);
        int numCells = rows * columns;

        // Holds every visited cell in visit order, so its size is the visited count. The loop ends
        // once all rows * columns cells are in the tree, after exactly rows * columns - 1 carves.
        ArrayList<Cell> list = new ArrayList<>();
        Cell cell = cells[0][0];
        cell.visited = true;
        list.add(cell);
        position.row = 0;
        position.col = 0;

        while (list.size() < numCells) {
            if (hasUnvisitedNeighbor(position)) {
                cell = cells[position.row][position.col];
            } else {
                // Retries random picks among visited cells until one borders an unvisited cell.
                // While any cell is still unvisited such a cell exists, because the grid is
                // connected.
                do {
                    int i = list.size();
                    // modes 0 and 1 use the seeded generator
                    Random rand = (mode == 1 || mode == 0) ? seededRandom : random;
                    cell = list.get(rand.nextInt(i));
                } while (!hasUnvisitedNeighbor(cell.origin));
            }

            // carve only terminates when its argument has an unvisited neighbour, and both
            // branches above guarantee that.
            Cell newCell = carve(cell.origin);
            newCell.visited = true;
            list.add(newCell);
            position.row = newCell.origin.row;
            position.col = newCell.origin.col;
            // Distance is the tree path length from (0, 0): carving from a cell at distance 4
            // gives 5. Each cell is carved exactly once, so this is its final value.
            newCell.distance = cell.distance + 1;

            // The strict comparison keeps the first cell reached at the greatest distance as
            // farthestPoint.
            if (newCell.distance > maxDistance) {
                maxDistance = newCell.distance;
                farthestPoint.setPosition(newCell.origin.row, newCell.origin.col);
            }
        }
    }

    /**
     * Picks random directions until one leads to an unvisited in-bounds neighbour, then opens the
     * wall between the two cells and returns the neighbour. An out-of-bounds direction leaves
     * newPos at its previous value, which was already visited, so the loop just retries. With no
     * unvisited neighbour the loop would never end.
     */
    private Cell carve(Position pos) {
        int direction;
        Cell cell;
        Position newPos = new Position();

        newPos.row = pos.row;
        newPos.col = pos.col;
        Cell oldCell = cells[pos.row][pos.col];

        do {
            Random rand = (mode == 1 || mode == 0) ? seededRandom : random;
            direction = rand.nextInt(4);
            switch (direction) {
                case 0: // north
                    if (pos.row > 0) {
                        newPos.row = pos.row - 1;
                        newPos.col = pos.col;
                    }
                    break;

                case 2: // east
                    if (pos.col < columns - 1) {
                        newPos.row = pos.row;
                        newPos.col = pos.col + 1;
                    }
                    break;

                case 1: // south
                    if (pos.row < rows - 1) {
                        newPos.row = pos.row + 1;
                        newPos.col = pos.col;
                    }
                    break;

                case 3: // west
                    if (pos.col > 0) {
                        newPos.row = pos.row;
                        newPos.col = pos.col - 1;
                    }
                    break;
            }
            cell = cells[newPos.row][newPos.col];
        } while (cell.visited);

        // Clears the wall flag on whichever cell owns it. Moving north or west clears it on the
        // old cell; moving south or east clears it on the new one.
        switch (direction) {
            case 0: // north
                oldCell.northWall = false;
                break;

            case 2: // east
                cell.eastWall = false;
                break;

            case 1: // south
                cell.northWall = false;
                break;

            case 3: // west
                oldCell.eastWall = false;
                break;
        }
        return cell;
    }

    /**
     * No bounds check: coordinates outside the grid throw ArrayIndexOutOfBoundsException.
     */
    public final Cell getCell(int row, int col) {
        return cells[row][col];
    }

    /**
     * numExits is incremented once per closed side of the cell at position, and three or more
     * closed sides means a dead end. Row 0 and column 0 need no bounds test, because carving never
     * clears northWall on row 0 or eastWall on column 0. Example: at (0, 0) with only the passage
     * to (0, 1) open, north, west and south are closed, so the count is 3 and the result is true.
     */
    public boolean isDeadEnd() {
        int row = position.row;
        int col = position.col;
        Cell cell = cells[row][col];
        int numExits = 0;

        if (cell.eastWall) {
            ++numExits;
        }

        if (col == columns - 1 || cells[row][col + 1].eastWall) {
            ++numExits;
        }

        if (row == rows - 1 || cells[row + 1][col].northWall) {
            ++numExits;
        }

        if (cell.northWall) {
            ++numExits;
        }

        if (numExits >= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks from position in the given direction while the passage stays open, and returns the
     * number of steps; position itself is not moved. At each cell it counts the openings other
     * than the way back. It stops at a junction (two or more, hint -1) or at a bend (exactly one
     * opening that turns, hint set to that turn). A lone straight opening keeps walking, and a
     * dead end ends the loop.
     */
    public int scanDirection(int direction, DirectionHint hint) {
        int row = position.row;
        int col = position.col;
        int count = 0;
        Cell cell;
        int numExits;

        hint.direction = -1;
        switch (direction) {
            case 0: // north
                count = 0;
                // Example: with (3, 2) open to the north, the walk steps to (2, 2). If (2, 2) is
                // closed north and open only toward column 1, numExits is 1 and hint is 3, so the
                // method returns 1 with hint west.
                while (row > 0 && !cells[row][col].northWall) {
                    --row;
                    ++count;
                    cell = cells[row][col];
                    numExits = cell.northWall ? 0 : 1;
                    if (!cell.eastWall) {
                        ++numExits;
                        hint.direction = 3;
                    }

                    if (col < columns - 1 && !cells[row][col + 1].eastWall) {
                        ++numExits;
                        hint.direction = 2;
                    }

                    // Clears the hint unless the cell is a single-exit bend, so junctions and dead
                    // ends never report a turn. Hint is therefore -1 again at the start of each
                    // further step.
                    if (numExits != 1) {
                        hint.direction = -1;
                    }

                    if (numExits > 1) {
                        return count;
                    } else if (numExits == 1 && hint.direction != -1) {
                        return count;
                    }
                }

                break;

            case 2: // east
                if (col >= columns - 1 || cells[row][col + 1].eastWall) {
                    return 0;
                }

                count = 0;
                while (col < columns - 1 && !cells[row][col + 1].eastWall) {
                    ++col;
                    ++count;
                    cell = cells[row][col];
                    numExits = 0;
                    // Going east, straight ahead is the next cell's eastWall flag. The turns are
                    // this cell's northWall (north) and the northWall of the cell below (south).
                    if (col < columns - 1 && !cells[row][col + 1].eastWall) {
                        ++numExits;
                    }

                    if (!cell.northWall) {
                        ++numExits;
                        hint.direction = 0;
                    }

                    if (row < rows - 1 && !cells[row + 1][col].northWall) {
                        ++numExits;
                        hint.direction = 1;
                    }

                    if (numExits != 1) {
                        hint.direction = -1;
                    }

                    if (numExits > 1) {
                        return count;
                    }

                    if (numExits == 1 && hint.direction != -1) {
                        return count;
                    }
                }

                break;

            case 1: // south
                count = 0;
                while (row < rows - 1 && !cells[row + 1][col].northWall) {
                    ++row;
                    ++count;
                    cell = cells[row][col];
                    // Straight ahead southward is open when the cell below has its northWall
                    // cleared.
                    numExits = (row < rows - 1 && !cells[row + 1][col].northWall) ? 1 : 0;
                    if (!cell.eastWall) {
                        ++numExits;
                        hint.direction = 3;
                    }

                    if (col < columns - 1 && !cells[row][col + 1].eastWall) {
                        ++numExits;
                        hint.direction = 2;
                    }

                    if (numExits != 1) {
                        hint.direction = -1;
                    }

                    if (numExits > 1) {
                        return count;
                    }

                    if (numExits == 1 && hint.direction != -1) {
                        return count;
                    }
                }

                break;

            case 3: // west
                count = 0;
                // Moving west crosses the current cell's own eastWall flag, the wall toward column
                // col - 1.
                while (col > 0 && !cells[row][col].eastWall) {
                    --col;
                    ++count;
                    cell = cells[row][col];
                    numExits = cell.eastWall ? 0 : 1;
                    if (!cell.northWall) {
                        ++numExits;
                        hint.direction = 0;
                    }

                    if (row < rows - 1 && !cells[row + 1][col].northWall) {
                        ++numExits;
                        hint.direction = 1;
                    }

                    if (numExits != 1) {
                        hint.direction = -1;
                    }

                    if (numExits > 1) {
                        return count;
                    }

                    if (numExits == 1 && hint.direction != -1) {
                        return count;
                    }
                }

                break;
        }

        // Reached when the walk ends on a closed side: either no step was possible (count 0) or
        // the last cell was a dead end, so no turn is reported.
        hint.direction = -1;
        return count;
    }

    /**
     * Longest tree path from (0, 0) found by the last generation; farthestPoint holds the cell
     * that reached it.
     */
    public int maxDistance = 0;
    /**
     * Size of the current cells array; startGame compares the requested size against rows and
     * columns to decide whether to reallocate.
     */
    public int rows = 0;
    public int columns = 0;
    public Position farthestPoint = new Position();

    /**
     * Reads the mode from key "mt" and the seed from key "mn", both defaulting to 0, then
     * generates a new maze. Needs at least 2 rows and 2 columns, because it marks cells (0..1,
     * 0..1).
     */
    public void startGame(Context context, int rows, int columns) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        mode = sharedPreferences.getInt("mt", 0);
        // The stored int seed is widened to long. In modes 0 and 1, equal seeds and grid sizes
        // reproduce the same random choices and so the same maze.
        long seed = sharedPreferences.getInt("mn", 0);
        seededRandom = new Random(seed);

        // Only a size change reallocates. A same-size restart reuses the Cell objects, which
        // generateMaze fully resets.
        if (rows != this.rows || columns != this.columns) {
            this.rows = rows;
            this.columns = columns;

            cells = new Cell[rows][columns];
            for (int i = 0; i < this.rows; i++) {
                for (int j = 0; j < this.columns; j++) {
                    cells[i][j] = new Cell();
                }
            }
        }

        // Generation leaves every cell visited and position on the last carved cell; both are
        // reset below.
        generateMaze();

        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.columns; j++) {
                cells[i][j].visited = false;
            }
        }

        // marks the 2x2 block of cells in the upper left as visited
        cells[0][0].visited = true;
        cells[0][1].visited = true;
        cells[1][0].visited = true;
        cells[1][1].visited = true;

        // a position used to keep track of what cell is being examined
        position.row = 0;
        position.col = 0;
    }
}
