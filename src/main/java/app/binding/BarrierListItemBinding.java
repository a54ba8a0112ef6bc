/*
 * Gives typed access to the five child views of the barrier_list_item layout, whose root is a
 * ConstraintLayout. inflate builds the layout and hands its root to bind. bind looks up each child
 * by ID and either returns a fully filled instance or throws, naming the first ID it did not find.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class BarrierListItemBinding {
  private final ConstraintLayout rootView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final Barrier textBarrier;

  public final ImageView thumbnailImage;

  public final TextView durationText;

  private BarrierListItemBinding(ConstraintLayout rootView, TextView titleText,
      TextView subtitleText, Barrier textBarrier, ImageView thumbnailImage,
      TextView durationText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.textBarrier = textBarrier;
    this.thumbnailImage = thumbnailImage;
    this.durationText = durationText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BarrierListItemBinding bind(View rootView) {
    int id;
    // Each lookup sets id before searching, so breaking out of this labeled block leaves id
    // holding the missing view's ID. Lookups run in a fixed order, so only the first absent view
    // is reported.
    missingId: {
      id = R.id.message_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.first_placeholder;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.text_barrier;
      Barrier textBarrier = ViewBindings.findChildViewById(rootView, id);
      if (textBarrier == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.second_placeholder;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new BarrierListItemBinding((ConstraintLayout) rootView, titleText, subtitleText,
          textBarrier, thumbnailImage, durationText);
    }
    // getResourceName turns the numeric ID into its full resource name; if thumbnail_image were
    // absent, the message would carry the name of R.id.thumbnail_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static BarrierListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, which is
    // what bind needs, while parent still shapes its layout params. Passing true for
    // attachToParent therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.barrier_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
