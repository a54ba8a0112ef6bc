/*
 * Binds the single_button layout, whose root is itself a Button. root and button are the same
 * object, and bind needs no child lookups.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SingleButtonBinding {
    @NonNull
    private final Button root;

    @NonNull
    public final Button button;

    private SingleButtonBinding(@NonNull Button rootView) {
        this.root = rootView;
        this.button = rootView;
    }

    @NonNull
    public Button getRoot() {
        return root;
    }

    @NonNull
    public static SingleButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. The later addView does the attaching and requires a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.single_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SingleButtonBinding bind(@NonNull View rootView) {
        // The explicit check gives a NullPointerException whose message is rootView. Past it, only
        // the cast below can fail, with ClassCastException if the root is not a Button.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SingleButtonBinding((Button) rootView);
    }
}
