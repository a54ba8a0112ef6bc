/*
 * Gives typed access to the card, the two offer texts and the close button of the offer_dialog
 * layout, whose top view is a FrameLayout. inflate builds the view tree and hands it to bind. bind
 * requires all four ids and checks them in the order card, offer_title, offer_expiry,
 * close_button, throwing with the name of the first one it cannot find.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;

/**
 * Views of offer_dialog.
 */
public final class OfferDialogBinding {
  private final FrameLayout rootView;

  public final CardView card;

  public final TextView offerTitle;

  public final TextView offerExpiry;

  public final Button closeButton;

  private OfferDialogBinding(FrameLayout rootView, CardView card, TextView offerTitle, TextView offerExpiry, Button closeButton) {
    this.rootView = rootView;
    this.card = card;
    this.offerTitle = offerTitle;
    this.offerExpiry = offerExpiry;
    this.closeButton = closeButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static OfferDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OfferDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the layout's own FrameLayout root.
    // Attaching, when asked for, is done separately.
    View root = inflater.inflate(R.layout.offer_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OfferDialogBinding bind(View rootView) {
    int id;
    // On any null lookup, break leaves this block with id set to the failing id.
    missingId: {
      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.offer_title;
      TextView offerTitle = ViewBindings.findChildViewById(rootView, id);
      if (offerTitle == null) {
        break missingId;
      }

      id = R.id.offer_expiry;
      TextView offerExpiry = ViewBindings.findChildViewById(rootView, id);
      if (offerExpiry == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      return new OfferDialogBinding((FrameLayout) rootView, card, offerTitle, offerExpiry, closeButton);
    }
    // For example, a layout that lacks close_button but has the other three fails only after three
    // successful lookups, and the message carries close_button's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
