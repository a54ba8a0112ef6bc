/*
 * Holds typed references to the views of the include_panel layout so callers reach them without
 * repeated lookups. Instances come only from bind, which the inflate overloads call after
 * inflating the layout, and the private constructor just stores what bind found. bind looks up
 * each required id in a fixed order and wraps the widget_preview_layout subtree in a nested
 * DeviceStatusBinding. It stops at the first id it cannot find and throws with that id's resource
 * name, so a partly matching layout never yields a binding.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.AdView;

import androidx.viewbinding.ViewBindings;

/**
 * Views of include_panel: a plan row, the remove-ads texts and buttons, a list and the widget preview.
 */
public final class IncludePanelBinding {
  /**
   * The top view of the inflated layout. It is private and handed out through getRoot, while the
   * public fields are views found beneath it.
   */
  private final LinearLayout rootView;

  public final LinearLayout container;

  public final CardView card;

  public final TextView title;

  public final TextView price;

  public final TextView discount;

  public final TextView limitedOfferLabel;

  public final TextView mainTextTv;

  public final TextView secondaryTextTv;

  public final TextView learnMoreAboutPricingLabel;

  public final Button removeAdsOnlyButton;

  public final Button subscriptionAlternativesButton;

  public final RecyclerView recyclerView;

  /**
   * This is not a view but the binding of the included widget preview, built from the view with id
   * widget_preview_layout.
   */
  public final DeviceStatusBinding widgetPreviewLayout;

  public final AdView adView;

  private IncludePanelBinding(LinearLayout rootView, LinearLayout container, CardView card, TextView title, TextView price, TextView discount, TextView limitedOfferLabel, TextView mainTextTv, TextView secondaryTextTv, TextView learnMoreAboutPricingLabel, Button removeAdsOnlyButton, Button subscriptionAlternativesButton, RecyclerView recyclerView, DeviceStatusBinding widgetPreviewLayout, AdView adView) {
    this.rootView = rootView;
    this.container = container;
    this.card = card;
    this.title = title;
    this.price = price;
    this.discount = discount;
    this.limitedOfferLabel = limitedOfferLabel;
    this.mainTextTv = mainTextTv;
    this.secondaryTextTv = secondaryTextTv;
    this.learnMoreAboutPricingLabel = learnMoreAboutPricingLabel;
    this.removeAdsOnlyButton = removeAdsOnlyButton;
    this.subscriptionAlternativesButton = subscriptionAlternativesButton;
    this.recyclerView = recyclerView;
    this.widgetPreviewLayout = widgetPreviewLayout;
    this.adView = adView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IncludePanelBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  public static IncludePanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes resolve against it. Attaching
    // stays false here and is done by hand below, so bind always receives the layout root rather
    // than the parent.
    View root = inflater.inflate(R.layout.include_panel, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static IncludePanelBinding bind(View rootView) {
    int id;
    // The labelled block lets every failed lookup jump to the same error path with break, and id
    // keeps the last id tried so the message names the missing view.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.discount;
      TextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.limited_offer_label;
      TextView limitedOfferLabel = ViewBindings.findChildViewById(rootView, id);
      if (limitedOfferLabel == null) {
        break missingId;
      }

      id = R.id.main_text_tv;
      TextView mainTextTv = ViewBindings.findChildViewById(rootView, id);
      if (mainTextTv == null) {
        break missingId;
      }

      id = R.id.secondary_text_tv;
      TextView secondaryTextTv = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextTv == null) {
        break missingId;
      }

      id = R.id.learn_more_about_pricing_label;
      TextView learnMoreAboutPricingLabel = ViewBindings.findChildViewById(rootView, id);
      if (learnMoreAboutPricingLabel == null) {
        break missingId;
      }

      id = R.id.remove_ads_only_button;
      Button removeAdsOnlyButton = ViewBindings.findChildViewById(rootView, id);
      if (removeAdsOnlyButton == null) {
        break missingId;
      }

      id = R.id.subscription_alternatives_button;
      Button subscriptionAlternativesButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionAlternativesButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.widget_preview_layout;
      View widgetPreviewLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (widgetPreviewLayoutView == null) {
        break missingId;
      }
      // The nested binding is created as soon as its root is found, before ad_view is checked. If
      // ad_view then turns out to be missing, the nested binding is discarded.
      DeviceStatusBinding widgetPreviewLayout = DeviceStatusBinding.bind(widgetPreviewLayoutView);

      id = R.id.ad_view;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded, so a layout whose top view is not a
      // LinearLayout fails here with ClassCastException instead of the missing-view error.
      return new IncludePanelBinding((LinearLayout) rootView, container, card, title, price, discount, limitedOfferLabel, mainTextTv, secondaryTextTv, learnMoreAboutPricingLabel, removeAdsOnlyButton, subscriptionAlternativesButton, recyclerView, widgetPreviewLayout, adView);
    }
    // Example: if container, card and title exist but price does not, id still holds R.id.price,
    // so the message ends with a name of the form package:id/price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
