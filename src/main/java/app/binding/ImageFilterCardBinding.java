/*
 * Binds the CardView root of R.layout.imagefilter_card to typed fields for its frame container,
 * filter image, two texts and overlay image. inflate adds the root to the parent only on request
 * and then calls bind. bind checks the ids in a fixed order and throws, naming the first one that
 * is absent. innerCard and the root refer to the same CardView.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.viewbinding.ViewBindings;

public final class ImageFilterCardBinding {
  private final CardView rootView;

  public final FrameLayout containerLayout;

  /**
   * Not a nested card: bind assigns it the root itself.
   */
  public final CardView innerCard;

  public final ImageFilterView filterImage;

  public final TextView titleText;

  public final TextView subtitleText;

  public final ImageView iconImage;

  private ImageFilterCardBinding(CardView rootView, FrameLayout containerLayout, CardView innerCard,
      ImageFilterView filterImage, TextView titleText, TextView subtitleText,
      ImageView iconImage) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.innerCard = innerCard;
    this.filterImage = filterImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.iconImage = iconImage;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static ImageFilterCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // When attachToParent is true the parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.imagefilter_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImageFilterCardBinding bind(View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.image_container;
      FrameLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      // The cast sits between the first and second lookups, so a root that is not a CardView
      // throws ClassCastException once image_container is found, before filter_image is checked.
      CardView innerCard = (CardView) rootView;

      id = R.id.filter_image;
      ImageFilterView filterImage = ViewBindings.findChildViewById(rootView, id);
      if (filterImage == null) {
        break missingId;
      }

      // titleText comes from R.id.empty_text, and subtitleText below from R.id.footer_text.
      id = R.id.empty_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.overlay_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      return new ImageFilterCardBinding((CardView) rootView, containerLayout, innerCard, filterImage,
          titleText, subtitleText, iconImage);
    }
    // id names the failed lookup; for example, R.id.overlay_image when the four lookups before it
    // succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
