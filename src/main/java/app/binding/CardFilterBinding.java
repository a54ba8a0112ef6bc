/*
 * Binds the card_filter layout, rooted at a CardView, to fields for a container frame, an image,
 * title and subtitle texts, and an ImageFilterView. bind checks each required child in turn and
 * builds the object only when all of them are present. inflate inflates the layout and then calls
 * bind. The root CardView is stored both as root and as cardContent.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import androidx.viewbinding.ViewBindings;

public final class CardFilterBinding {
    @NonNull
    private final CardView root;

    /**
     * Bound from the child with ID cardContainer; the title, subtitle and filterImage fields
     * likewise come from IDs with different names.
     */
    @NonNull
    public final FrameLayout container;

    /**
     * Alias of root. It is cast from the bound view itself rather than found by ID.
     */
    @NonNull
    public final CardView cardContent;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final ImageFilterView filterImage;

    private CardFilterBinding(@NonNull CardView rootView, @NonNull FrameLayout container,
            @NonNull CardView cardContent, @NonNull ImageView image, @NonNull TextView title,
            @NonNull TextView subtitle, @NonNull ImageFilterView filterImage) {
        this.root = rootView;
        this.container = container;
        this.cardContent = cardContent;
        this.image = image;
        this.title = title;
        this.subtitle = subtitle;
        this.filterImage = filterImage;
    }

    @NonNull
    public CardView getRoot() {
        return root;
    }

    @NonNull
    public static CardFilterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the view layout params derived from
        // parent. addView is a separate step, so attachToParent true with a null parent fails
        // there.
        View root = inflater.inflate(R.layout.card_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardFilterBinding bind(@NonNull View rootView) {
        // Each lookup sets id first, so on any null, breaking out of missingId leaves the failing
        // ID for the message. The order is cardContainer, cardImage, filterTitle, filterSubtitle,
        // cardFilterImage. If cardImage and filterTitle are both absent, only cardImage is
        // reported.
        int id;
        missingId: {
            id = R.id.cardContainer;
            FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.cardContainer);
            if (container != null) {
                // No lookup is needed here, so id is not updated. A root that is not a CardView
                // throws ClassCastException at this cast.
                CardView cardContent = (CardView) rootView;
                id = R.id.cardImage;
                ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, R.id.cardImage);
                if (image != null) {
                    id = R.id.filterTitle;
                    TextView title = (TextView) ViewBindings.findChildViewById(rootView, R.id.filterTitle);
                    if (title != null) {
                        id = R.id.filterSubtitle;
                        TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.filterSubtitle);
                        if (subtitle != null) {
                            id = R.id.cardFilterImage;
                            ImageFilterView filterImage = (ImageFilterView) ViewBindings.findChildViewById(rootView, R.id.cardFilterImage);
                            if (filterImage != null) {
                                return new CardFilterBinding(cardContent, container, cardContent, image, title, subtitle, filterImage);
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
