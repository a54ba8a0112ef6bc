package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;

/**
 * Carte de graphique.
 */
public final class ChartCardBinding {
    /**
     * All arguments are non-null. legend is a StatsBinding built on a child view, not a plain
     * view.
     */
    private ChartCardBinding(FrameLayout root,
                             CombinedChart chart,
                             LinearLayout headerLayout,
                             View divider,
                             TextView labelView,
                             StatsBinding legend,
                             ConstraintLayout contentLayout,
                             TextView titleView,
                             LinearLayout detailsLayout,
                             TextView valueView,
                             TextView unitView) {
        this.root = root;
        this.chart = chart;
        this.headerLayout = headerLayout;
        this.divider = divider;
        this.labelView = labelView;
        this.legend = legend;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
        this.detailsLayout = detailsLayout;
        this.valueView = valueView;
        this.unitView = unitView;
    }

    /**
     * bind casts the root to FrameLayout, so the layout root must be one.
     */
    private final FrameLayout root;
    public final CombinedChart chart;
    public final LinearLayout headerLayout;
    public final View divider;
    public final TextView labelView;
    public final StatsBinding legend;
    public final ConstraintLayout contentLayout;
    public final TextView titleView;
    public final LinearLayout detailsLayout;
    public final TextView valueView;
    public final TextView unitView;

    public FrameLayout getRoot() {
        return root;
    }

    public static ChartCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is required when attachToParent is true. Attaching is done by addView so that bind
     * gets the inflated root, not the parent.
     */
    public static ChartCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.chart_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Ten required children are checked in ascending ID order. id is set before each lookup so the
     * message names the first absent view. A child of the wrong class throws ClassCastException at
     * its assignment instead.
     */
    public static ChartCardBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.headerLayout;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.headerLayout);
            if (headerLayout != null) {
                id = R.id.chart;
                CombinedChart chart = ViewBindings.findChildViewById(rootView, R.id.chart);
                if (chart != null) {
                    id = R.id.legend;
                    View legend = ViewBindings.findChildViewById(rootView, R.id.legend);
                    if (legend != null) {
                        // StatsBinding.bind runs before labelView and the later views are checked.
                        StatsBinding binding_legend = StatsBinding.bind(legend);
                        id = R.id.labelView;
                        TextView labelView = ViewBindings.findChildViewById(rootView, R.id.labelView);
                        if (labelView != null) {
                            id = R.id.detailsLayout;
                            LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, R.id.detailsLayout);
                            if (detailsLayout != null) {
                                id = R.id.contentLayout;
                                ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.contentLayout);
                                if (contentLayout != null) {
                                    id = R.id.divider;
                                    View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
                                    if (divider != null) {
                                        id = R.id.titleView;
                                        TextView titleView = ViewBindings.findChildViewById(rootView, R.id.titleView);
                                        if (titleView != null) {
                                            id = R.id.valueView;
                                            TextView valueView = ViewBindings.findChildViewById(rootView, R.id.valueView);
                                            if (valueView != null) {
                                                id = R.id.unitView;
                                                TextView unitView = ViewBindings.findChildViewById(rootView, R.id.unitView);
                                                if (unitView != null) {
                                                    // Constructor order differs from lookup order: chart
                                                    // comes before headerLayout here.
                                                    return new ChartCardBinding((FrameLayout) rootView, chart, headerLayout, divider, labelView, binding_legend, contentLayout, titleView, detailsLayout, valueView, unitView);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup. id still holds that view's ID.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
