/*
 * Holds the LinearLayout root of R.layout.card_child8 with a caption text, a progress bar and a
 * footer text found inside it. inflate attaches the root to a parent only on request and passes it
 * to bind. bind checks the three ids in order and throws on the first one that is absent.
 * contentLayout is the root itself.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

public final class ProgressRowBinding {
  private final LinearLayout rootView;

  /**
   * Read from R.id.message_text.
   */
  public final TextView captionText;

  public final ProgressBar progressBar;

  /**
   * Refers to the same object as rootView.
   */
  public final LinearLayout contentLayout;

  public final TextView footerText;

  private ProgressRowBinding(LinearLayout rootView, TextView captionText,
      ProgressBar progressBar, LinearLayout contentLayout, TextView footerText) {
    this.rootView = rootView;
    this.captionText = captionText;
    this.progressBar = progressBar;
    this.contentLayout = contentLayout;
    this.footerText = footerText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProgressRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProgressRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so bind gets the inflated root even when addView attaches it below.
    View root = inflater.inflate(R.layout.card_child8, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressRowBinding bind(View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.message_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast runs before the footer lookup, so a root of another type throws
      // ClassCastException even if footer_text is missing.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new ProgressRowBinding((LinearLayout) rootView, captionText, progressBar,
          contentLayout, footerText);
    }
    // id is the failed lookup; for example, R.id.progress_bar when message_text was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
