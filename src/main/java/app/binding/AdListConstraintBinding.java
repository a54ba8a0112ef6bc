/*
 * Binds the ad_list_constraint layout, whose root is a ConstraintLayout, to typed fields for its
 * ad banner, title, list and a nested ToolbarBinding. inflate creates the tree and passes it to
 * bind. bind looks up each required child by ID in a fixed order and either builds the binding or
 * throws. The root view is exposed twice: through getRoot and through emptyContainer.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import androidx.viewbinding.ViewBindings;

public final class AdListConstraintBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final AdView adView;

    @NonNull
    public final TextView title;

    @NonNull
    public final RecyclerView list;

    /**
     * This is the same object as root. bind casts rootView once and passes it for both constructor
     * arguments, so a change made through either field shows on the other.
     */
    @NonNull
    public final ConstraintLayout emptyContainer;

    @NonNull
    public final ToolbarBinding includedFooter;

    private AdListConstraintBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
            @NonNull TextView title, @NonNull RecyclerView list,
            @NonNull ConstraintLayout emptyContainer,
            @NonNull ToolbarBinding includedFooter) {
        this.root = rootView;
        this.adView = adView;
        this.title = title;
        this.list = list;
        this.emptyContainer = emptyContainer;
        this.includedFooter = includedFooter;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static AdListConstraintBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdListConstraintBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand after inflation so that the inflater can still use parent to
        // build layout params. Calling with attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.ad_list_constraint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdListConstraintBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order adView, title, list, toolbar. The first null stops the chain,
        // and the throw below names the id assigned last. For example, if only the list is absent,
        // the message names R.id.list.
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
                        // This value comes from the root itself rather than from an ID lookup, so
                        // it can never be missing and id is not updated for it. The cast throws
                        // ClassCastException if the layout's root is not a ConstraintLayout.
                        ConstraintLayout emptyContainer = (ConstraintLayout) rootView;
                        id = R.id.toolbar;
                        View includedFooter = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                        if (includedFooter != null) {
                            ToolbarBinding binding_includedFooter = ToolbarBinding.bind(includedFooter);
                            return new AdListConstraintBinding(emptyContainer, adView, title, list, emptyContainer, binding_includedFooter);
                        }
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
