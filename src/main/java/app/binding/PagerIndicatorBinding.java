/*
 * Binds the pager_indicator layout, a LinearLayout root, to three text views, a
 * CirclePageIndicator, a divider and a ViewPager. inflate inflates the layout and calls bind,
 * which finds each required child in a fixed order and throws on the first one that is missing.
 * The root is exposed twice, through getRoot and as contentLayout. The divider is held as a plain
 * View.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import androidx.viewbinding.ViewBindings;

public final class PagerIndicatorBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    /**
     * This is the same object as root; bind passes the cast root view for both.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView thirdText;

    @NonNull
    public final CirclePageIndicator pageIndicator;

    /**
     * Bound from the child with ID pagerDivider and typed only as View, so any kind of view with
     * that ID binds.
     */
    @NonNull
    public final View divider;

    /**
     * Bound from the child with ID view_pager.
     */
    @NonNull
    public final ViewPager viewPager;

    private PagerIndicatorBinding(@NonNull LinearLayout rootView, @NonNull TextView firstText,
            @NonNull TextView secondText, @NonNull LinearLayout contentLayout,
            @NonNull TextView thirdText, @NonNull CirclePageIndicator pageIndicator,
            @NonNull View divider, @NonNull ViewPager viewPager) {
        this.root = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.contentLayout = contentLayout;
        this.thirdText = thirdText;
        this.pageIndicator = pageIndicator;
        this.divider = divider;
        this.viewPager = viewPager;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PagerIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerIndicatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // While attach is false, parent only yields layout params. The actual attach happens
        // through addView below, only when attachToParent is true, and then parent must be
        // non-null.
        View root = inflater.inflate(R.layout.pager_indicator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerIndicatorBinding bind(@NonNull View rootView) {
        // The chain checks firstText, secondText, thirdText, pageIndicator, pagerDivider and
        // view_pager in that order. The first one that is null leaves id pointing at it for the
        // thrown message. For example, a missing indicator is reported as pageIndicator even if
        // the pager is also absent.
        int id;
        missingId: {
            id = R.id.firstText;
            TextView firstText = (TextView) ViewBindings.findChildViewById(rootView, R.id.firstText);
            if (firstText != null) {
                id = R.id.secondText;
                TextView secondText = (TextView) ViewBindings.findChildViewById(rootView, R.id.secondText);
                if (secondText != null) {
                    // This value comes from the root rather than a lookup, so it cannot be missing
                    // and id stays at secondText. A root that is not a LinearLayout throws
                    // ClassCastException here.
                    LinearLayout contentLayout = (LinearLayout) rootView;
                    id = R.id.thirdText;
                    TextView thirdText = (TextView) ViewBindings.findChildViewById(rootView, R.id.thirdText);
                    if (thirdText != null) {
                        id = R.id.pageIndicator;
                        CirclePageIndicator pageIndicator = (CirclePageIndicator) ViewBindings.findChildViewById(rootView, R.id.pageIndicator);
                        if (pageIndicator != null) {
                            id = R.id.pagerDivider;
                            View divider = ViewBindings.findChildViewById(rootView, R.id.pagerDivider);
                            if (divider != null) {
                                id = R.id.view_pager;
                                ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, R.id.view_pager);
                                if (viewPager != null) {
                                    return new PagerIndicatorBinding(contentLayout, firstText, secondText, contentLayout, thirdText, pageIndicator, divider, viewPager);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
