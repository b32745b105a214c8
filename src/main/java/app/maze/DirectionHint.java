package app.maze;

/**
 * Out-parameter that scanDirection overwrites on every call.
 */
public class DirectionHint {
    // -1 means no direction
    public int direction = -1;
}
