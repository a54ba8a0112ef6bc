/*
 * Binds a view tree the caller already holds: a FrameLayout root with a ProgressBar and a Button.
 * No inflate method or root getter is declared, so the root is reached through rewardAdLayout.
 * bind throws a NullPointerException naming the first absent id.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBindings;

public final class ProgressButtonBinding {
  private final FrameLayout rootView;

  /**
   * Refers to the root FrameLayout itself, not to a child found by lookup.
   */
  public final FrameLayout rewardAdLayout;

  public final ProgressBar rewardAdProgressCircle;

  public final Button actionButton;

  private ProgressButtonBinding(FrameLayout rootView, FrameLayout rewardAdLayout,
      ProgressBar rewardAdProgressCircle, Button actionButton) {
    this.rootView = rootView;
    this.rewardAdLayout = rewardAdLayout;
    this.rewardAdProgressCircle = rewardAdProgressCircle;
    this.actionButton = actionButton;
  }

  public static ProgressButtonBinding bind(View rootView) {
    // The cast happens before any lookup, so a root that is not a FrameLayout throws a
    // ClassCastException ahead of any missing-view error.
    FrameLayout rewardAdLayout = (FrameLayout) rootView;

    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296985;
      ProgressBar rewardAdProgressCircle = ViewBindings.findChildViewById(rootView, id);
      if (rewardAdProgressCircle == null) {
        break missingId;
      }

      // Reached only when the ProgressBar was found, so a tree missing both views reports the
      // ProgressBar's id.
      id = 2131297244;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The root is passed twice, so rootView and rewardAdLayout are the same FrameLayout.
      return new ProgressButtonBinding(rewardAdLayout, rewardAdLayout, rewardAdProgressCircle, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
