/*
 * Binds four views of the stats layout: the empty image, the empty title and message, and the
 * progress circle. bind requires all four ids in the order empty_image, empty_title,
 * empty_message, progress_circle and throws naming the first one missing. The inflate overloads
 * only create the tree before calling bind.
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

import androidx.viewbinding.ViewBindings;

/**
 * Views of stats, the chart legend with its empty and loading states.
 */
public final class StatsBinding {
  /**
   * Views of the layout other than these four can only be reached by searching from getRoot.
   */
  private final LinearLayout rootView;

  public final ImageView emptyImage;

  public final TextView emptyTitle;

  public final TextView emptyMessage;

  public final ProgressBar progressCircle;

  private StatsBinding(LinearLayout rootView, ImageView emptyImage, TextView emptyTitle, TextView emptyMessage, ProgressBar progressCircle) {
    this.rootView = rootView;
    this.emptyImage = emptyImage;
    this.emptyTitle = emptyTitle;
    this.emptyMessage = emptyMessage;
    this.progressCircle = progressCircle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static StatsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static StatsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root correct layout params, and it
    // stays detached unless attachToParent asks otherwise.
    View root = inflater.inflate(R.layout.stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StatsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.empty_image;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.empty_message;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.progress_circle;
      ProgressBar progressCircle = ViewBindings.findChildViewById(rootView, id);
      if (progressCircle == null) {
        break missingId;
      }

      // The LinearLayout cast comes after the four lookups, so a wrong root type shows up as
      // ClassCastException, not as a missing-id error.
      return new StatsBinding((LinearLayout) rootView, emptyImage, emptyTitle, emptyMessage, progressCircle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
