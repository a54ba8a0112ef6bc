/*
 * Binds a FrameLayout root that holds a Button, five TextViews, three ProgressBars and two
 * LinearLayouts, eleven lookups in all. detailFrame is the root itself rather than a looked-up
 * child. Both inflate overloads reach bind, which checks the ids in a fixed order and throws a
 * NullPointerException naming the first one missing. The last four ids come from R.id constants
 * and the others are literal values; the lookup treats both the same way.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

public final class StatusPanelBinding {
  private final FrameLayout rootView;

  public final Button actionButton;

  public final TextView titleText;

  public final ProgressBar progressBar;

  public final ProgressBar secondProgressBar;

  public final TextView detailText;

  public final LinearLayout detailLayout;

  /**
   * Same FrameLayout that getRoot returns, assigned by casting the root rather than by a lookup.
   */
  public final FrameLayout detailFrame;

  public final TextView statusText;

  public final ProgressBar progressCircle;

  public final TextView progressLabel;

  public final LinearLayout progressLayout;

  public final TextView doNotCloseLabel;

  private StatusPanelBinding(FrameLayout rootView, Button actionButton, TextView titleText,
      ProgressBar progressBar, ProgressBar secondProgressBar, TextView detailText,
      LinearLayout detailLayout, FrameLayout detailFrame, TextView statusText,
      ProgressBar progressCircle, TextView progressLabel, LinearLayout progressLayout,
      TextView doNotCloseLabel) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.progressBar = progressBar;
    this.secondProgressBar = secondProgressBar;
    this.detailText = detailText;
    this.detailLayout = detailLayout;
    this.detailFrame = detailFrame;
    this.statusText = statusText;
    this.progressCircle = progressCircle;
    this.progressLabel = progressLabel;
    this.progressLayout = progressLayout;
    this.doNotCloseLabel = doNotCloseLabel;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static StatusPanelBinding inflate(LayoutInflater inflater) {
    // With a null parent, layout_ attributes on the root are ignored until the caller places the
    // view in a container.
    return inflate(inflater, null, false);
  }

  public static StatusPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params without attaching. attachToParent set to true needs a
    // non-null parent, because addView is called on it.
    View root = inflater.inflate(2131492893, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StatusPanelBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296509;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131296569;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296943;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131296944;
      ProgressBar secondProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (secondProgressBar == null) {
        break missingId;
      }

      id = 2131296945;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = 2131296946;
      LinearLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      // This cast sits between the detailLayout and statusText lookups. A root that is not a
      // FrameLayout throws a ClassCastException here, before the remaining lookups run.
      FrameLayout detailFrame = (FrameLayout) rootView;

      id = 2131297093;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Using an R.id constant instead of a literal does not change the lookup. id still carries
      // the value that the error message reports.
      id = R.id.status_panel_progress_circle;
      ProgressBar progressCircle = ViewBindings.findChildViewById(rootView, id);
      if (progressCircle == null) {
        break missingId;
      }

      id = R.id.status_panel_progress_label;
      TextView progressLabel = ViewBindings.findChildViewById(rootView, id);
      if (progressLabel == null) {
        break missingId;
      }

      id = R.id.status_panel_progress_layout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.status_panel_do_not_close_label;
      TextView doNotCloseLabel = ViewBindings.findChildViewById(rootView, id);
      if (doNotCloseLabel == null) {
        break missingId;
      }

      // The root is cast again here. The same cast above has already succeeded by this point, so
      // this one cannot fail.
      return new StatusPanelBinding((FrameLayout) rootView, actionButton, titleText, progressBar,
          secondProgressBar, detailText, detailLayout, detailFrame, statusText, progressCircle,
          progressLabel, progressLayout, doNotCloseLabel);
    }
    // For example, if every lookup through progressLabel succeeds but progressLayout's id is
    // absent, the message names that resource and doNotCloseLabel is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
