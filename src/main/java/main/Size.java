/*
 * Plain mutable width and height pair with no behavior.
 */
package main;

public final class Size {
    public int width;
    public int height;
}
