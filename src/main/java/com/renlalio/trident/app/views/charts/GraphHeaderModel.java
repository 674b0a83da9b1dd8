package com.renlalio.trident.app.views.charts;

/**
 * Immutable value pairing a long position with a major-or-minor flag. equals, hashCode and
 * toString all depend on both fields.
 */
public final class GraphHeaderModel {
    private final long position;
    private final boolean isMajor;

    public GraphHeaderModel(long position, boolean isMajor) {
        this.position = position;
        this.isMajor = isMajor;
    }

    public final long getPosition() {
        return this.position;
    }

    public final boolean isMajor() {
        return this.isMajor;
    }

    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof GraphHeaderModel)) {
            return false;
        } else {
            GraphHeaderModel model = (GraphHeaderModel)other;
            // Position is compared first; isMajor is checked only when the positions match.
            if(this.position != model.position) {
                return false;
            } else {
                return this.isMajor == model.isMajor;
            }
        }
    }

    public int hashCode() {
        // For example, position 5 and isMajor false give 5 * 31 + 1237 = 1392, because
        // Long.hashCode(5) is 5 and Boolean.hashCode(false) is 1237.
        return Long.hashCode(this.position) * 31 + Boolean.hashCode(this.isMajor);
    }

    public String toString() {
        return "GraphHeaderModel(position=" + this.position + ", isMajor=" + this.isMajor + ")";
    }
}
