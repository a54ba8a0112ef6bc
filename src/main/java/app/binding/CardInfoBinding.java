/*
 * Binds the card_info layout, a CardView root, to six child views: an icon, a title, an image, a
 * LinearLayout content area, a FrameLayout container and a subtitle. inflate creates the view tree
 * and passes it to bind. bind resolves every required child and either constructs the binding or
 * throws a NullPointerException naming the first child it could not find.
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

public final class CardInfoBinding {
    @NonNull
    private final CardView root;

    /**
     * The icon, title, image and content fields come from IDs prefixed with info. The container
     * and subtitle fields use the plain IDs container and subtitle.
     */
    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final TextView subtitle;

    private CardInfoBinding(@NonNull CardView rootView, @NonNull ImageView icon,
            @NonNull TextView title, @NonNull ImageView image, @NonNull LinearLayout content,
            @NonNull FrameLayout container, @NonNull TextView subtitle) {
        this.root = rootView;
        this.icon = icon;
        this.title = title;
        this.image = image;
        this.content = content;
        this.container = container;
        this.subtitle = subtitle;
    }

    @NonNull
    public CardView getRoot() {
        return root;
    }

    @NonNull
    public static CardInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given to the inflater only for layout params. The explicit addView below does
        // the attaching and needs a non-null parent.
        View root = inflater.inflate(R.layout.card_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardInfoBinding bind(@NonNull View rootView) {
        // id tracks the child being looked up, in the order infoIcon, infoTitle, infoImage,
        // infoContent, container, subtitle. Any null exits the nested ifs to the break, so the
        // exception names the first missing child. With all children present except subtitle, the
        // message names subtitle.
        int id;
        missingId: {
            id = R.id.infoIcon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.infoIcon);
            if (icon != null) {
                id = R.id.infoTitle;
                TextView title = (TextView) ViewBindings.findChildViewById(rootView, R.id.infoTitle);
                if (title != null) {
                    id = R.id.infoImage;
                    ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, R.id.infoImage);
                    if (image != null) {
                        id = R.id.infoContent;
                        LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.infoContent);
                        if (content != null) {
                            id = R.id.container;
                            FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.container);
                            if (container != null) {
                                id = R.id.subtitle;
                                TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.subtitle);
                                if (subtitle != null) {
                                    // The cast of the root waits until construction. If the root
                                    // is not a CardView, this line throws ClassCastException
                                    // rather than the missing-view error.
                                    return new CardInfoBinding((CardView) rootView, icon, title, image, content, container, subtitle);
                                }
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
