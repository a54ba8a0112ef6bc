/*
 * Binds a layout whose root view is itself the RecyclerView, so no child lookup is needed. bind
 * casts the root once and stores it as both the root and recyclerView. inflate builds the tree and
 * passes it straight to bind.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Vue encapsulant une liste défilante.
 */
public final class RecyclerListBinding {
    private RecyclerListBinding(RecyclerView rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    private final RecyclerView rootView;
    public final RecyclerView recyclerView;

    public RecyclerView getRoot() {
        return rootView;
    }

    public static RecyclerListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131492961, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecyclerListBinding bind(View rootView) {
        // A null root is rejected with a NullPointerException whose message is the parameter name.
        // A non-RecyclerView root fails at the cast below with ClassCastException instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new RecyclerListBinding((RecyclerView) rootView, (RecyclerView) rootView);
    }
}
