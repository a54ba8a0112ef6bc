/*
 * Holds typed references to the views of the button_row3 layout. inflate builds the layout and
 * hands its root to bind, which looks up each required child in a fixed order. bind builds the
 * binding only when every lookup succeeds; otherwise it throws with the name of the first id it
 * could not find. The root and bodyLayout are the same LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belverel.sw.ion.R;

public final class ButtonRowBinding3 {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView captionText;

  private ButtonRowBinding3(@NonNull LinearLayout rootLayout, @NonNull Button positiveButton,
      @NonNull Button negativeButton, @NonNull ImageView iconImage, @NonNull TextView titleText,
      @NonNull TextView messageText, @NonNull LinearLayout bodyLayout, @NonNull TextView footerText,
      @NonNull TextView captionText) {
    this.rootLayout = rootLayout;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.messageText = messageText;
    this.bodyLayout = bodyLayout;
    this.footerText = footerText;
    this.captionText = captionText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ButtonRowBinding3 inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached; the caller adds getRoot() to a parent when needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonRowBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root rather than parent, which is the view
    // bind needs. parent must be non-null when attachToParent is true, because addView is then
    // called on it.
    View root = inflater.inflate(R.layout.button_row3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonRowBinding3 bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds the id that failed. With
    // positive_button and negative_button present but icon_image absent, the thrown message names
    // icon_image.
    missingId: {
      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.negative_button;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.row_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // A cast, not a lookup: a root that is not a LinearLayout throws ClassCastException here
      // instead of the missing-view exception.
      LinearLayout bodyLayout = (LinearLayout) rootView;

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.row_caption;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      return new ButtonRowBinding3((LinearLayout) rootView, positiveButton, negativeButton,
          iconImage, titleText, messageText, bodyLayout, footerText, captionText);
    }
    // Reached only through a break, so id is always a required id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
