/*
 * Wraps the LinearLayout root inflated from R.layout.card_child7 and six views found inside it,
 * giving callers typed fields instead of lookups. inflate inflates the layout, adds it to a parent
 * only when asked, and hands the root to bind. bind checks the ids in order and throws on the
 * first one that is missing. The root must be a LinearLayout, because bind casts it for both
 * rootView and contentLayout.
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

public final class ButtonBarBinding {
  private final LinearLayout rootView;

  public final TextView captionText;

  public final Button leftButton;

  public final ImageView messageImage;

  public final TextView subCaptionText;

  public final Button rightButton;

  /**
   * The same object as the root, not a separate child, so changes made through either field affect
   * both.
   */
  public final LinearLayout contentLayout;

  public final TextView footerText;

  private ButtonBarBinding(LinearLayout rootView, TextView captionText, Button leftButton,
      ImageView messageImage, TextView subCaptionText, Button rightButton,
      LinearLayout contentLayout, TextView footerText) {
    this.rootView = rootView;
    this.captionText = captionText;
    this.leftButton = leftButton;
    this.messageImage = messageImage;
    this.subCaptionText = subCaptionText;
    this.rightButton = rightButton;
    this.contentLayout = contentLayout;
    this.footerText = footerText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ButtonBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ButtonBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, so when the flag is true, addView below does the
    // attaching and bind still gets the inflated root.
    View root = inflater.inflate(R.layout.card_child7, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ButtonBarBinding bind(View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.header;
      // The view under R.id.header must be a TextView in this layout, or the assignment throws
      // ClassCastException.
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.left_button;
      Button leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.message_image;
      ImageView messageImage = ViewBindings.findChildViewById(rootView, id);
      if (messageImage == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView subCaptionText = ViewBindings.findChildViewById(rootView, id);
      if (subCaptionText == null) {
        break missingId;
      }

      id = R.id.second_button;
      Button rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // The cast runs before the footer lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when footer_text is also missing.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new ButtonBarBinding((LinearLayout) rootView, captionText, leftButton, messageImage,
          subCaptionText, rightButton, contentLayout, footerText);
    }
    // Only reached by a break. id then names the first absent view; for example, left_button when
    // header was found but left_button was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
