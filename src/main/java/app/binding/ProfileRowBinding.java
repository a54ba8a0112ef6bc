/*
 * Gives typed access to the LinearLayout root of R.layout.card_child3 and nine views inside it.
 * Both inflate overloads lead to bind, which resolves each id in order and throws on the first
 * required one that is missing. Only the divider is optional. The divider lookup does not set id,
 * so a later failure is still reported under its own id.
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

public final class ProfileRowBinding {
  private final LinearLayout rootView;

  public final TextView captionText;

  public final TextView noteText;

  public final ImageView messageImage;

  public final TextView messageText;

  /**
   * Refers to the same LinearLayout as rootView.
   */
  public final LinearLayout contentLayout;

  public final Button primaryButton;

  /**
   * Null when the layout has no R.id.divider, so callers must check it before use.
   */
  public final View divider;

  public final Button secondaryButton;

  /**
   * Read from R.id.info_text.
   */
  public final TextView valueText;

  public final TextView footerText;

  private ProfileRowBinding(LinearLayout rootView, TextView captionText, TextView noteText,
      ImageView messageImage, TextView messageText, LinearLayout contentLayout,
      Button primaryButton, View divider, Button secondaryButton, TextView valueText,
      TextView footerText) {
    this.rootView = rootView;
    this.captionText = captionText;
    this.noteText = noteText;
    this.messageImage = messageImage;
    this.messageText = messageText;
    this.contentLayout = contentLayout;
    this.primaryButton = primaryButton;
    this.divider = divider;
    this.secondaryButton = secondaryButton;
    this.valueText = valueText;
    this.footerText = footerText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so no parent layout params apply and the root stays detached.
   */
  public static ProfileRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProfileRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; addView attaches it only when asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.card_child3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProfileRowBinding bind(View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.message_image;
      ImageView messageImage = ViewBindings.findChildViewById(rootView, id);
      if (messageImage == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The cast runs before primary_button is looked up, so a non-LinearLayout root throws
      // ClassCastException before any later id is checked.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.primary_button;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      // The divider is optional, so a missing one is not reported.
      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);

      id = R.id.secondary_button;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new ProfileRowBinding((LinearLayout) rootView, captionText, noteText, messageImage,
          messageText, contentLayout, primaryButton, divider, secondaryButton, valueText,
          footerText);
    }
    // id holds the last required lookup that failed; for example, R.id.secondary_button when the
    // divider is absent and secondary_button is also absent, since the divider never sets id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
