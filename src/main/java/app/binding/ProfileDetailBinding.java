/*
 * Gives typed access to the same sixteen children as ProfileCardBinding, looked up by the same
 * ids, types and order, over a root that must be a FrameLayout. bind is the only factory: it
 * resolves each child by id, stops at the first one absent and throws naming it. Otherwise it
 * passes all of them to the private constructor. Only the children are public; the root stays in a
 * private field.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

public final class ProfileDetailBinding {
  /**
   * Set from the view passed to bind, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageFilterView photoImage;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final View dividerView;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final Guideline endGuideline;

  /**
   * Parameters arrive in the same order that bind resolves them; only bind calls this.
   */
  private ProfileDetailBinding(@NonNull FrameLayout rootView, @NonNull ImageView avatarImage,
      @NonNull TextView nameText, @NonNull ImageFilterView photoImage,
      @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull TextView captionText, @NonNull View dividerView, @NonNull Guideline startGuideline,
      @NonNull TextView timeText, @NonNull TextView dateText, @NonNull TextView statusText,
      @NonNull ImageView badgeImage, @NonNull TextView valueText, @NonNull TextView labelText,
      @NonNull Guideline endGuideline) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.nameText = nameText;
    this.photoImage = photoImage;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.captionText = captionText;
    this.dividerView = dividerView;
    this.startGuideline = startGuideline;
    this.timeText = timeText;
    this.dateText = dateText;
    this.statusText = statusText;
    this.badgeImage = badgeImage;
    this.valueText = valueText;
    this.labelText = labelText;
    this.endGuideline = endGuideline;
  }

  @NonNull
  public static ProfileDetailBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the error path, with id holding
    // the resource it was searching for.
    missingId: {
      id = R.id.avatar_image;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, R.id.avatar_image);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, R.id.name_text);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.photo_image;
      // The type is taken from this declaration because the lookup is generic. A different view
      // class under this id fails with ClassCastException rather than the missing-view error.
      ImageFilterView photoImage = ViewBindings.findChildViewById(rootView, R.id.photo_image);
      if (photoImage == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.icon_image);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.subtitle_text);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, R.id.caption_text);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.divider_view;
      // Typed as View, so this lookup succeeds for any view class carrying the id.
      View dividerView = ViewBindings.findChildViewById(rootView, R.id.divider_view);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.start_guideline;
      // Both guidelines are mandatory here: removing either id from the layout makes bind throw.
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, R.id.start_guideline);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, R.id.time_text);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, R.id.date_text);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, R.id.status_text);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.badge_image;
      // If both badge_image and value_text are absent, this check breaks first and only
      // badge_image appears in the message.
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, R.id.badge_image);
      if (badgeImage == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, R.id.value_text);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, R.id.label_text);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.end_guideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, R.id.end_guideline);
      if (endGuideline == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all sixteen lookups succeed, so a wrong root type
      // surfaces here as ClassCastException.
      return new ProfileDetailBinding((FrameLayout) rootView, avatarImage, nameText, photoImage,
          iconImage, titleText, subtitleText, captionText, dividerView, startGuideline, timeText,
          dateText, statusText, badgeImage, valueText, labelText, endGuideline);
    }
    // Reached only through break; the resource name of the failed id is appended to a fixed prefix
    // and thrown as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
