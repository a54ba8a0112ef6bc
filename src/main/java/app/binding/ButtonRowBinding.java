/*
 * Gives typed access to the child views of the button_row layout, whose root must be a
 * LinearLayout. Both inflate overloads inflate that layout and pass the result to bind. bind looks
 * up each required child by id, casts it to its field type and builds the binding through the
 * private constructor. If a child is absent, it throws and names the first missing id.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

public final class ButtonRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final Button secondaryButton;

  /**
   * Holds the root view itself, cast in bind, so it is the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final TextView footerText;

  private ButtonRowBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull Button primaryButton, @NonNull ImageView iconImage, @NonNull TextView subtitleText,
      @NonNull Button secondaryButton, @NonNull LinearLayout containerLayout,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.primaryButton = primaryButton;
    this.iconImage = iconImage;
    this.subtitleText = subtitleText;
    this.secondaryButton = secondaryButton;
    this.containerLayout = containerLayout;
    this.footerText = footerText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonRowBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break out of this labelled block leaves it holding the
    // id that failed. Lookups run top to bottom, so only the first absent view is reported.
    missingId: {
      id = R.id.row_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.row_title_text);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.primary_button;
      Button primaryButton = ViewBindings.findChildViewById(rootView, R.id.primary_button);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.row_icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.row_icon_image);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.row_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.row_subtitle_text);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, R.id.secondary_button);
      if (secondaryButton == null) {
        break missingId;
      }

      // This cast runs before the footer lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when every child is present.
      LinearLayout containerLayout = (LinearLayout) rootView;

      id = R.id.secondary_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, R.id.secondary_text);
      if (footerText == null) {
        break missingId;
      }

      return new ButtonRowBinding((LinearLayout) rootView, titleText, primaryButton, iconImage,
          subtitleText, secondaryButton, containerLayout, footerText);
    }
    // Reached only through break; getResourceName turns the numeric id into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only supplies layout params and the returned
    // view is the inflated root rather than parent. parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.button_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
