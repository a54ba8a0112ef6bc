/*
 * Binds fragment_clock, a LinearLayout with five groups, each made of a header view, a label and a
 * value: clock, rate, time, forecast rate and forecast time. The clock group also has a clockBlock
 * container. inflate builds the tree and calls bind, which resolves all sixteen ids group by group
 * and builds the binding only when every one is present; otherwise it throws with the first
 * missing id's name.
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
 * Views of fragment_clock: a header, label and value for the clock, rate, time and forecasts.
 */
public final class FragmentClockBinding {
  /**
   * Private; handed out by getRoot as the LinearLayout that bind cast it to.
   */
  private final LinearLayout rootView;

  /**
   * Only the clock group has a container field; the other groups are reached solely through their
   * header, label and value views.
   */
  public final LinearLayout clockBlock;

  /**
   * Headers are typed as plain View, so bind accepts any view class under the header ids.
   */
  public final View clockHeader;

  public final TextView clockLabel;

  public final TextView clockValue;

  public final View rateHeader;

  public final TextView rateLabel;

  public final TextView rateValue;

  public final View timeHeader;

  public final TextView timeLabel;

  public final TextView timeValue;

  public final View forecastRateHeader;

  public final TextView forecastRateLabel;

  public final TextView forecastRateValue;

  public final View forecastTimeHeader;

  public final TextView forecastTimeLabel;

  public final TextView forecastTimeValue;

  /**
   * Parameter order must match the call in bind; header, label and value share types across
   * groups, so a swap still compiles but binds the wrong views.
   */
  private FragmentClockBinding(LinearLayout rootView, LinearLayout clockBlock, View clockHeader, TextView clockLabel, TextView clockValue, View rateHeader, TextView rateLabel, TextView rateValue, View timeHeader, TextView timeLabel, TextView timeValue, View forecastRateHeader, TextView forecastRateLabel, TextView forecastRateValue, View forecastTimeHeader, TextView forecastTimeLabel, TextView forecastTimeValue) {
    this.rootView = rootView;
    this.clockBlock = clockBlock;
    this.clockHeader = clockHeader;
    this.clockLabel = clockLabel;
    this.clockValue = clockValue;
    this.rateHeader = rateHeader;
    this.rateLabel = rateLabel;
    this.rateValue = rateValue;
    this.timeHeader = timeHeader;
    this.timeLabel = timeLabel;
    this.timeValue = timeValue;
    this.forecastRateHeader = forecastRateHeader;
    this.forecastRateLabel = forecastRateLabel;
    this.forecastRateValue = forecastRateValue;
    this.forecastTimeHeader = forecastTimeHeader;
    this.forecastTimeLabel = forecastTimeLabel;
    this.forecastTimeValue = forecastTimeValue;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, leaving the root detached and without parent layout params.
   */
  public static FragmentClockBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentClockBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater never attaches; addView below does it on request,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_clock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentClockBinding bind(View rootView) {
    // Updated before each search so the fall-through after a break still knows which id failed.
    int id;
    // A failed lookup breaks out of this block, skipping the return and landing on the error path.
    missingId: {
      id = R.id.clock_block;
      // A view of another class under this id throws ClassCastException here rather than breaking
      // out.
      LinearLayout clockBlock = ViewBindings.findChildViewById(rootView, id);
      if (clockBlock == null) {
        break missingId;
      }

      id = R.id.clock_header;
      View clockHeader = ViewBindings.findChildViewById(rootView, id);
      if (clockHeader == null) {
        break missingId;
      }

      id = R.id.clock_label;
      TextView clockLabel = ViewBindings.findChildViewById(rootView, id);
      if (clockLabel == null) {
        break missingId;
      }

      id = R.id.clock_value;
      TextView clockValue = ViewBindings.findChildViewById(rootView, id);
      if (clockValue == null) {
        break missingId;
      }

      id = R.id.rate_header;
      View rateHeader = ViewBindings.findChildViewById(rootView, id);
      if (rateHeader == null) {
        break missingId;
      }

      id = R.id.rate_label;
      TextView rateLabel = ViewBindings.findChildViewById(rootView, id);
      if (rateLabel == null) {
        break missingId;
      }

      id = R.id.rate_value;
      TextView rateValue = ViewBindings.findChildViewById(rootView, id);
      if (rateValue == null) {
        break missingId;
      }

      id = R.id.time_header;
      View timeHeader = ViewBindings.findChildViewById(rootView, id);
      if (timeHeader == null) {
        break missingId;
      }

      id = R.id.time_label;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.time_value;
      TextView timeValue = ViewBindings.findChildViewById(rootView, id);
      if (timeValue == null) {
        break missingId;
      }

      // Forecast groups are checked after the three current groups, so when several ids are
      // missing the earliest in this order is the one reported.
      id = R.id.forecast_rate_header;
      View forecastRateHeader = ViewBindings.findChildViewById(rootView, id);
      if (forecastRateHeader == null) {
        break missingId;
      }

      id = R.id.forecast_rate_label;
      TextView forecastRateLabel = ViewBindings.findChildViewById(rootView, id);
      if (forecastRateLabel == null) {
        break missingId;
      }

      id = R.id.forecast_rate_value;
      TextView forecastRateValue = ViewBindings.findChildViewById(rootView, id);
      if (forecastRateValue == null) {
        break missingId;
      }

      id = R.id.forecast_time_header;
      View forecastTimeHeader = ViewBindings.findChildViewById(rootView, id);
      if (forecastTimeHeader == null) {
        break missingId;
      }

      id = R.id.forecast_time_label;
      TextView forecastTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (forecastTimeLabel == null) {
        break missingId;
      }

      id = R.id.forecast_time_value;
      TextView forecastTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (forecastTimeValue == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups; the root must be a LinearLayout or the cast
      // throws.
      return new FragmentClockBinding((LinearLayout) rootView, clockBlock, clockHeader, clockLabel, clockValue, rateHeader, rateLabel, rateValue, timeHeader, timeLabel, timeValue, forecastRateHeader, forecastRateLabel, forecastRateValue, forecastTimeHeader, forecastTimeLabel, forecastTimeValue);
    }
    // Translates the numeric id into its resource name for the message; the local variable shares
    // the label's spelling, but Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
