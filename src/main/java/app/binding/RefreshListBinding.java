/*
 * Binds a ConstraintLayout-rooted list view with a SwipeRefreshLayout, a RecyclerView, and an
 * empty-state group of a LinearLayout, an ImageView and a TextView. bind resolves five children by
 * resource id and reuses the root as contentLayout. inflate creates the tree and hands it to bind.
 * A missing child stops construction with a NullPointerException that names its resource.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

/**
 * Vue de liste rafraîchissable par {@link SwipeRefreshLayout}.
 */
public final class RefreshListBinding {
    /**
     * bind passes the same object as root and contentLayout, so getRoot() and the contentLayout
     * field refer to one instance.
     */
    private RefreshListBinding(ConstraintLayout root,
                               ImageView iconView,
                               LinearLayout emptyLayout,
                               TextView titleView,
                               RecyclerView recycler,
                               ConstraintLayout contentLayout,
                               SwipeRefreshLayout refreshLayout) {
        this.root = root;
        this.iconView = iconView;
        this.emptyLayout = emptyLayout;
        this.titleView = titleView;
        this.recycler = recycler;
        this.contentLayout = contentLayout;
        this.refreshLayout = refreshLayout;
    }

    private final ConstraintLayout root;
    public final ImageView iconView;
    public final LinearLayout emptyLayout;
    public final TextView titleView;
    public final RecyclerView recycler;
    public final ConstraintLayout contentLayout;
    public final SwipeRefreshLayout refreshLayout;

    public ConstraintLayout getRoot() {
        return root;
    }

    public static RefreshListBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, leaving the list view detached with no parent layout
        // parameters.
        return inflate(inflater, null, false);
    }

    public static RefreshListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the parent only shapes layout parameters. It is
        // added by hand when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(2131492959, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks iconView, emptyLayout, titleView and recycler in ascending ID order, then
     * refreshLayout. The root cast runs after recycler is found, so a root of the wrong type
     * surfaces as ClassCastException only when the first four children exist.
     */
    public static RefreshListBinding bind(View rootView) {
        int id;
        // id tracks the lookup in progress. If the first four children exist but refreshLayout
        // does not, id ends at refreshLayout's value and the exception names it.
        missingId:
        {
            id = 2131296600;
            ImageView iconView = ViewBindings.findChildViewById(rootView, 2131296600);
            if (iconView != null) {
                id = 2131296603;
                LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, 2131296603);
                if (emptyLayout != null) {
                    id = 2131296866;
                    TextView titleView = ViewBindings.findChildViewById(rootView, 2131296866);
                    if (titleView != null) {
                        id = 2131296962;
                        RecyclerView recycler = ViewBindings.findChildViewById(rootView, 2131296962);
                        if (recycler != null) {
                            // La racine sert aussi de contentLayout
                            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
                            id = 2131297112;
                            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, 2131297112);
                            if (refreshLayout != null) {
                                return new RefreshListBinding(contentLayout, iconView, emptyLayout, titleView, recycler, contentLayout, refreshLayout);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName converts that lookup's id into
        // the resource name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
