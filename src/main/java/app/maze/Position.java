/*
 * Mutable row and column pair, starting at (0, 0) by default, whose setPosition changes both
 * values in one call.
 */
package app.maze;

/**
 * Used for storing position of something
 */
public final class Position {
    public int row;
    public int col;

    public Position() {
        row = 0;
        col = 0;
    }

    public Position(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public void setPosition(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
