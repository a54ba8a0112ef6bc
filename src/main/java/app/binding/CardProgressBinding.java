/*
 * Binds a CardView root that holds title and subtitle TextViews, a ProgressBar, a status TextView,
 * a FrameLayout and an ImageView. innerCard is the root itself rather than a looked-up child. The
 * three-argument inflate feeds bind. bind checks six ids in order and throws a
 * NullPointerException naming the first one missing.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

public final class CardProgressBinding {
  private final CardView rootView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final ProgressBar progressBar;

  public final TextView statusText;

  public final FrameLayout frameLayout;

  /**
   * Same CardView that getRoot returns. It is set by casting the root, not by a lookup.
   */
  public final CardView innerCard;

  public final ImageView imageView;

  private CardProgressBinding(CardView rootView, TextView titleText, TextView subtitleText,
      ProgressBar progressBar, TextView statusText, FrameLayout frameLayout, CardView innerCard,
      ImageView imageView) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.frameLayout = frameLayout;
    this.innerCard = innerCard;
    this.imageView = imageView;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static CardProgressBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, if any, supplies layout params only. Attaching is manual, so attachToParent set
    // to true requires a non-null parent.
    View root = inflater.inflate(2131493011, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CardProgressBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296382;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296383;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131296384;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131296385;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = 2131296405;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // This cast sits between the frameLayout and imageView lookups. A root that is not a
      // CardView throws a ClassCastException here, even if imageView's id is also absent.
      CardView innerCard = (CardView) rootView;

      id = 2131296494;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root is cast a second time here. By this point the cast above has already succeeded,
      // so this one cannot fail.
      return new CardProgressBinding((CardView) rootView, titleText, subtitleText, progressBar,
          statusText, frameLayout, innerCard, imageView);
    }
    // For example, if the first four lookups succeed but frameLayout's id is absent, id still
    // holds that fifth value and the message names its resource, while imageView is never searched
    // for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
