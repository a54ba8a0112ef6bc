/*
 * Wraps the chart_legend layout, whose root is a LinearLayout with no child views looked up by id,
 * so bind only checks for null and casts.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Views of chart_legend.
 */
public final class ChartLegendBinding {
  private final LinearLayout rootView;

  private ChartLegendBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ChartLegendBinding inflate(LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  public static ChartLegendBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chart_legend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChartLegendBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other type fails here with a ClassCastException.
    return new ChartLegendBinding((LinearLayout) rootView);
  }
}
