/*
 * Binds fragment_sensor, a LinearLayout with six groups of a header view, a label and a value:
 * current, min, max, forecast, forecast min and forecast max. inflate builds the tree and calls
 * bind, which finds the eighteen ids group by group in that order and creates the binding only
 * once all exist. The first id not found stops binding and is named in the thrown exception, so
 * every public field is non-null on any instance.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

/**
 * Views of fragment_sensor: a header, label and value for each reading.
 */
public final class FragmentSensorBinding {
  /**
   * Private; getRoot returns it as the LinearLayout that bind cast it to.
   */
  private final LinearLayout rootView;

  /**
   * Headers are plain View fields, so any view class is accepted under the header ids.
   */
  public final View currentHeader;

  /**
   * Label and value are both TextView; nothing in the binding tells them apart but their ids.
   */
  public final TextView currentLabel;

  public final TextView currentValue;

  public final View minHeader;

  public final TextView minLabel;

  public final TextView minValue;

  public final View maxHeader;

  public final TextView maxLabel;

  public final TextView maxValue;

  /**
   * The forecast groups mirror current, min and max with the same header, label and value shape.
   */
  public final View forecastHeader;

  public final TextView forecastLabel;

  public final TextView forecastValue;

  public final View forecastMinHeader;

  public final TextView forecastMinLabel;

  public final TextView forecastMinValue;

  public final View forecastMaxHeader;

  public final TextView forecastMaxLabel;

  public final TextView forecastMaxValue;

  /**
   * Arguments must keep the order used by bind; with eighteen parameters of only two types, a swap
   * compiles and silently binds the wrong views.
   */
  private FragmentSensorBinding(LinearLayout rootView, View currentHeader, TextView currentLabel, TextView currentValue, View minHeader, TextView minLabel, TextView minValue, View maxHeader, TextView maxLabel, TextView maxValue, View forecastHeader, TextView forecastLabel, TextView forecastValue, View forecastMinHeader, TextView forecastMinLabel, TextView forecastMinValue, View forecastMaxHeader, TextView forecastMaxLabel, TextView forecastMaxValue) {
    this.rootView = rootView;
    this.currentHeader = currentHeader;
    this.currentLabel = currentLabel;
    this.currentValue = currentValue;
    this.minHeader = minHeader;
    this.minLabel = minLabel;
    this.minValue = minValue;
    this.maxHeader = maxHeader;
    this.maxLabel = maxLabel;
    this.maxValue = maxValue;
    this.forecastHeader = forecastHeader;
    this.forecastLabel = forecastLabel;
    this.forecastValue = forecastValue;
    this.forecastMinHeader = forecastMinHeader;
    this.forecastMinLabel = forecastMinLabel;
    this.forecastMinValue = forecastMinValue;
    this.forecastMaxHeader = forecastMaxHeader;
    this.forecastMaxLabel = forecastMaxLabel;
    this.forecastMaxValue = forecastMaxValue;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is not attached and gets no parent layout params.
   */
  public static FragmentSensorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSensorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; parent only shapes layout params, and addView below attaches
    // on request, needing a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sensor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSensorBinding bind(View rootView) {
    // Set before each lookup so that after a break it names the view that was not found.
    int id;
    // Any failed lookup breaks from this labeled block straight to the error path, skipping the
    // return.
    missingId: {
      id = R.id.current_header;
      View currentHeader = ViewBindings.findChildViewById(rootView, id);
      if (currentHeader == null) {
        break missingId;
      }

      id = R.id.current_label;
      // A non-TextView under this id throws ClassCastException here instead of breaking out.
      TextView currentLabel = ViewBindings.findChildViewById(rootView, id);
      if (currentLabel == null) {
        break missingId;
      }

      id = R.id.current_value;
      TextView currentValue = ViewBindings.findChildViewById(rootView, id);
      if (currentValue == null) {
        break missingId;
      }

      id = R.id.min_header;
      View minHeader = ViewBindings.findChildViewById(rootView, id);
      if (minHeader == null) {
        break missingId;
      }

      id = R.id.min_label;
      TextView minLabel = ViewBindings.findChildViewById(rootView, id);
      if (minLabel == null) {
        break missingId;
      }

      id = R.id.min_value;
      TextView minValue = ViewBindings.findChildViewById(rootView, id);
      if (minValue == null) {
        break missingId;
      }

      id = R.id.max_header;
      View maxHeader = ViewBindings.findChildViewById(rootView, id);
      if (maxHeader == null) {
        break missingId;
      }

      id = R.id.max_label;
      TextView maxLabel = ViewBindings.findChildViewById(rootView, id);
      if (maxLabel == null) {
        break missingId;
      }

      id = R.id.max_value;
      TextView maxValue = ViewBindings.findChildViewById(rootView, id);
      if (maxValue == null) {
        break missingId;
      }

      // Forecast ids are checked after all current, min and max ids, so a layout missing views in
      // both halves reports the earlier one.
      id = R.id.forecast_header;
      View forecastHeader = ViewBindings.findChildViewById(rootView, id);
      if (forecastHeader == null) {
        break missingId;
      }

      id = R.id.forecast_label;
      TextView forecastLabel = ViewBindings.findChildViewById(rootView, id);
      if (forecastLabel == null) {
        break missingId;
      }

      id = R.id.forecast_value;
      TextView forecastValue = ViewBindings.findChildViewById(rootView, id);
      if (forecastValue == null) {
        break missingId;
      }

      id = R.id.forecast_min_header;
      View forecastMinHeader = ViewBindings.findChildViewById(rootView, id);
      if (forecastMinHeader == null) {
        break missingId;
      }

      id = R.id.forecast_min_label;
      TextView forecastMinLabel = ViewBindings.findChildViewById(rootView, id);
      if (forecastMinLabel == null) {
        break missingId;
      }

      id = R.id.forecast_min_value;
      TextView forecastMinValue = ViewBindings.findChildViewById(rootView, id);
      if (forecastMinValue == null) {
        break missingId;
      }

      id = R.id.forecast_max_header;
      View forecastMaxHeader = ViewBindings.findChildViewById(rootView, id);
      if (forecastMaxHeader == null) {
        break missingId;
      }

      id = R.id.forecast_max_label;
      TextView forecastMaxLabel = ViewBindings.findChildViewById(rootView, id);
      if (forecastMaxLabel == null) {
        break missingId;
      }

      id = R.id.forecast_max_value;
      TextView forecastMaxValue = ViewBindings.findChildViewById(rootView, id);
      if (forecastMaxValue == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentSensorBinding((LinearLayout) rootView, currentHeader, currentLabel, currentValue, minHeader, minLabel, minValue, maxHeader, maxLabel, maxValue, forecastHeader, forecastLabel, forecastValue, forecastMinHeader, forecastMinLabel, forecastMinValue, forecastMaxHeader, forecastMaxLabel, forecastMaxValue);
    }
    // getResourceName expands the numeric id into its package:type/name form; the local missingId
    // is separate from the label of the same name.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers of bind and inflate see it only at runtime.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
