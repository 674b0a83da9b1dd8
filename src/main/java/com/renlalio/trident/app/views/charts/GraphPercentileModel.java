package com.renlalio.trident.app.views.charts;

/**
 * Immutable point with a long x and an int y. Two instances are equal when both coordinates match,
 * and toString shows both.
 */
public final class GraphPercentileModel {
    private final long x;
    private final int y;

    public GraphPercentileModel(long x, int y) {
        this.x = x;
        this.y = y;
    }

    public final long getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof GraphPercentileModel)) {
            return false;
        } else {
            GraphPercentileModel model = (GraphPercentileModel)other;
            // x is compared before y, and a mismatch in x ends the check early.
            if(this.x != model.x) {
                return false;
            } else {
                return this.y == model.y;
            }
        }
    }

    public int hashCode() {
        // For example, x = 2 and y = 3 give 2 * 31 + 3 = 65. Swapping the values to x = 3 and y =
        // 2 gives 95, so order matters.
        return Long.hashCode(this.x) * 31 + Integer.hashCode(this.y);
    }

    public String toString() {
        return "GraphPercentileModel(x=" + this.x + ", y=" + this.y + ")";
    }
}
