package app.maze;

/**
 * The cell struct used for generating the maze
 */
public final class Cell {
    public boolean visited = false;
    /**
     * MazeGame reads eastWall as the wall toward col - 1 and northWall as the wall toward row - 1.
     */
    public boolean northWall = true, eastWall = true;
    public int distance = 0;
    /**
     * The position of itself so when it's passed around the function you can can check where it is
     */
    public Position origin;
}
