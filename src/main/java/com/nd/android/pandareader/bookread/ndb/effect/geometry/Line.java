/*
 * Represents a 2D line as y = slope * x + intercept with optional start and end points, tagged
 * vertical, horizontal or other; intersect chooses its formula from the argument line's tag, which
 * only the constructors set.
 */
package com.nd.android.pandareader.bookread.ndb.effect.geometry;

public final class Line {
    private static final int HORIZONTAL = 1;
    private static final int OTHER = 2;
    private static final int VERTICAL = 0;
    private float intercept;
    private Point2 end;
    private float slope;
    private Point2 start;
    /**
     * Defaults to 0, which equals VERTICAL, after the no-argument constructor.
     */
    private int type;

    public Line() {
    }

    public Line(float slope, Point2 point) {
        this.slope = slope;
        // Solves for b: slope 2 through (1, 3) gives 1. Start and end stay at the origin, so
        // distance() returns 0 for such lines.
        this.intercept = point.y - (this.slope * point.x);
        this.type = this.slope == 0.0f ? HORIZONTAL : OTHER;
        this.start = new Point2();
        this.end = new Point2();
    }

    public Line(Point2 start, Point2 end) {
        this.start = start;
        this.end = end;
        if (end.x == start.x) {
            setDegenerateLine(VERTICAL);
        } else if (end.y == start.y) {
            setDegenerateLine(HORIZONTAL);
        } else {
            // (0, 1) to (2, 5) gives slope (1 - 5) / (0 - 2) = 2 and intercept 5 - 2 * 2 = 1;
            // identical points were already caught as vertical.
            this.slope = (start.y - end.y) / (start.x - end.x);
            this.intercept = end.y - (end.x * this.slope);
            this.type = OTHER;
        }
    }

    private void setDegenerateLine(int kind) {
        if (kind == VERTICAL) {
            this.slope = 2.14748365E9f;
            // Vertical lines keep their x coordinate in intercept, which intersect reads.
            this.intercept = this.start.x;
            this.type = VERTICAL;
        } else if (kind == HORIZONTAL) {
            this.slope = 0.0f;
            this.intercept = this.start.y;
            this.type = HORIZONTAL;
        }
    }

    public final float distance() {
        return (float) Math.sqrt(Math.pow((double) (this.start.x - this.end.x), 2.0d) + Math.pow((double) (this.start.y - this.end.y), 2.0d));
    }

    public final Point2 intersect(Line line) {
        // With this line y = 2x + 1, a vertical argument x = 3 gives (3, 7) and a horizontal
        // argument y = 5 gives (2, 5); any other argument gives null.
        if (line.type == OTHER) {
            return null;
        }
        Point2 point = new Point2();
        switch (line.type) {
            case VERTICAL /*0*/:
                point.x = line.intercept;
                point.y = (point.x * this.slope) + this.intercept;
                break;
            case HORIZONTAL /*1*/:
                point.y = line.intercept;
                point.x = (point.y - this.intercept) / this.slope;
                break;
        }
        return point;
    }

    /**
     * Setters leave type unchanged.
     */
    public final void setSlope(float slope) {
        this.slope = slope;
    }

    public final void setStart(Point2 start) {
        this.start = start;
    }

    public final int getType() {
        return this.type;
    }

    public final void setEnd(Point2 end) {
        this.end = end;
    }

    public final void setIntercept(float intercept) {
        this.intercept = intercept;
    }

    public final Point2 getStart() {
        return this.start;
    }

    public final Point2 getEnd() {
        return this.end;
    }

    public final float getSlope() {
        return this.slope;
    }

    public final float getIntercept() {
        return this.intercept;
    }
}
