/*
 * Binds a CardView root that holds a title TextView, two ImageViews and a FrameLayout. Only the
 * three-argument inflate exists, so callers always state a parent and whether to attach. bind
 * checks the four ids in order and throws a NullPointerException naming the first absent one. The
 * ids match CardThumbBinding's, but a different layout is inflated.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

public final class CardImageBinding {
  private final CardView rootView;

  public final TextView titleText;

  public final ImageView iconView;

  public final ImageView imageView;

  public final FrameLayout frameLayout;

  private CardImageBinding(CardView rootView, TextView titleText, ImageView iconView,
      ImageView imageView, FrameLayout frameLayout) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.iconView = iconView;
    this.imageView = imageView;
    this.frameLayout = frameLayout;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static CardImageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only. attachToParent set to true needs a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(2131493009, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CardImageBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296309;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296736;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131296992;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131297001;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The CardView cast runs after every lookup, so a root of the wrong type fails with a
      // ClassCastException only when all four children exist.
      return new CardImageBinding((CardView) rootView, titleText, iconView, imageView, frameLayout);
    }
    // For example, if titleText and iconView are found but imageView's id is absent, id still
    // holds that third value and the message names its resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
