/*
 * Wraps the views of a chart card: a FrameLayout root holding a CombinedChart, two LinearLayouts,
 * a ConstraintLayout, a divider, four TextViews and a nested StatsBinding for the legend. inflate
 * builds the view tree and passes it to bind. bind resolves ten children by resource id, in
 * ascending id order rather than field order, and constructs the binding only if each one is
 * present. The first absent child stops the search with a NullPointerException that names its
 * resource.
 */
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
     * Its argument order differs from bind's lookup order, and each value lands in the field of
     * the same name. Several arguments share the TextView type, so a swapped argument would still
     * compile and silently misassign views.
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
     * The root is private and read through getRoot(); the public fields are final and fixed for
     * the binding's lifetime.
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
        // Passes a null parent and false, so the card is neither attached nor given layout
        // parameters from a parent.
        return inflate(inflater, null, false);
    }

    public static ChartCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here so the parent only shapes layout parameters. The view is then
        // added by hand when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(2131492957, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChartCardBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = 2131296477;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, 2131296477);
            if (headerLayout != null) {
                id = 2131296497;
                CombinedChart chart = ViewBindings.findChildViewById(rootView, 2131296497);
                if (chart != null) {
                    id = 2131296603;
                    View legend = ViewBindings.findChildViewById(rootView, 2131296603);
                    if (legend != null) {
                        // StatsBinding.bind runs as soon as the legend view is found, before the
                        // six remaining checks. Its work therefore happens even when a later view
                        // is missing, and any exception it throws surfaces ahead of a missing-view
                        // error.
                        StatsBinding binding_legend = StatsBinding.bind(legend);
                        id = 2131296611;
                        TextView labelView = ViewBindings.findChildViewById(rootView, 2131296611);
                        if (labelView != null) {
                            id = 2131296741;
                            LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, 2131296741);
                            if (detailsLayout != null) {
                                id = 2131296987;
                                ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, 2131296987);
                                if (contentLayout != null) {
                                    id = 2131296988;
                                    View divider = ViewBindings.findChildViewById(rootView, 2131296988);
                                    if (divider != null) {
                                        id = 2131296989;
                                        TextView titleView = ViewBindings.findChildViewById(rootView, 2131296989);
                                        if (titleView != null) {
                                            id = 2131297134;
                                            TextView valueView = ViewBindings.findChildViewById(rootView, 2131297134);
                                            if (valueView != null) {
                                                id = 2131297239;
                                                TextView unitView = ViewBindings.findChildViewById(rootView, 2131297239);
                                                if (unitView != null) {
                                                    // The root is cast to FrameLayout only here, after
                                                    // every lookup succeeded; a root of another type
                                                    // fails with ClassCastException instead of the
                                                    // missing-view message.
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
        // Reached only by falling out of the labelled block. getResourceName turns the last
        // assigned id, the one whose lookup returned null, into a readable name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
