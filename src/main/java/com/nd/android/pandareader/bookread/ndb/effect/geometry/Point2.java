/*
 * A mutable 2D point with public float coordinates, Euclidean distance and copying.
 */
package com.nd.android.pandareader.bookread.ndb.effect.geometry;

public final class Point2 implements Cloneable {
    public float x;
    public float y;

    public Point2() {
        this.x = 0.0f;
        this.y = 0.0f;
    }

    public Point2(float x, float y) {
        this.x = 0.0f;
        this.y = 0.0f;
        this.x = x;
        this.y = y;
    }

    public final float distanceTo(Point2 other) {
        // Euclidean distance computed in double; (0, 0) to (3, 4) gives 5.
        return (float) Math.sqrt(Math.pow((double) (this.x - other.x), 2.0d) + Math.pow((double) (this.y - other.y), 2.0d));
    }

    @Override
    public final Object clone() {
        Object copy = null;
        try {
            // Shallow copy; both fields are primitive floats, so the copy is independent.
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
