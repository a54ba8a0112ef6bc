/*
 * Binds the radio_group_form layout, a LinearLayout root whose descendants include three
 * CardViews, two RadioGroups, six RadioButtons, a Slider and four TextViews. inflateWithParent
 * inflates the layout and passes the root to bind. bind must find all sixteen children by ID
 * before it builds an instance; the first absent ID stops the lookups and is reported in a
 * NullPointerException.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.slider.Slider;

import androidx.viewbinding.ViewBindings;

public final class RadioGroupFormBinding {
  public final CardView headerCard;

  public final TextView titleText;

  /**
   * Holds the RadioButton with ID theme_auto_radio_button. optionTwo through optionSix map, in
   * that order, to the radio button IDs checked in bind.
   */
  public final RadioButton optionOne;

  public final RadioButton optionTwo;

  public final CardView optionsCard;

  /**
   * Holds the TextView with ID options_label.
   */
  public final TextView itemList;

  /**
   * Holds the RadioGroup with ID first_group.
   */
  public final RadioGroup labelStart;

  public final RadioButton optionThree;

  public final RadioButton optionFour;

  public final RadioButton optionFive;

  public final RadioGroup secondGroup;

  public final RadioButton optionSix;

  public final CardView sliderCard;

  /**
   * Holds the TextView with ID slider_label.
   */
  public final TextView secondaryList;

  public final Slider valueSlider;

  /**
   * Holds the TextView with ID level_value.
   */
  public final TextView subtitleText;

  private final LinearLayout rootView;

  private RadioGroupFormBinding(LinearLayout rootView, CardView headerCard, TextView titleText,
      RadioButton optionOne, RadioButton optionTwo, CardView optionsCard, TextView itemList,
      RadioGroup labelStart, RadioButton optionThree, RadioButton optionFour,
      RadioButton optionFive, RadioGroup secondGroup, RadioButton optionSix,
      CardView sliderCard, TextView secondaryList, Slider valueSlider, TextView subtitleText) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.titleText = titleText;
    this.optionOne = optionOne;
    this.optionTwo = optionTwo;
    this.optionsCard = optionsCard;
    this.itemList = itemList;
    this.labelStart = labelStart;
    this.optionThree = optionThree;
    this.optionFour = optionFour;
    this.optionFive = optionFive;
    this.secondGroup = secondGroup;
    this.optionSix = optionSix;
    this.sliderCard = sliderCard;
    this.secondaryList = secondaryList;
    this.valueSlider = valueSlider;
    this.subtitleText = subtitleText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static RadioGroupFormBinding bind(View rootView) {
    int id;
    // id is set before every lookup, so a break from this labeled block leaves it on the first ID
    // that found nothing.
    missingId: {
      id = R.id.header_card;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The order of lookups here, not the field order, decides which ID is reported when several
      // are absent; for example, a missing options_card is named before a missing first_group.
      id = R.id.theme_auto_radio_button;
      RadioButton optionOne = ViewBindings.findChildViewById(rootView, id);
      if (optionOne == null) {
        break missingId;
      }

      id = R.id.theme_white_radio_button;
      RadioButton optionTwo = ViewBindings.findChildViewById(rootView, id);
      if (optionTwo == null) {
        break missingId;
      }

      id = R.id.options_card;
      CardView optionsCard = ViewBindings.findChildViewById(rootView, id);
      if (optionsCard == null) {
        break missingId;
      }

      id = R.id.options_label;
      TextView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.first_group;
      RadioGroup labelStart = ViewBindings.findChildViewById(rootView, id);
      if (labelStart == null) {
        break missingId;
      }

      id = R.id.theme_dark_radio_button;
      RadioButton optionThree = ViewBindings.findChildViewById(rootView, id);
      if (optionThree == null) {
        break missingId;
      }

      id = R.id.theme_text_colour_auto_radio_button;
      RadioButton optionFour = ViewBindings.findChildViewById(rootView, id);
      if (optionFour == null) {
        break missingId;
      }

      id = R.id.theme_text_colour_black_radio_button;
      RadioButton optionFive = ViewBindings.findChildViewById(rootView, id);
      if (optionFive == null) {
        break missingId;
      }

      id = R.id.second_group;
      RadioGroup secondGroup = ViewBindings.findChildViewById(rootView, id);
      if (secondGroup == null) {
        break missingId;
      }

      id = R.id.theme_text_colour_white_radio_button;
      RadioButton optionSix = ViewBindings.findChildViewById(rootView, id);
      if (optionSix == null) {
        break missingId;
      }

      id = R.id.slider_card;
      CardView sliderCard = ViewBindings.findChildViewById(rootView, id);
      if (sliderCard == null) {
        break missingId;
      }

      id = R.id.slider_label;
      TextView secondaryList = ViewBindings.findChildViewById(rootView, id);
      if (secondaryList == null) {
        break missingId;
      }

      id = R.id.level_slider;
      Slider valueSlider = ViewBindings.findChildViewById(rootView, id);
      if (valueSlider == null) {
        break missingId;
      }

      id = R.id.level_value;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new RadioGroupFormBinding((LinearLayout) rootView, headerCard, titleText, optionOne,
          optionTwo, optionsCard, itemList, labelStart, optionThree, optionFour, optionFive,
          secondGroup, optionSix, sliderCard, secondaryList, valueSlider, subtitleText);
    }
    // getResourceName maps the numeric ID to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Callers without a parent pass null with attachToParent false; passing true with a null parent
   * would fail at addView.
   */
  public static RadioGroupFormBinding inflateWithParent(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root, which bind needs.
    View root = inflater.inflate(R.layout.radio_group_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
