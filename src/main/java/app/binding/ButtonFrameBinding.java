/*
 * Binds the button_frame layout, a FrameLayout root holding one Button, so callers get the button
 * without searching for it; inflate builds the tree and defers to bind.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

public final class ButtonFrameBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final Button button;

    private ButtonFrameBinding(@NonNull FrameLayout rootView, @NonNull Button button) {
        this.root = rootView;
        this.button = button;
    }

    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ButtonFrameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here. The view joins parent only through the addView
        // call below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.button_frame, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonFrameBinding bind(@NonNull View rootView) {
        // With a single required view there is no id to track. A missing button throws at once,
        // and the message gives its resource name.
        Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.button);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.button)));
        }
        return new ButtonFrameBinding((FrameLayout) rootView, button);
    }
}
