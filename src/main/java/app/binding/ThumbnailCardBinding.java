/*
 * Gives typed access to the children of the thumbnail_card layout, whose root must be a CardView.
 * inflate builds the layout and passes it to bind. bind resolves five children by id, exposes the
 * root a second time as cardView, and throws naming the first id missing.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import androidx.viewbinding.ViewBindings;

public final class ThumbnailCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout containerLayout;

  /**
   * The same object as the root view: bind casts rootView into this field, so it equals getRoot().
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageFilterView photoImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private ThumbnailCardBinding(@NonNull CardView rootView, @NonNull FrameLayout containerLayout,
      @NonNull CardView cardView, @NonNull ImageView imageView, @NonNull ImageFilterView photoImage,
      @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.cardView = cardView;
    this.imageView = imageView;
    this.photoImage = photoImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbnailCardBinding bind(@NonNull View rootView) {
    int id;
    // id holds the resource being searched at each step, so breaking out of this block on a null
    // result carries that id to the error message.
    missingId: {
      id = R.id.container_layout;
      FrameLayout containerLayout = ViewBindings.findChildViewById(rootView, R.id.container_layout);
      if (containerLayout == null) {
        break missingId;
      }

      // Cast right after the first lookup, so a non-CardView root with container_layout present
      // throws ClassCastException before the remaining children are checked.
      CardView cardView = (CardView) rootView;

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.image_view);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.thumbnail_photo_image;
      ImageFilterView photoImage =
          ViewBindings.findChildViewById(rootView, R.id.thumbnail_photo_image);
      if (photoImage == null) {
        break missingId;
      }

      id = R.id.thumbnail_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.thumbnail_title_text);
      if (titleText == null) {
        break missingId;
      }

      // subtitleText is filled from the view with id secondary_text.
      id = R.id.secondary_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.secondary_text);
      if (subtitleText == null) {
        break missingId;
      }

      return new ThumbnailCardBinding((CardView) rootView, containerLayout, cardView, imageView,
          photoImage, titleText, subtitleText);
    }
    // Reached only by break; the numeric id becomes its resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ThumbnailCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the new card. Attaching is done below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.thumbnail_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
