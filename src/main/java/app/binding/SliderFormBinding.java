/*
 * Binds the slider_form layout to typed fields for its radio groups, buttons, recyclers, images,
 * texts, a card and a Slider; the layout root may be any View type. bind demands eighteen views by
 * ID, accepts three more that may be absent, and throws, naming the first required ID it cannot
 * find. The constructor itself looks up four further views, offersRecycler and three labels, with
 * no check, so those can be null as well. inflate passes a null parent to inflateWithParent, which
 * inflates the layout and hands its root to bind.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

import androidx.viewbinding.ViewBindings;

public final class SliderFormBinding {
  public final TextView actionText;

  // May be null.
  public final NestedScrollView bottomScroll;

  public final TextView captionText;

  public final CardView cardContainer;

  public final RecyclerView containerView;

  // May be null.
  public final LinearLayout contentLayout;

  public final ImageView footerLayout;

  public final TextView footerText;

  public final TextView hintText;

  public final ImageView iconImage;

  public final RecyclerView itemList;

  // The root view itself.
  public final View labelEnd;

  public final RadioGroup labelStart;

  public final RadioGroup optionGroup;

  public final RadioButton optionOne;

  public final RadioButton optionTwo;

  public final ImageView previewImage;

  // May be null.
  public final NestedScrollView scrollContainer;

  public final TextView secondaryList;

  public final TextView subtitleText;

  public final TextView titleText;

  public final Slider valueSlider;

  /**
   * Looked up in the constructor rather than in bind and never checked, so it is null when the
   * layout lacks R.id.offers_recycler. The three label fields below follow the same rule.
   */
  public final RecyclerView offersRecycler;

  public final TextView learnMoreAboutPricingLabel;

  public final TextView planUnavailableLabel;

  public final TextView freeTrialLabel;

  private SliderFormBinding(
      View rootView,
      ImageView footerLayout,
      TextView actionText,
      CardView cardContainer,
      TextView captionText,
      RadioGroup labelStart,
      RecyclerView itemList,
      LinearLayout contentLayout,
      Slider valueSlider,
      RecyclerView containerView,
      TextView footerText,
      TextView hintText,
      NestedScrollView bottomScroll,
      RadioButton optionOne,
      ImageView previewImage,
      ImageView iconImage,
      TextView secondaryList,
      TextView subtitleText,
      NestedScrollView scrollContainer,
      View labelEnd,
      RadioButton optionTwo,
      RadioGroup optionGroup,
      TextView titleText
  ) {
    // The lookups below use the rootView argument, so they search the same tree that bind
    // searched.
    this.rootView = rootView;
    // The target type comes from the field, so a view with this ID but of another type throws
    // ClassCastException here instead of giving null.
    this.offersRecycler = ViewBindings.findChildViewById(rootView, R.id.offers_recycler);
    this.learnMoreAboutPricingLabel = ViewBindings.findChildViewById(rootView, R.id.learn_more_about_pricing_label);
    this.planUnavailableLabel = ViewBindings.findChildViewById(rootView, R.id.plan_unavailable_label);
    this.freeTrialLabel = ViewBindings.findChildViewById(rootView, R.id.free_trial_label);
    this.footerLayout = footerLayout;
    this.actionText = actionText;
    this.cardContainer = cardContainer;
    this.captionText = captionText;
    this.labelStart = labelStart;
    this.itemList = itemList;
    this.contentLayout = contentLayout;
    this.valueSlider = valueSlider;
    this.containerView = containerView;
    this.footerText = footerText;
    this.hintText = hintText;
    this.bottomScroll = bottomScroll;
    this.optionOne = optionOne;
    this.previewImage = previewImage;
    this.iconImage = iconImage;
    this.secondaryList = secondaryList;
    this.subtitleText = subtitleText;
    this.scrollContainer = scrollContainer;
    this.labelEnd = labelEnd;
    this.optionTwo = optionTwo;
    this.optionGroup = optionGroup;
    this.titleText = titleText;
  }

  /**
   * Returns the plain View passed to bind; no cast is applied, so any root type is accepted.
   */
  public View getRoot() {
    return rootView;
  }

  /**
   * Declared after getRoot, which Java permits; it is assigned as the first step of the
   * constructor.
   */
  private final View rootView;

  public static SliderFormBinding bind(View rootView) {
    int id;
    // Every required lookup sets id before searching, so breaking out leaves id on the first
    // required view that was absent. The optional lookups never touch id.
    missingId: {
      id = R.id.footer_layout;
      ImageView footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.card_container;
      CardView cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.label_start;
      RadioGroup labelStart = ViewBindings.findChildViewById(rootView, id);
      if (labelStart == null) {
        break missingId;
      }

      id = R.id.item_list;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      // Not required; may be null.
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout);

      // valueSlider is required even though contentLayout before it is not; a missing optional
      // view never stops the lookups.
      id = R.id.value_slider;
      Slider valueSlider = ViewBindings.findChildViewById(rootView, id);
      if (valueSlider == null) {
        break missingId;
      }

      id = R.id.container_view;
      RecyclerView containerView = ViewBindings.findChildViewById(rootView, id);
      if (containerView == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // Not required; may be null.
      NestedScrollView bottomScroll = ViewBindings.findChildViewById(rootView, R.id.bottom_scroll);

      id = R.id.optionOne;
      RadioButton optionOne = ViewBindings.findChildViewById(rootView, id);
      if (optionOne == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.secondary_list;
      TextView secondaryList = ViewBindings.findChildViewById(rootView, id);
      if (secondaryList == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Not required; may be null.
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, R.id.scroll_container);

      id = R.id.optionTwo;
      RadioButton optionTwo = ViewBindings.findChildViewById(rootView, id);
      if (optionTwo == null) {
        break missingId;
      }

      id = R.id.option_group;
      RadioGroup optionGroup = ViewBindings.findChildViewById(rootView, id);
      if (optionGroup == null) {
        break missingId;
      }

      // titleText is bound to R.id.slider_title.
      id = R.id.slider_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // rootView is passed twice, first as the root and again as labelEnd, so labelEnd and
      // getRoot() return the same view. contentLayout, bottomScroll and scrollContainer may be
      // null here.
      return new SliderFormBinding(
          rootView,
          footerLayout,
          actionText,
          cardContainer,
          captionText,
          labelStart,
          itemList,
          contentLayout,
          valueSlider,
          containerView,
          footerText,
          hintText,
          bottomScroll,
          optionOne,
          previewImage,
          iconImage,
          secondaryList,
          subtitleText,
          scrollContainer,
          rootView,
          optionTwo,
          optionGroup,
          titleText);
    }
    // For example, if item_list is missing, the five lookups before it succeed, the break leaves
    // id at R.id.item_list, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SliderFormBinding inflate(LayoutInflater inflater) {
    // The null parent is never dereferenced because attachToParent is false.
    return inflateWithParent(inflater, null, false);
  }

  public static SliderFormBinding inflateWithParent(
      LayoutInflater inflater,
      ViewGroup parent,
      boolean attachToParent
  ) {
      // attachToRoot false makes inflate return the layout root for bind. parent is used only for
      // layout params and, when attachToParent is true, for addView, which needs it non-null.
      final View root = inflater.inflate(R.layout.slider_form, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
  }
}
