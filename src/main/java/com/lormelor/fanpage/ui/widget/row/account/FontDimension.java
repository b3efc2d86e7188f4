package com.lormelor.fanpage.ui.widget.row.account;

/*
 * A label/font dimension pair. Two instances are equal when their
 * dimensions match, regardless of the label.
 */

public class FontDimension {

    public String label;
    public float dimension;

    public FontDimension(String label, float dimension) {
        this.label = label;
        this.dimension = dimension;
    }

    public String toString() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontDimension that = (FontDimension) o;

        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Float.compare(that.dimension, dimension) == 0;

    }

    @Override
    public int hashCode() {
        // Positive zero hashes to 0; -0.0 hashes by its bit pattern, in line with equals telling
        // the two zeros apart.
        return (dimension != +0.0f ? Float.floatToIntBits(dimension) : 0);
    }
}
