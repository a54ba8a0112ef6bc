/*
 * Binds the CardView root of R.layout.pulsator_card to typed fields for two images, two texts, a
 * PulsatorLayout and a frame container. inflate inflates the layout unattached, adds it to the
 * parent on request, and calls bind. bind looks up all six ids in order and throws on the first
 * one that is missing. Only after that does it cast the root to CardView.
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
import androidx.viewbinding.ViewBindings;

import co.strangewatch.utility.ion.view.PulsatorLayout;

public final class PulsatorCardBinding2 {
  private final CardView rootView;

  public final ImageView thumbImage;

  public final TextView titleText;

  public final TextView subtitleText;

  /**
   * Found under R.id.pulse_layout; if the view there is of another class, the assignment throws
   * ClassCastException.
   */
  public final PulsatorLayout pulseLayout;

  public final FrameLayout containerLayout;

  public final ImageView badgeImage;

  private PulsatorCardBinding2(CardView rootView, ImageView thumbImage, TextView titleText,
      TextView subtitleText, PulsatorLayout pulseLayout, FrameLayout containerLayout,
      ImageView badgeImage) {
    this.rootView = rootView;
    this.thumbImage = thumbImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.pulseLayout = pulseLayout;
    this.containerLayout = containerLayout;
    this.badgeImage = badgeImage;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static PulsatorCardBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // A true attachToParent requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.pulsator_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PulsatorCardBinding2 bind(View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.thumb_image;
      ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.pulse_layout;
      // This is the fourth lookup, so its absence is reported only after thumb_image, title_text
      // and subtitle_text are found.
      PulsatorLayout pulseLayout = ViewBindings.findChildViewById(rootView, id);
      if (pulseLayout == null) {
        break missingId;
      }

      id = R.id.container_layout;
      FrameLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.badge_image;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      // The root cast comes last, so missing ids are reported before a wrong root type.
      return new PulsatorCardBinding2((CardView) rootView, thumbImage, titleText, subtitleText,
          pulseLayout, containerLayout, badgeImage);
    }
    // id names the first absent view; for example, R.id.container_layout if the four lookups
    // before it succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
