/*
 * Binds the pulsing_progress layout, a LinearLayout holding an icon, a title, a circular progress
 * indicator, a PulsatorLayout, a message and a retry button. inflate passes a null parent to
 * inflateWithParent, which inflates the layout and passes its root to bind. bind requires all six
 * children and throws, naming the first missing ID.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.strangewatch.utility.ion.view.PulsatorLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBindings;

public final class PulsingProgressBinding {
  public final ImageView iconImage;

  public final CircularProgressIndicator loadingIndicator;

  public final PulsatorLayout pulseLayout;

  public final Button retryButton;

  public final TextView messageText;

  public final TextView titleText;

  private final LinearLayout rootView;

  private PulsingProgressBinding(
      LinearLayout rootView,
      ImageView iconImage,
      TextView titleText,
      CircularProgressIndicator loadingIndicator,
      PulsatorLayout pulseLayout,
      TextView messageText,
      Button retryButton
  ) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.loadingIndicator = loadingIndicator;
    this.pulseLayout = pulseLayout;
    this.messageText = messageText;
    this.retryButton = retryButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PulsingProgressBinding bind(View rootView) {
    int id;
    // Breaking out of this labeled block jumps past the constructor with id left at the ID whose
    // lookup returned null.
    missingId: {
      id = R.id.pulse_icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      // findChildViewById takes its result type from the variable, so a view with this ID but of
      // another type throws ClassCastException rather than returning null.
      CircularProgressIndicator loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.pulse_layout;
      PulsatorLayout pulseLayout = ViewBindings.findChildViewById(rootView, id);
      if (pulseLayout == null) {
        break missingId;
      }

      id = R.id.progress_message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the layout root is a LinearLayout.
      return new PulsingProgressBinding((LinearLayout) rootView, iconImage, titleText,
          loadingIndicator, pulseLayout, messageText, retryButton);
    }
    // Only one ID is reported: if both pulse_layout and retry_button are absent, id stops at
    // R.id.pulse_layout because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static PulsingProgressBinding inflate(LayoutInflater inflater) {
    // A null parent is accepted only because attachToParent is false here.
    return inflateWithParent(inflater, null, false);
  }

  public static PulsingProgressBinding inflateWithParent(
      LayoutInflater inflater,
      ViewGroup parent,
      boolean attachToParent
  ) {
      // inflate returns the layout root because attachToRoot is false; the manual addView then
      // needs a non-null parent.
      final View root = inflater.inflate(R.layout.pulsing_progress, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
  }
}
