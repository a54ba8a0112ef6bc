/*
 * Binds the compact_number_picker layout: a LinearLayout root with a NumberPicker, a title and
 * subtitle, confirm and cancel buttons and three divider views. inflate passes no parent to
 * inflateWithParent, which inflates the layout and gives its root to bind. bind looks up eight
 * children by ID and throws a NullPointerException naming the first one it cannot find.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import androidx.viewbinding.ViewBindings;

public final class CompactNumberPickerBinding {
  public final Button confirmButton;

  public final View topDivider;

  public final Button cancelButton;

  public final View leftDivider;

  public final View rightDivider;

  public final TextView titleText;

  public final NumberPicker valuePicker;

  // The root view itself.
  public final LinearLayout pickerContainer;

  public final TextView subtitleText;

  /**
   * Same object as pickerContainer; both come from the one root passed to bind.
   */
  private final LinearLayout rootView;

  private CompactNumberPickerBinding(
      LinearLayout rootView,
      View topDivider,
      Button cancelButton,
      View leftDivider,
      View rightDivider,
      TextView titleText,
      NumberPicker valuePicker,
      LinearLayout pickerContainer,
      Button confirmButton,
      TextView subtitleText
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
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CompactNumberPickerBinding bind(View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor and reaches the error path with id
    // still set to the ID of the failed lookup.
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

      // Taken by casting the root rather than by lookup, because findChildViewById searches only
      // below the view it is given and never returns that view itself. A root that is not a
      // LinearLayout throws ClassCastException here.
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

      return new CompactNumberPickerBinding(pickerContainer, topDivider, cancelButton,
          leftDivider, rightDivider, titleText, valuePicker, pickerContainer, confirmButton,
          subtitleText);
    }
    // Lookups stop at the first null, so when several views are absent only the earliest in this
    // order is named; for example, top_divider is named before cancel_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static CompactNumberPickerBinding inflate(LayoutInflater inflater) {
    // Passing null for parent works here because attachToParent is false, so addView is never
    // called; the root then gets no layout params from a parent.
    return inflateWithParent(inflater, null, false);
  }

  public static CompactNumberPickerBinding inflateWithParent(
      LayoutInflater inflater,
      ViewGroup parent,
      boolean attachToParent
  ) {
      // attachToRoot stays false so inflate returns the layout root for bind. Passing true for
      // attachToParent with a null parent would fail at addView.
      final View root = inflater.inflate(R.layout.compact_number_picker, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
  }
}
