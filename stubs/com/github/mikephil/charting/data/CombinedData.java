/*
 * Stands in for MPAndroidChart (com.github.mikephil.charting), which is not served here: only the
 * members this app calls. Values are kept as given; nothing is rendered.
 */
package com.github.mikephil.charting.data;

public class CombinedData {
    private LineData mLineData;

    public void setData(LineData data) {
        mLineData = data;
    }

    public LineData getLineData() {
        return mLineData;
    }

    public float getXMin() {
        return mLineData == null ? Float.MAX_VALUE : mLineData.getXMin();
    }

    public float getXMax() {
        return mLineData == null ? -Float.MAX_VALUE : mLineData.getXMax();
    }
}
