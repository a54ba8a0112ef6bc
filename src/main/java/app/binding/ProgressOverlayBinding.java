/*
 * Binds the progress_overlay layout, a ConstraintLayout root, to a divider, an optional circular
 * progress indicator, a message text and an icon. inflate inflates the layout and calls bind. bind
 * checks the required children in order and either constructs the binding or throws. The root is
 * stored both as root and as contentLayout.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBindings;

public final class ProgressOverlayBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Bound from the child with ID progressDivider and typed as a plain View.
     */
    @NonNull
    public final View divider;

    /**
     * Optional. It is null when the layout has no child with ID progress, so callers must check
     * it.
     */
    @Nullable
    public final CircularProgressIndicator progress;

    @NonNull
    public final TextView message;

    /**
     * Bound from the child with ID messageIcon.
     */
    @NonNull
    public final ImageView icon;

    private ProgressOverlayBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull View divider,
            @Nullable CircularProgressIndicator progress, @NonNull TextView message,
            @NonNull ImageView icon) {
        this.root = rootView;
        this.contentLayout = contentLayout;
        this.divider = divider;
        this.progress = progress;
        this.message = message;
        this.icon = icon;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProgressOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressOverlayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the addView below so that parent can first supply layout params.
        // attachToParent true with a null parent throws at that addView call.
        View root = inflater.inflate(R.layout.progress_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressOverlayBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The root is cast before any lookup. A root of the wrong type therefore throws
            // ClassCastException before any missing-view check runs.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            id = R.id.progressDivider;
            View divider = ViewBindings.findChildViewById(rootView, R.id.progressDivider);
            if (divider != null) {
                // The progress indicator is optional and may be null
                CircularProgressIndicator progress = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, R.id.progress);
                // The optional progress lookup left id at progressDivider. It is reset here so
                // that a missing message is reported as message.
                id = R.id.message;
                TextView message = (TextView) ViewBindings.findChildViewById(rootView, R.id.message);
                if (message != null) {
                    id = R.id.messageIcon;
                    ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.messageIcon);
                    if (icon != null) {
                        return new ProgressOverlayBinding(contentLayout, contentLayout, divider, progress, message, icon);
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
