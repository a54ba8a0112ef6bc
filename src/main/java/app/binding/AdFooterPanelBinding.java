/*
 * Binds the ad_footer_panel layout, a LinearLayout holding eight cards. Unlike the other bindings,
 * the constructor itself looks up all thirty-two views through find, which throws at the first
 * missing one. bind only checks the root for null and casts it.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

/**
 * Views of ad_footer_panel.
 */
public final class AdFooterPanelBinding {
  private final LinearLayout rootView;

  /**
   * Each field is non-null once construction succeeds.
   */
  public final CardView vibrateCard;
  public final CardView launchAppCard;
  public final CardView restartCard;
  public final CardView troubleshootingCard;
  public final CardView requestUpdateCard;
  public final CardView zalvoNorCard;
  public final CardView aiHealthCheckCard;
  public final CardView detailsCard;
  public final TextView infoButton;
  public final TextView headerLabel;
  public final TextView subtitleLabel;
  public final TextView requestUpdateButton;
  public final TextView shareButton;
  public final TextView restartButton;
  public final TextView copyButton;
  public final TextView settingsButton;
  public final TextView favoriteButton;
  public final TextView troubleshootingButton;
  /**
   * Only these ConstraintLayout containers are bound, not the views inside them.
   */
  public final ConstraintLayout zalvoNorAction;
  public final ConstraintLayout aiHealthCheckAction;
  public final TextView manufacturerLabel;
  public final TextView modelLabel;
  public final TextView manufacturerValue;
  public final TextView technologyLabel;
  public final TextView modelValue;
  public final TextView capacityLabel;
  public final TextView technologyValue;
  public final TextView batteryLabel;
  public final TextView capacityValue;
  public final TextView batteryValue;
  public final ImageView deviceIconView;
  public final ImageView batteryIconView;

  /**
   * Looks views up in field order. The first missing one throws, so a half-filled binding is never
   * returned.
   */
  private AdFooterPanelBinding(LinearLayout rootView) {
    this.rootView = rootView;
    vibrateCard = find(rootView, R.id.vibrateCard);
    launchAppCard = find(rootView, R.id.launchAppCard);
    restartCard = find(rootView, R.id.restartCard);
    troubleshootingCard = find(rootView, R.id.troubleshootingCard);
    requestUpdateCard = find(rootView, R.id.requestUpdateCard);
    zalvoNorCard = find(rootView, R.id.zalvoNorCard);
    aiHealthCheckCard = find(rootView, R.id.aiHealthCheckCard);
    detailsCard = find(rootView, R.id.detailsCard);
    infoButton = find(rootView, R.id.infoButton);
    headerLabel = find(rootView, R.id.headerLabel);
    subtitleLabel = find(rootView, R.id.subtitleLabel);
    requestUpdateButton = find(rootView, R.id.requestUpdateButton);
    shareButton = find(rootView, R.id.shareButton);
    restartButton = find(rootView, R.id.restartButton);
    copyButton = find(rootView, R.id.copyButton);
    settingsButton = find(rootView, R.id.settingsButton);
    favoriteButton = find(rootView, R.id.favoriteButton);
    troubleshootingButton = find(rootView, R.id.troubleshootingButton);
    zalvoNorAction = find(rootView, R.id.zalvoNorAction);
    aiHealthCheckAction = find(rootView, R.id.aiHealthCheckAction);
    manufacturerLabel = find(rootView, R.id.manufacturerLabel);
    modelLabel = find(rootView, R.id.modelLabel);
    manufacturerValue = find(rootView, R.id.manufacturerValue);
    technologyLabel = find(rootView, R.id.technologyLabel);
    modelValue = find(rootView, R.id.modelValue);
    capacityLabel = find(rootView, R.id.capacityLabel);
    technologyValue = find(rootView, R.id.technologyValue);
    batteryLabel = find(rootView, R.id.batteryLabel);
    capacityValue = find(rootView, R.id.capacityValue);
    batteryValue = find(rootView, R.id.batteryValue);
    deviceIconView = find(rootView, R.id.deviceIconView);
    batteryIconView = find(rootView, R.id.batteryIconView);
  }

  /**
   * T is inferred from the field being assigned. A view of another type therefore fails with
   * ClassCastException at that assignment, while a missing view fails here.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // The message carries the full resource name, such as package:id/vibrateCard.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent leaves the root's layout attributes unresolved.
   */
  public static AdFooterPanelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdFooterPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets the panel root; the parent receives it afterwards
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.ad_footer_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdFooterPanelBinding bind(View rootView) {
    // Only the root is checked here; the constructor's child lookups report their own missing ids.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException for a root other than a LinearLayout.
    return new AdFooterPanelBinding((LinearLayout) rootView);
  }
}
