/*
 * Holds a rectangle as four integer edges, with no behaviour of its own.
 */
package app.game;

final class Bounds {
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;
}
