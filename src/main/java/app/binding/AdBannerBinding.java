/*
 * Holds typed references to the views of one inflated layout: a LinearLayout root, an AdView
 * banner, a FrameLayout, a RecyclerView and a nested footer binding. Both inflate overloads end in
 * bind, which looks up each required child by resource id and builds the object only when all four
 * are found. If a child is missing, bind throws a NullPointerException naming that child's
 * resource. The constructor is private, so every instance has passed through bind's checks.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;

/**
 * Vue contenant une bannière {@link AdView} et une liste.
 */
public final class AdBannerBinding {
    /**
     * Only bind calls this, and it has already null-checked every child argument, so no field of a
     * built binding is null.
     */
    private AdBannerBinding(LinearLayout root,
                            AdView adView,
                            FrameLayout adContainer,
                            RecyclerView recyclerView,
                            FooterBinding footer) {
        this.root = root;
        this.adView = adView;
        this.adContainer = adContainer;
        this.recyclerView = recyclerView;
        this.footer = footer;
    }

    private final LinearLayout root;
    public final AdView adView;
    public final FrameLayout adContainer;
    public final RecyclerView recyclerView;
    public final FooterBinding footer;

    public LinearLayout getRoot() {
        return root;
    }

    public static AdBannerBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, so the new tree stays detached and no parent supplies
        // its layout parameters.
        return inflate(inflater, null, false);
    }

    public static AdBannerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false lets the parent supply layout parameters without
        // adding the view. The view is then added by hand only when requested. That branch needs a
        // non-null parent, or addView throws a NullPointerException.
        View root = inflater.inflate(2131492955, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AdBannerBinding bind(View rootView) {
        int id;
        // id always holds the resource id of the lookup in progress, so the first lookup that
        // returns null drops out of the nested ifs to the throw with that id. For example, if
        // adView is found but the FrameLayout is absent, id keeps the second value and the message
        // names that resource.
        missingId:
        {
            id = 2131296341;
            AdView adView = ViewBindings.findChildViewById(rootView, 2131296341);
            if (adView != null) {
                id = 2131296940;
                FrameLayout adContainer = ViewBindings.findChildViewById(rootView, 2131296940);
                if (adContainer != null) {
                    id = 2131296962;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131296962);
                    if (recyclerView != null) {
                        id = 2131297254;
                        View footer = ViewBindings.findChildViewById(rootView, 2131297254);
                        if (footer != null) {
                            // The footer sub-view is handed to FooterBinding.bind before this
                            // binding exists, and any exception from that call propagates out of
                            // bind.
                            FooterBinding binding_footer = FooterBinding.bind(footer);
                            // The root is cast to LinearLayout only after all four lookups
                            // succeed, so a root of another type fails with ClassCastException,
                            // not the missing-view message.
                            return new AdBannerBinding((LinearLayout) rootView, adView, adContainer, recyclerView, binding_footer);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
