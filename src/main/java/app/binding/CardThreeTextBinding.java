/*
 * Gives typed access to the card_three_text layout: a CardView root holding a title, subtitle,
 * icon and content layout. bind looks up those four children by id and reuses the root as
 * cardView. If a child is missing, it throws with the name of the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.belverel.sw.ion.R;

public final class CardThreeTextBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView subtitleText;

  private CardThreeTextBinding(@NonNull CardView rootView, @NonNull TextView titleText,
      @NonNull CardView cardView, @NonNull ImageView iconImage,
      @NonNull LinearLayout contentLayout, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.cardView = cardView;
    this.iconImage = iconImage;
    this.contentLayout = contentLayout;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardThreeTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; the following addView attaches when asked. parent may therefore
    // be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.card_three_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardThreeTextBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id holds the failing id. The ids are checked in the order card_title, card_icon,
    // content_layout, card_subtitle.
    missingId: {
      id = R.id.card_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root doubles as cardView and is cast before the remaining lookups. A root that is not
      // a CardView therefore fails here with ClassCastException, even if later ids are also
      // missing.
      CardView cardView = (CardView) rootView;

      id = R.id.card_icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.card_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new CardThreeTextBinding((CardView) rootView, titleText, cardView, iconImage,
          contentLayout, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
