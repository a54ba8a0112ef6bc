/*
 * Stands in for MPAndroidChart (com.github.mikephil.charting), which is not served here: only the
 * members this app calls. Values are kept as given; nothing is rendered.
 */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
