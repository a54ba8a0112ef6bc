/*
 * Wraps the FrameLayout root of R.layout.frame_text and one TextView taken from R.id.footer_text.
 * inflate inflates the layout unattached and adds it to the parent on request. bind finds the
 * text, throws naming footer_text when it is absent, and then casts the root.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

public final class FrameTextBinding {
  private final FrameLayout rootView;

  /**
   * Read from R.id.footer_text, not from an id named after this field.
   */
  public final TextView captionText;

  private FrameTextBinding(FrameLayout rootView, TextView captionText) {
    this.rootView = rootView;
    this.captionText = captionText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FrameTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false; addView attaches only on request and needs a non-null parent then.
    View root = inflater.inflate(R.layout.frame_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FrameTextBinding bind(View rootView) {
    // The id is kept so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.footer_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after the text was found.
      return new FrameTextBinding((FrameLayout) rootView, captionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
