/*
 * Gives typed access to twelve children of the pulsing_card layout, whose root must be a CardView.
 * The children include a PulsatorLayout, nested frame and linear layouts, text views and images.
 * inflate builds the layout and hands it to bind, which resolves each child by id in field order.
 * bind either throws naming the first missing id or builds the binding through the private
 * constructor. getRoot returns the card itself, and the children are public final fields.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;
import co.strangewatch.utility.ion.view.PulsatorLayout;

public final class PulsingCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView dateText;

  /**
   * Resolved by id like the plain views, so the layout must contain a view of this exact class
   * under pulsator_layout.
   */
  @NonNull
  public final PulsatorLayout pulsatorLayout;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ImageView badgeImage;

  private PulsingCardBinding(@NonNull CardView rootView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView captionText, @NonNull ImageView iconImage,
      @NonNull TextView timeText, @NonNull TextView dateText, @NonNull PulsatorLayout pulsatorLayout,
      @NonNull ImageView avatarImage, @NonNull FrameLayout frameLayout,
      @NonNull LinearLayout linearLayout, @NonNull TextView footerText,
      @NonNull ImageView badgeImage) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.captionText = captionText;
    this.iconImage = iconImage;
    this.timeText = timeText;
    this.dateText = dateText;
    this.pulsatorLayout = pulsatorLayout;
    this.avatarImage = avatarImage;
    this.frameLayout = frameLayout;
    this.linearLayout = linearLayout;
    this.footerText = footerText;
    this.badgeImage = badgeImage;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PulsingCardBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break from this labelled block carries the id
    // that was not found to the error path.
    missingId: {
      id = R.id.pulse_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.pulse_title_text);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.pulse_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.pulse_subtitle_text);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.pulse_caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, R.id.pulse_caption_text);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.pulse_icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.pulse_icon_image);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.pulse_time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, R.id.pulse_time_text);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.pulse_date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, R.id.pulse_date_text);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.pulsator_layout;
      // The generic lookup casts to PulsatorLayout at this assignment, so a different class under
      // this id throws ClassCastException instead of the missing-view error.
      PulsatorLayout pulsatorLayout = ViewBindings.findChildViewById(rootView, R.id.pulsator_layout);
      if (pulsatorLayout == null) {
        break missingId;
      }

      id = R.id.pulse_avatar_image;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, R.id.pulse_avatar_image);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, R.id.frame_layout);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.linear_layout;
      // frameLayout and linearLayout are children found by id, not the root, so lookups here say
      // nothing about the root's own type.
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, R.id.linear_layout);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, R.id.footer_text);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.pulse_badge_image;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, R.id.pulse_badge_image);
      if (badgeImage == null) {
        break missingId;
      }

      // The CardView cast comes after all twelve lookups, so a root of another type fails here
      // only once every child has been found.
      return new PulsingCardBinding((CardView) rootView, titleText, subtitleText, captionText,
          iconImage, timeText, dateText, pulsatorLayout, avatarImage, frameLayout, linearLayout,
          footerText, badgeImage);
    }
    // Reached only by break. For example, with pulse_title_text absent, the first check breaks and
    // the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PulsingCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the new card rather than parent. parent
    // still supplies layout params and must be non-null when attachToParent is true, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.pulsing_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
