/*
 * Binds the shimmer_placeholder layout, whose root is a ShimmerFrameLayout holding a message text
 * and two placeholder views. inflate builds the layout without attaching it and gives the root to
 * bind. bind requires all three children by ID and throws, naming the first missing one.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

import androidx.viewbinding.ViewBindings;

public final class ShimmerPlaceholderBinding {
  public final TextView messageText;

  public final View firstPlaceholder;

  public final View secondPlaceholder;

  private final ShimmerFrameLayout rootView;

  private ShimmerPlaceholderBinding(
      ShimmerFrameLayout rootView,
      TextView messageText,
      View firstPlaceholder,
      View secondPlaceholder
  ) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.firstPlaceholder = firstPlaceholder;
    this.secondPlaceholder = secondPlaceholder;
  }

  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  public static ShimmerPlaceholderBinding bind(View rootView) {
    int id;
    // A break from this block carries id, set just before the failed lookup, to the error path.
    missingId: {
      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.first_placeholder;
      View firstPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (firstPlaceholder == null) {
        break missingId;
      }

      id = R.id.second_placeholder;
      View secondPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (secondPlaceholder == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ShimmerFrameLayout; anything else throws
      // ClassCastException.
      return new ShimmerPlaceholderBinding((ShimmerFrameLayout) rootView, messageText,
          firstPlaceholder, secondPlaceholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ShimmerPlaceholderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root. Adding it by hand requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.shimmer_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
