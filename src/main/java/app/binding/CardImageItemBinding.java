/*
 * Binds the card_image_item layout, rooted at a CardView, to typed fields for an icon, a title, an
 * image, a LinearLayout content area and a FrameLayout container. Either inflate creates the tree
 * and calls bind, or bind is given an existing tree. The binding keeps no state other than these
 * final view references.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;

public final class CardImageItemBinding {
    @NonNull
    private final CardView root;

    @NonNull
    public final ImageView icon;

    /**
     * Bound from the child with ID cardTitle, not title.
     */
    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final FrameLayout container;

    private CardImageItemBinding(@NonNull CardView rootView, @NonNull ImageView icon,
            @NonNull TextView title, @NonNull ImageView image, @NonNull LinearLayout content,
            @NonNull FrameLayout container) {
        this.root = rootView;
        this.icon = icon;
        this.title = title;
        this.image = image;
        this.content = content;
        this.container = container;
    }

    @NonNull
    public CardView getRoot() {
        return root;
    }

    @NonNull
    public static CardImageItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is handled by the manual addView below, after the inflater has used
        // parent only for layout params. This means parent must be non-null when attaching.
        View root = inflater.inflate(R.layout.card_image_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardImageItemBinding bind(@NonNull View rootView) {
        // The five required lookups, icon, cardTitle, image, content and container, are nested so
        // that the first null ends the chain, and id then names that view. For example, if only
        // content is missing, the message ends in id/content.
        int id;
        missingId: {
            id = R.id.icon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
            if (icon != null) {
                id = R.id.cardTitle;
                TextView title = (TextView) ViewBindings.findChildViewById(rootView, R.id.cardTitle);
                if (title != null) {
                    id = R.id.image;
                    ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, R.id.image);
                    if (image != null) {
                        id = R.id.content;
                        LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.content);
                        if (content != null) {
                            id = R.id.container;
                            FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.container);
                            if (container != null) {
                                // The root is cast only here, after every child has been found. A
                                // non-CardView root therefore surfaces as ClassCastException only
                                // once all the children exist.
                                return new CardImageItemBinding((CardView) rootView, icon, title, image, content, container);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
