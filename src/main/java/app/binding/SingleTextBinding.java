/*
 * Binds the single_text layout, whose root is itself a TextView. The text field and root refer to
 * the same view, and bind performs no child lookups.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SingleTextBinding {
    @NonNull
    private final TextView root;

    @NonNull
    public final TextView text;

    private SingleTextBinding(@NonNull TextView rootView) {
        this.root = rootView;
        this.text = rootView;
    }

    @NonNull
    public TextView getRoot() {
        return root;
    }

    @NonNull
    public static SingleTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater receives parent only for layout params. The addView below attaches the
        // view, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.single_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SingleTextBinding bind(@NonNull View rootView) {
        // A null root fails here with the message rootView. A non-null root that is not a TextView
        // fails later, at the cast, with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SingleTextBinding((TextView) rootView);
    }
}
