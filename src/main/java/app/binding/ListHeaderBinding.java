/*
 * Binds a LinearLayout-rooted header block made of three TextViews, two divider Views and a
 * RecyclerView. bind looks up these six children by resource id, in ascending id order rather than
 * field order, and returns a binding only if every one exists. The first absent child produces a
 * NullPointerException carrying its resource name. The inflate overloads build the tree and
 * delegate to bind.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

/**
 * Vue d'en-tête de liste.
 */
public final class ListHeaderBinding {
    /**
     * Private, and called only from bind after all six children were found, so every field of an
     * instance is non-null.
     */
    private ListHeaderBinding(LinearLayout root,
                              View divider,
                              TextView titleView,
                              TextView countView,
                              View bottomDivider,
                              TextView subtitleView,
                              RecyclerView recyclerView) {
        this.root = root;
        this.divider = divider;
        this.titleView = titleView;
        this.countView = countView;
        this.bottomDivider = bottomDivider;
        this.subtitleView = subtitleView;
        this.recyclerView = recyclerView;
    }

    private final LinearLayout root;
    public final View divider;
    public final TextView titleView;
    public final TextView countView;
    public final View bottomDivider;
    public final TextView subtitleView;
    public final RecyclerView recyclerView;

    public LinearLayout getRoot() {
        return root;
    }

    public static ListHeaderBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, so the header is created detached with no parent layout
        // parameters.
        return inflate(inflater, null, false);
    }

    public static ListHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached so the parent only supplies layout parameters, then
        // added explicitly when attachToParent is true; a null parent there throws.
        View root = inflater.inflate(2131492960, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListHeaderBinding bind(View rootView) {
        int id;
        // id is updated before each lookup. With countView and recyclerView present but
        // subtitleView missing, id holds the third value when the chain breaks. The message then
        // names that resource, and the title and both dividers are never searched.
        missingId:
        {
            id = 2131296453;
            TextView countView = ViewBindings.findChildViewById(rootView, 2131296453);
            if (countView != null) {
                id = 2131296956;
                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131296956);
                if (recyclerView != null) {
                    id = 2131297039;
                    TextView subtitleView = ViewBindings.findChildViewById(rootView, 2131297039);
                    if (subtitleView != null) {
                        id = 2131297175;
                        TextView titleView = ViewBindings.findChildViewById(rootView, 2131297175);
                        if (titleView != null) {
                            id = 2131297255;
                            View divider = ViewBindings.findChildViewById(rootView, 2131297255);
                            if (divider != null) {
                                id = 2131297256;
                                View bottomDivider = ViewBindings.findChildViewById(rootView, 2131297256);
                                if (bottomDivider != null) {
                                    // The root is cast to LinearLayout only once all six lookups
                                    // succeed; a root of another type fails with
                                    // ClassCastException.
                                    return new ListHeaderBinding((LinearLayout) rootView, divider, titleView, countView, bottomDivider, subtitleView, recyclerView);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
