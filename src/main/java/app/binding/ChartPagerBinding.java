/*
 * Binds a LinearLayout-rooted view that combines a chart, a legend, a list, dividers and a paging
 * area. bind resolves fourteen children in ascending id order. Eleven are required and abort with
 * a NullPointerException naming the first one missing. The footer, page indicator and pager are
 * stored as found, possibly null. The legend child is bound through ChartLegendBinding before the
 * later checks, and the private constructor leaves bind as the only way to build an instance.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import co.strangewatch.utility.ion.view.WrapHeightViewPager;

import com.github.mikephil.charting.charts.CombinedChart;
import com.viewpagerindicator.LinePageIndicator;

/**
 * Vue de graphique munie d'un {@link WrapHeightViewPager} et d'un
 * {@link LinePageIndicator}, tous deux facultatifs comme le bloc de pied.
 */
public final class ChartPagerBinding {
    /**
     * viewPager, pageIndicator and footerLayout may arrive null from bind; every other argument
     * has been null-checked before this call.
     */
    private ChartPagerBinding(LinearLayout root,
                              WrapHeightViewPager viewPager,
                              LinePageIndicator pageIndicator,
                              ImageView arrowButton,
                              TextView titleView,
                              RecyclerView recyclerView,
                              CombinedChart chart,
                              View dividerTop,
                              View dividerMiddle,
                              View dividerBottom,
                              LinearLayout footerLayout,
                              ChartLegendBinding legend,
                              LinearLayout headerLayout,
                              TextView emptyView,
                              ConstraintLayout contentLayout) {
        this.root = root;
        this.viewPager = viewPager;
        this.pageIndicator = pageIndicator;
        this.arrowButton = arrowButton;
        this.titleView = titleView;
        this.recyclerView = recyclerView;
        this.chart = chart;
        this.dividerTop = dividerTop;
        this.dividerMiddle = dividerMiddle;
        this.dividerBottom = dividerBottom;
        this.footerLayout = footerLayout;
        this.legend = legend;
        this.headerLayout = headerLayout;
        this.emptyView = emptyView;
        this.contentLayout = contentLayout;
    }

    private final LinearLayout root;
    /**
     * Null when the layout has no such child, and so are pageIndicator and footerLayout, so
     * callers must check before use; the other view fields are always set.
     */
    public final WrapHeightViewPager viewPager;
    public final LinePageIndicator pageIndicator;
    public final ImageView arrowButton;
    public final TextView titleView;
    public final RecyclerView recyclerView;
    public final CombinedChart chart;
    public final View dividerTop;
    public final View dividerMiddle;
    public final View dividerBottom;
    public final LinearLayout footerLayout;
    public final ChartLegendBinding legend;
    public final LinearLayout headerLayout;
    public final TextView emptyView;
    public final ConstraintLayout contentLayout;

    public LinearLayout getRoot() {
        return root;
    }

    public static ChartPagerBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, leaving the inflated tree detached with no
        // parent-supplied layout parameters.
        return inflate(inflater, null, false);
    }

    public static ChartPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false lets the parent provide layout parameters. The view is
        // then attached by hand when asked, which fails with a NullPointerException if the parent
        // is null.
        View root = inflater.inflate(2131492954, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChartPagerBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = 2131296476;
            TextView titleView = ViewBindings.findChildViewById(rootView, 2131296476);
            if (titleView != null) {
                id = 2131296477;
                LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, 2131296477);
                if (headerLayout != null) {
                    id = 2131296497;
                    CombinedChart chart = ViewBindings.findChildViewById(rootView, 2131296497);
                    if (chart != null) {
                        id = 2131296525;
                        View legend = ViewBindings.findChildViewById(rootView, 2131296525);
                        if (legend != null) {
                            // ChartLegendBinding.bind runs as soon as the legend view is found,
                            // before seven more required checks, so any exception it throws is
                            // reported ahead of a later missing view.
                            ChartLegendBinding binding_legend = ChartLegendBinding.bind(legend);
                            id = 2131297084;
                            ImageView arrowButton = ViewBindings.findChildViewById(rootView, 2131297084);
                            if (arrowButton != null) {
                                // Vues facultatives : leur absence n'est pas contrôlée
                                LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, 2131297087);
                                LinePageIndicator pageIndicator = (LinePageIndicator) ViewBindings.findChildViewById(rootView, 2131297088);
                                WrapHeightViewPager viewPager = ViewBindings.findChildViewById(rootView, 2131297089);
                                // id is set again only here, for dividerTop. The three unchecked
                                // lookups just above never change it, so none of them can ever be
                                // named in the exception.
                                id = 2131297090;
                                View dividerTop = ViewBindings.findChildViewById(rootView, 2131297090);
                                if (dividerTop != null) {
                                    id = 2131297091;
                                    View dividerMiddle = ViewBindings.findChildViewById(rootView, 2131297091);
                                    if (dividerMiddle != null) {
                                        id = 2131297169;
                                        View dividerBottom = ViewBindings.findChildViewById(rootView, 2131297169);
                                        if (dividerBottom != null) {
                                            id = 2131297170;
                                            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, 2131297170);
                                            if (contentLayout != null) {
                                                id = 2131297171;
                                                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131297171);
                                                if (recyclerView != null) {
                                                    id = 2131297240;
                                                    TextView emptyView = ViewBindings.findChildViewById(rootView, 2131297240);
                                                    if (emptyView != null) {
                                                        // The LinearLayout cast happens only after all
                                                        // eleven required lookups pass, so a root of the
                                                        // wrong type yields ClassCastException rather than
                                                        // the missing-view message.
                                                        return new ChartPagerBinding((LinearLayout) rootView, viewPager, pageIndicator, arrowButton, titleView, recyclerView, chart, dividerTop, dividerMiddle, dividerBottom, footerLayout, binding_legend, headerLayout, emptyView, contentLayout);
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
        }
        // For example, a layout missing only emptyView runs all fourteen lookups and reports
        // emptyView's resource, since its id was the last one assigned.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
