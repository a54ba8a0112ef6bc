/*
 * Binds the number_picker_dialog layout, which holds the same picker, buttons, title, subtitle and
 * dividers as the compact picker, plus a unit text, a hint and a CardView. inflate passes a null
 * parent to inflateWithParent, which inflates the layout and hands its root to bind. bind runs
 * eleven ID lookups in a fixed order and returns an instance only if every one finds a view.
 * Otherwise it throws a NullPointerException carrying the resource name of the first missing ID.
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

import com.shawnlin.numberpicker.NumberPicker;

import androidx.viewbinding.ViewBindings;

public final class NumberPickerDialogBinding {
  public final Button confirmButton;

  public final View topDivider;

  public final Button cancelButton;

  public final View leftDivider;

  public final View rightDivider;

  public final TextView titleText;

  public final NumberPicker valuePicker;

  // The root view itself.
  public final LinearLayout pickerContainer;

  public final TextView unitText;

  public final TextView hintText;

  public final CardView cardContainer;

  public final TextView subtitleText;

  /**
   * Refers to the same LinearLayout as pickerContainer.
   */
  private final LinearLayout rootView;

  private NumberPickerDialogBinding(
      LinearLayout rootView,
      View topDivider,
      Button cancelButton,
      View leftDivider,
      View rightDivider,
      TextView titleText,
      NumberPicker valuePicker,
      LinearLayout pickerContainer,
      Button confirmButton,
      TextView subtitleText,
      TextView unitText,
      CardView cardContainer,
      TextView hintText
  ) {
    this.rootView = rootView;
    this.topDivider = topDivider;
    this.cancelButton = cancelButton;
    this.leftDivider = leftDivider;
    this.rightDivider = rightDivider;
    this.titleText = titleText;
    this.valuePicker = valuePicker;
    this.pickerContainer = pickerContainer;
    this.confirmButton = confirmButton;
    this.subtitleText = subtitleText;
    this.unitText = unitText;
    this.cardContainer = cardContainer;
    this.hintText = hintText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NumberPickerDialogBinding bind(View rootView) {
    int id;
    // Each lookup assigns id first, so a break from this block leaves id naming the view that was
    // not found.
    missingId: {
      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.left_divider;
      View leftDivider = ViewBindings.findChildViewById(rootView, id);
      if (leftDivider == null) {
        break missingId;
      }

      id = R.id.right_divider;
      View rightDivider = ViewBindings.findChildViewById(rootView, id);
      if (rightDivider == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.value_picker;
      NumberPicker valuePicker = ViewBindings.findChildViewById(rootView, id);
      if (valuePicker == null) {
        break missingId;
      }

      // The root is cast instead of searched for, since findChildViewById looks only at
      // descendants; a root that is not a LinearLayout throws ClassCastException.
      LinearLayout pickerContainer = (LinearLayout) rootView;

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.picker_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.unit_text;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      // The CardView is found among the root's descendants; the root itself is the LinearLayout
      // cast below, not this card.
      id = R.id.picker_card;
      CardView cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.picker_hint;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // pickerContainer is passed twice, once as the root that getRoot returns and once as the
      // public field, so both refer to one view.
      return new NumberPickerDialogBinding(pickerContainer, topDivider, cancelButton,
          leftDivider, rightDivider, titleText, valuePicker, pickerContainer, confirmButton,
          subtitleText, unitText, cardContainer, hintText);
    }
    // For example, if picker_hint alone were absent, all ten earlier lookups succeed, id ends as
    // R.id.picker_hint, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static NumberPickerDialogBinding inflate(LayoutInflater inflater) {
    return inflateWithParent(inflater, null, false);
  }

  public static NumberPickerDialogBinding inflateWithParent(
      LayoutInflater inflater,
      ViewGroup parent,
      boolean attachToParent
  ) {
      // attachToRoot is false so the call returns the inflated root itself. When attachToParent is
      // true, parent must not be null or addView fails.
      final View root = inflater.inflate(R.layout.number_picker_dialog, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
  }
}
