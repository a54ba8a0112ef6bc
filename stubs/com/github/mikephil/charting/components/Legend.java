/*
 * Stands in for MPAndroidChart (com.github.mikephil.charting), which is not served here: only the
 * members this app calls. Values are kept as given; nothing is rendered.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
