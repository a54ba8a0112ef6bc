/*
 * Binds the about layout. inflate creates the view tree, and bind looks up every required child by
 * id and returns a holder with one field per view. A missing view aborts bind with an exception
 * naming the absent id, instead of leaving a null field. getRoot hands back the top
 * NestedScrollView.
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
import androidx.core.widget.NestedScrollView;

import androidx.viewbinding.ViewBindings;

/**
 * Views of about: the product card, the company row, and the rate, licences and social rows.
 */
public final class AboutBinding {
  /**
   * Private; callers reach it through getRoot, typed as the layout's NestedScrollView.
   */
  private final NestedScrollView rootView;

  /**
   * Each public field is final and non-null once bind succeeds, because bind refuses to build the
   * holder while any view is missing.
   */
  public final CardView productCard;

  public final TextView appNameText;

  public final TextView versionLabel;

  public final TextView productDescriptionText;

  public final ImageView productArrowIcon;

  public final View headerDivider;

  public final LinearLayout companyButton;

  public final TextView companyText;

  public final ImageView companyArrowIcon;

  public final TextView copyrightText;

  public final View linksDivider;

  public final TextView rateAppButton;

  public final TextView licensesButton;

  public final TextView instagramButton;

  public final TextView tikTokButton;

  public final TextView linkedInButton;

  public final TextView facebookButton;

  public final TextView twitterButton;

  /**
   * Private, so only bind, after checking every view, can build an instance.
   */
  private AboutBinding(NestedScrollView rootView, CardView productCard, TextView appNameText, TextView versionLabel, TextView productDescriptionText, ImageView productArrowIcon, View headerDivider, LinearLayout companyButton, TextView companyText, ImageView companyArrowIcon, TextView copyrightText, View linksDivider, TextView rateAppButton, TextView licensesButton, TextView instagramButton, TextView tikTokButton, TextView linkedInButton, TextView facebookButton, TextView twitterButton) {
    this.rootView = rootView;
    this.productCard = productCard;
    this.appNameText = appNameText;
    this.versionLabel = versionLabel;
    this.productDescriptionText = productDescriptionText;
    this.productArrowIcon = productArrowIcon;
    this.headerDivider = headerDivider;
    this.companyButton = companyButton;
    this.companyText = companyText;
    this.companyArrowIcon = companyArrowIcon;
    this.copyrightText = copyrightText;
    this.linksDivider = linksDivider;
    this.rateAppButton = rateAppButton;
    this.licensesButton = licensesButton;
    this.instagramButton = instagramButton;
    this.tikTokButton = tikTokButton;
    this.linkedInButton = linkedInButton;
    this.facebookButton = facebookButton;
    this.twitterButton = twitterButton;
  }

  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout attributes have no parent to resolve against.
   */
  public static AboutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the returned view is the layout root itself
    // rather than the parent, which bind needs. Attaching is then done by hand.
    View root = inflater.inflate(R.layout.about, parent, false);
    // A true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AboutBinding bind(View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Labeled block: any missing view breaks out to the error path below, and only a complete set
    // of lookups reaches the return inside.
    missingId: {
      id = R.id.product_card;
      // findChildViewById searches the root's children, not the root itself. It returns null for a
      // root that is not a ViewGroup, so such a root fails on this first lookup.
      CardView productCard = ViewBindings.findChildViewById(rootView, id);
      if (productCard == null) {
        break missingId;
      }

      id = R.id.app_name_text;
      TextView appNameText = ViewBindings.findChildViewById(rootView, id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.version_label;
      TextView versionLabel = ViewBindings.findChildViewById(rootView, id);
      if (versionLabel == null) {
        break missingId;
      }

      id = R.id.product_description_text;
      TextView productDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (productDescriptionText == null) {
        break missingId;
      }

      id = R.id.product_arrow_icon;
      ImageView productArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (productArrowIcon == null) {
        break missingId;
      }

      id = R.id.header_divider;
      View headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.company_button;
      LinearLayout companyButton = ViewBindings.findChildViewById(rootView, id);
      if (companyButton == null) {
        break missingId;
      }

      id = R.id.company_text;
      TextView companyText = ViewBindings.findChildViewById(rootView, id);
      if (companyText == null) {
        break missingId;
      }

      id = R.id.company_arrow_icon;
      ImageView companyArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (companyArrowIcon == null) {
        break missingId;
      }

      id = R.id.copyright_text;
      TextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.links_divider;
      View linksDivider = ViewBindings.findChildViewById(rootView, id);
      if (linksDivider == null) {
        break missingId;
      }

      id = R.id.rate_app_button;
      TextView rateAppButton = ViewBindings.findChildViewById(rootView, id);
      if (rateAppButton == null) {
        break missingId;
      }

      id = R.id.licenses_button;
      TextView licensesButton = ViewBindings.findChildViewById(rootView, id);
      if (licensesButton == null) {
        break missingId;
      }

      id = R.id.instagram_button;
      TextView instagramButton = ViewBindings.findChildViewById(rootView, id);
      if (instagramButton == null) {
        break missingId;
      }

      id = R.id.tik_tok_button;
      TextView tikTokButton = ViewBindings.findChildViewById(rootView, id);
      if (tikTokButton == null) {
        break missingId;
      }

      id = R.id.linked_in_button;
      TextView linkedInButton = ViewBindings.findChildViewById(rootView, id);
      if (linkedInButton == null) {
        break missingId;
      }

      id = R.id.facebook_button;
      TextView facebookButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookButton == null) {
        break missingId;
      }

      // The last of the eighteen lookups; getting past it means every child was found.
      id = R.id.twitter_button;
      TextView twitterButton = ViewBindings.findChildViewById(rootView, id);
      if (twitterButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a NestedScrollView.
      return new AboutBinding((NestedScrollView) rootView, productCard, appNameText, versionLabel, productDescriptionText, productArrowIcon, headerDivider, companyButton, companyText, companyArrowIcon, copyrightText, linksDivider, rateAppButton, licensesButton, instagramButton, tikTokButton, linkedInButton, facebookButton, twitterButton);
    }
    // getResourceName gives the full name, such as package:id/company_text when company_text was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
