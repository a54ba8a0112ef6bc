/*
 * Binds a ConstraintLayout root that holds a title TextView, an ImageView, a Guideline and a
 * subtitle TextView. The three-argument inflate builds the view and passes it to bind. bind looks
 * up the four ids in a fixed order and throws a NullPointerException naming the first one it
 * cannot find.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

public final class ConstraintContentBinding {
  private final ConstraintLayout rootView;

  public final TextView titleText;

  public final ImageView iconView;

  /**
   * The Guideline is looked up like any other child, so a layout without it fails in bind even
   * though a Guideline draws nothing on screen.
   */
  public final Guideline guideline;

  public final TextView subtitleText;

  private ConstraintContentBinding(ConstraintLayout rootView, TextView titleText, ImageView iconView,
      Guideline guideline, TextView subtitleText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.iconView = iconView;
    this.guideline = guideline;
    this.subtitleText = subtitleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ConstraintContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by hand, so attachToParent
    // set to true needs a non-null parent.
    View root = inflater.inflate(2131492998, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConstraintContentBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296538;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296705;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131296920;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = 2131297175;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes after all lookups, so a wrong root type shows up as a
      // ClassCastException only when every child exists.
      return new ConstraintContentBinding((ConstraintLayout) rootView, titleText, iconView,
          guideline, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
