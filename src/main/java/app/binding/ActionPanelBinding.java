/*
 * Holds typed references to the ten views below the root inflated from R.layout.card_child6, so
 * callers reach them without repeated lookups. Both inflate overloads end in bind, which looks up
 * each child id in a fixed order and either builds the holder or throws on the first id it cannot
 * find. The root is kept as a plain View and is never cast, so any view type is accepted as root.
 * Callers get it back through getRoot to place it on screen.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

public final class ActionPanelBinding {
  private final View rootView;

  /**
   * Read from R.id.header, not from an id named after this field.
   */
  public final ImageView iconImage;

  public final Button firstButton;

  public final View firstDivider;

  public final View secondDivider;

  public final ImageView badgeImage;

  /**
   * Read from R.id.message_text, and badgeImage above from R.id.message_image.
   */
  public final TextView titleText;

  public final Button secondButton;

  public final Button thirdButton;

  public final TextView footerText;

  public final Button declineButton;

  private ActionPanelBinding(View rootView, ImageView iconImage, Button firstButton,
      View firstDivider, View secondDivider, ImageView badgeImage, TextView titleText,
      Button secondButton, Button thirdButton, TextView footerText, Button declineButton) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.firstButton = firstButton;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
    this.badgeImage = badgeImage;
    this.titleText = titleText;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.footerText = footerText;
    this.declineButton = declineButton;
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the inflated root gets no layout params from a parent and
   * stays detached until the caller adds it.
   */
  public static ActionPanelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true, so addView below does the
    // attaching and bind always receives the layout's own root rather than the parent. A true flag
    // with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.card_child6, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionPanelBinding bind(View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.header;
      // findChildViewById searches below rootView and returns null when the id is absent, which
      // leaves id naming the view that is missing.
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.first_button;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.first_divider;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.id.second_divider;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = R.id.message_image;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.second_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.third_button;
      Button thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.decline_button;
      Button declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      return new ActionPanelBinding(rootView, iconImage, firstButton, firstDivider, secondDivider,
          badgeImage, titleText, secondButton, thirdButton, footerText, declineButton);
    }
    // Reached only by a break, while id still holds the lookup that returned null. For example, if
    // header is found but first_button is not, id equals R.id.first_button and the message ends
    // with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
