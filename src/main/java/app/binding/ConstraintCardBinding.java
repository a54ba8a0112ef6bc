/*
 * Gives typed access to the twelve views of R.layout.constraint_card, whose root must be a
 * ConstraintLayout. There is only the three-argument inflate, so callers always pass a parent,
 * which may be null, and whether to attach. inflate then hands the root to bind. bind looks up
 * each id in a fixed order and throws on the first one that is missing, so the holder is built
 * only when all twelve are found.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class ConstraintCardBinding {
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout helper view; it is found by id like the other children and is required, so
   * a layout without R.id.barrier makes bind throw.
   */
  public final Barrier barrier;

  /**
   * Read from R.id.thumb_image.
   */
  public final ImageView iconImage;

  public final CardView cardView;

  public final TextView titleText;

  public final TextView subtitleText;

  /**
   * Read from R.id.left_layout; bottomLayout below is read from R.id.bottom_layout.
   */
  public final LinearLayout leftLayout;

  public final ProgressBar progressBar;

  public final ImageView statusImage;

  public final LinearLayout bottomLayout;

  public final TextView valueText;

  public final TextView labelText;

  public final TextView detailText;

  private ConstraintCardBinding(ConstraintLayout rootView, Barrier barrier, ImageView iconImage,
      CardView cardView, TextView titleText, TextView subtitleText, LinearLayout leftLayout,
      ProgressBar progressBar, ImageView statusImage, LinearLayout bottomLayout,
      TextView valueText, TextView labelText, TextView detailText) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.iconImage = iconImage;
    this.cardView = cardView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.leftLayout = leftLayout;
    this.progressBar = progressBar;
    this.statusImage = statusImage;
    this.bottomLayout = bottomLayout;
    this.valueText = valueText;
    this.labelText = labelText;
    this.detailText = detailText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ConstraintCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached, then added by addView only when requested, so the returned holder
    // always wraps the card's own root.
    View root = inflater.inflate(R.layout.constraint_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConstraintCardBinding bind(View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.barrier;
      // Lookups skip the root itself and search its descendants, so every id here must belong to a
      // view inside the ConstraintLayout.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.thumb_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.card_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.card_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.left_layout;
      LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }

      // Read from R.id.card_progress and must be a ProgressBar, or the assignment throws
      // ClassCastException.
      id = R.id.card_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.status_image;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.detail_text;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      // The root is cast only here, after all twelve lookups pass. A root of another type
      // therefore throws ClassCastException rather than the missing-view error.
      return new ConstraintCardBinding((ConstraintLayout) rootView, barrier, iconImage, cardView,
          titleText, subtitleText, leftLayout, progressBar, statusImage, bottomLayout, valueText,
          labelText, detailText);
    }
    // id holds the first absent id; for example, R.id.card_view when barrier and thumb_image were
    // found but card_view was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
