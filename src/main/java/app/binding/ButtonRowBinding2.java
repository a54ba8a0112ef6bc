/*
 * Binds the LinearLayout root of R.layout.card_child5 to typed fields for an image, two texts, a
 * button and a footer text. Either inflate overload inflates the layout, attaches it on request,
 * and passes the root to bind. bind resolves each id in a fixed order and throws as soon as one is
 * absent. contentLayout is the root itself rather than a looked-up child.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

public final class ButtonRowBinding2 {
  private final LinearLayout rootView;

  /**
   * Read from R.id.message_image; titleText comes from R.id.message_text and subtitleText from
   * R.id.description_text.
   */
  public final ImageView iconImage;

  public final TextView titleText;

  public final TextView subtitleText;

  public final Button actionButton;

  /**
   * Refers to the same LinearLayout as rootView.
   */
  public final LinearLayout contentLayout;

  public final TextView footerText;

  private ButtonRowBinding2(LinearLayout rootView, ImageView iconImage, TextView titleText,
      TextView subtitleText, Button actionButton, LinearLayout contentLayout,
      TextView footerText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.footerText = footerText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ButtonRowBinding2 inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ButtonRowBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout params during inflation; the view is added to it by
    // addView only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.card_child5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ButtonRowBinding2 bind(View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.message_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The cast sits between the button and footer lookups, so a non-LinearLayout root throws
      // ClassCastException before footer_text is checked.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new ButtonRowBinding2((LinearLayout) rootView, iconImage, titleText, subtitleText,
          actionButton, contentLayout, footerText);
    }
    // id holds the lookup that failed; for example, R.id.positive_button if the three lookups
    // before it all succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
