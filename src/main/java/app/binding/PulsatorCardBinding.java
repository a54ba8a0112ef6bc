/*
 * Binds a CardView root that holds three ImageViews, two TextViews, a PulsatorLayout and a
 * FrameLayout. The three-argument inflate builds the view and hands it to bind. bind checks seven
 * ids in a fixed order and throws a NullPointerException naming the first one it cannot find.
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

public final class PulsatorCardBinding {
  private final CardView rootView;

  public final ImageView iconView;

  public final TextView titleText;

  public final TextView subtitleText;

  /**
   * Only the reference is held. Nothing in this class starts, stops or configures the
   * PulsatorLayout.
   */
  public final PulsatorLayout pulsator;

  public final ImageView imageView;

  public final FrameLayout frameLayout;

  public final ImageView badgeView;

  private PulsatorCardBinding(CardView rootView, ImageView iconView, TextView titleText,
      TextView subtitleText, PulsatorLayout pulsator, ImageView imageView, FrameLayout frameLayout,
      ImageView badgeView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.pulsator = pulsator;
    this.imageView = imageView;
    this.frameLayout = frameLayout;
    this.badgeView = badgeView;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static PulsatorCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, if any, supplies layout params only. attachToParent set to true requires a
    // non-null parent, because attaching is done with addView.
    View root = inflater.inflate(2131493008, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PulsatorCardBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296547;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131296549;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296555;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131296951;
      PulsatorLayout pulsator = ViewBindings.findChildViewById(rootView, id);
      if (pulsator == null) {
        break missingId;
      }

      id = 2131296993;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // This is the same FrameLayout id that CardImageBinding and CardThumbBinding look up. Each
      // lookup searches only under this rootView, so a match always comes from this card's own
      // tree.
      id = 2131297001;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131297092;
      ImageView badgeView = ViewBindings.findChildViewById(rootView, id);
      if (badgeView == null) {
        break missingId;
      }

      // The CardView cast runs only after all seven lookups succeed, so a root of the wrong type
      // gives a ClassCastException instead of a missing-view error.
      return new PulsatorCardBinding((CardView) rootView, iconView, titleText, subtitleText,
          pulsator, imageView, frameLayout, badgeView);
    }
    // For example, if the first four lookups succeed but imageView's id is absent, id still holds
    // that fifth value, the message names its resource, and frameLayout and badgeView are never
    // searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
