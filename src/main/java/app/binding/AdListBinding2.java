/*
 * Wraps a view tree inflated from R.layout.ad_list, whose root is a LinearLayout, and holds typed
 * references to its ad banner, title text, RecyclerView and a nested ToolbarBinding. Callers
 * either call inflate, which builds the tree and then hands it to bind, or call bind on a tree
 * they already have. Every field is resolved once during bind and never changes after that. bind
 * throws a NullPointerException naming the first required child it cannot find.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import androidx.viewbinding.ViewBindings;

public final class AdListBinding2 {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final AdView adView;

    @NonNull
    public final TextView title;

    @NonNull
    public final RecyclerView list;

    /**
     * This is not a view. It wraps the child with ID toolbar and is built by ToolbarBinding.bind
     * during bind.
     */
    @NonNull
    public final ToolbarBinding includedBar;

    private AdListBinding2(@NonNull LinearLayout rootView, @NonNull AdView adView,
            @NonNull TextView title, @NonNull RecyclerView list,
            @NonNull ToolbarBinding includedBar) {
        this.root = rootView;
        this.adView = adView;
        this.title = title;
        this.list = list;
        this.includedBar = includedBar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static AdListBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdListBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater derive layout params from
        // parent without adding the view. The view is added only below, when attachToParent is
        // true, so that case needs a non-null parent or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.ad_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdListBinding2 bind(@NonNull View rootView) {
        int id;
        // id always holds the ID of the lookup in progress. Any null exits the nested ifs, reaches
        // the break, and the throw reports that id. For example, with adView present but title
        // absent, id is R.id.title and the message names title's resource.
        missingId: {
            id = R.id.adView;
            AdView adView = (AdView) ViewBindings.findChildViewById(rootView, R.id.adView);
            if (adView != null) {
                id = R.id.title;
                TextView title = (TextView) ViewBindings.findChildViewById(rootView, R.id.title);
                if (title != null) {
                    id = R.id.list;
                    RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.list);
                    if (list != null) {
                        id = R.id.toolbar;
                        View includedBar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                        if (includedBar != null) {
                            ToolbarBinding binding_includedBar = ToolbarBinding.bind(includedBar);
                            return new AdListBinding2((LinearLayout) rootView, adView, title, list, binding_includedBar);
                        }
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
