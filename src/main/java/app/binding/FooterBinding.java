/*
 * Binds the footer layout, a FrameLayout root with a device selector, battery readout labels and
 * an empty-state block. inflate creates the tree and defers to bind, which resolves twelve ids in
 * declaration order and passes them to the private constructor in one call, so every public field
 * is non-null once a binding exists. The first id not found aborts binding with a
 * NullPointerException naming that resource.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

/**
 * Views of footer, the battery-state widget preview.
 */
public final class FooterBinding {
  private final FrameLayout rootView;

  public final LinearLayout deviceSelector;

  public final LinearLayout deviceLayout;

  /**
   * Declared as plain View; bind accepts any view class under battery_background.
   */
  public final View batteryBackground;

  public final ImageView batteryIcon;

  public final TextView deviceName;

  public final TextView deviceIdSuffix;

  public final TextView batteryLevelLabel;

  public final TextView batteryTemperatureLabel;

  public final TextView chargingStatusLabel;

  public final TextView atTimestampLabel;

  /**
   * Both emptyLayout and deviceLayout must be present in the layout; bind fails if either is
   * missing.
   */
  public final LinearLayout emptyLayout;

  public final TextView emptyLabel;

  /**
   * Only bind calls this constructor, after all lookups have passed.
   */
  private FooterBinding(FrameLayout rootView, LinearLayout deviceSelector, LinearLayout deviceLayout, View batteryBackground, ImageView batteryIcon, TextView deviceName, TextView deviceIdSuffix, TextView batteryLevelLabel, TextView batteryTemperatureLabel, TextView chargingStatusLabel, TextView atTimestampLabel, LinearLayout emptyLayout, TextView emptyLabel) {
    this.rootView = rootView;
    this.deviceSelector = deviceSelector;
    this.deviceLayout = deviceLayout;
    this.batteryBackground = batteryBackground;
    this.batteryIcon = batteryIcon;
    this.deviceName = deviceName;
    this.deviceIdSuffix = deviceIdSuffix;
    this.batteryLevelLabel = batteryLevelLabel;
    this.batteryTemperatureLabel = batteryTemperatureLabel;
    this.chargingStatusLabel = chargingStatusLabel;
    this.atTimestampLabel = atTimestampLabel;
    this.emptyLayout = emptyLayout;
    this.emptyLabel = emptyLabel;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent, so the inflated root gets no parent layout params and stays detached.
   */
  public static FooterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FooterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; addView below attaches only when requested and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FooterBinding bind(View rootView) {
    // Tracks the lookup in progress so the error path can name the id that came back null.
    int id;
    missingId: {
      id = R.id.device_selector;
      LinearLayout deviceSelector = ViewBindings.findChildViewById(rootView, id);
      if (deviceSelector == null) {
        break missingId;
      }

      // The device_layout and device_name ids also appear in DeviceStatusBinding; each binding
      // searches only under its own root, so the shared names do not collide.
      id = R.id.device_layout;
      LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceLayout == null) {
        break missingId;
      }

      id = R.id.battery_background;
      View batteryBackground = ViewBindings.findChildViewById(rootView, id);
      if (batteryBackground == null) {
        break missingId;
      }

      id = R.id.battery_icon;
      // The local's declared type drives the generic return; a view of another class here throws
      // ClassCastException, which is not caught.
      ImageView batteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (batteryIcon == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_id_suffix;
      TextView deviceIdSuffix = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdSuffix == null) {
        break missingId;
      }

      id = R.id.battery_level_label;
      TextView batteryLevelLabel = ViewBindings.findChildViewById(rootView, id);
      if (batteryLevelLabel == null) {
        break missingId;
      }

      id = R.id.battery_temperature_label;
      TextView batteryTemperatureLabel = ViewBindings.findChildViewById(rootView, id);
      if (batteryTemperatureLabel == null) {
        break missingId;
      }

      id = R.id.charging_status_label;
      TextView chargingStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (chargingStatusLabel == null) {
        break missingId;
      }

      id = R.id.at_timestamp_label;
      TextView atTimestampLabel = ViewBindings.findChildViewById(rootView, id);
      if (atTimestampLabel == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.empty_label;
      TextView emptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyLabel == null) {
        break missingId;
      }

      // Casts the root to FrameLayout; an inflated root of another type throws here.
      return new FooterBinding((FrameLayout) rootView, deviceSelector, deviceLayout, batteryBackground, batteryIcon, deviceName, deviceIdSuffix, batteryLevelLabel, batteryTemperatureLabel, chargingStatusLabel, atTimestampLabel, emptyLayout, emptyLabel);
    }
    // Runs only after a break; getResourceName turns the numeric id into a readable
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
