/*
 * Gives typed access to sixteen children of a layout whose root must be a FrameLayout. bind
 * resolves them by id in field order, breaks out at the first one absent and throws an error
 * naming it; otherwise it passes them all to the private constructor. Compared with
 * ProfileCardBinding, it uses info_icon_image and info_title_text for the icon and title, adds
 * footerText and drops badgeImage. Several fields are filled from ids whose names differ from the
 * field names.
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

public final class ProfileInfoBinding {
  /**
   * Holds the view given to bind, cast to FrameLayout; no method in this class returns it.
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
  public final TextView footerText;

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
  public final TextView valueText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final Guideline endGuideline;

  private ProfileInfoBinding(@NonNull FrameLayout rootView, @NonNull ImageView avatarImage,
      @NonNull TextView nameText, @NonNull ImageFilterView photoImage,
      @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull TextView captionText, @NonNull TextView footerText, @NonNull View dividerView,
      @NonNull Guideline startGuideline, @NonNull TextView timeText, @NonNull TextView dateText,
      @NonNull TextView statusText, @NonNull TextView valueText, @NonNull TextView labelText,
      @NonNull Guideline endGuideline) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.nameText = nameText;
    this.photoImage = photoImage;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.captionText = captionText;
    this.footerText = footerText;
    this.dividerView = dividerView;
    this.startGuideline = startGuideline;
    this.timeText = timeText;
    this.dateText = dateText;
    this.statusText = statusText;
    this.valueText = valueText;
    this.labelText = labelText;
    this.endGuideline = endGuideline;
  }

  @NonNull
  public static ProfileInfoBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the resource being searched, so a null result that breaks
    // out of this block leaves the failing id for the message.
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
      // Because the lookup is generic, a view under this id that is not an ImageFilterView throws
      // ClassCastException rather than being reported as missing.
      ImageFilterView photoImage = ViewBindings.findChildViewById(rootView, R.id.photo_image);
      if (photoImage == null) {
        break missingId;
      }

      id = R.id.info_icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.info_icon_image);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.info_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.info_title_text);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      // subtitleText is filled from the view with id title_text.
      TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.title_text);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      // captionText is filled from the view with id subtitle_text.
      TextView captionText = ViewBindings.findChildViewById(rootView, R.id.subtitle_text);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.caption_text;
      // footerText is filled from the view with id caption_text.
      TextView footerText = ViewBindings.findChildViewById(rootView, R.id.caption_text);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.divider_view;
      // Typed as plain View, so any view class carrying this id satisfies the lookup.
      View dividerView = ViewBindings.findChildViewById(rootView, R.id.divider_view);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.start_guideline;
      // Guidelines are required like every other child; a layout without this id makes bind throw.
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

      // The root is cast only after all lookups pass, so a non-FrameLayout root with complete
      // children fails here with ClassCastException.
      return new ProfileInfoBinding((FrameLayout) rootView, avatarImage, nameText, photoImage,
          iconImage, titleText, subtitleText, captionText, footerText, dividerView, startGuideline,
          timeText, dateText, statusText, valueText, labelText, endGuideline);
    }
    // Reached only by break. For example, if info_icon_image is absent, the fourth check breaks
    // with id set to it and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
