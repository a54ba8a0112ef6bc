/*
 * Gives typed access to the fourteen named views of the device_status layout under a FrameLayout
 * root. inflate builds the tree and passes its root to bind, which looks each id up in a fixed
 * order and fills the final public fields in one constructor call, so a binding never holds a null
 * view. If any id is not found, the lookup stops at the first gap and an exception names that id's
 * resource.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

/**
 * Views of device_status, the change-rate widget preview.
 */
public final class DeviceStatusBinding {
  /**
   * Kept private and exposed only through getRoot, typed as the FrameLayout that bind casts the
   * root to.
   */
  private final FrameLayout rootView;

  public final TextView widgetTitle;

  public final FrameLayout previewContainer;

  /**
   * Typed as plain View, so bind accepts any view class under this id.
   */
  public final View background;

  public final LinearLayout deviceLayout;

  public final ImageView deviceIcon;

  public final TextView deviceName;

  public final TextView deviceId;

  public final TextView statusLabel;

  public final TextView changeRateLabel;

  public final TextView changeRateRangeLabel;

  public final TextView awaitingUpdateLabel;

  public final ProgressBar awaitingUpdateLoadingSpinner;

  public final LinearLayout emptyLayout;

  public final TextView emptyStateLabel;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private DeviceStatusBinding(FrameLayout rootView, TextView widgetTitle, FrameLayout previewContainer, View background, LinearLayout deviceLayout, ImageView deviceIcon, TextView deviceName, TextView deviceId, TextView statusLabel, TextView changeRateLabel, TextView changeRateRangeLabel, TextView awaitingUpdateLabel, ProgressBar awaitingUpdateLoadingSpinner, LinearLayout emptyLayout, TextView emptyStateLabel) {
    this.rootView = rootView;
    this.widgetTitle = widgetTitle;
    this.previewContainer = previewContainer;
    this.background = background;
    this.deviceLayout = deviceLayout;
    this.deviceIcon = deviceIcon;
    this.deviceName = deviceName;
    this.deviceId = deviceId;
    this.statusLabel = statusLabel;
    this.changeRateLabel = changeRateLabel;
    this.changeRateRangeLabel = changeRateRangeLabel;
    this.awaitingUpdateLabel = awaitingUpdateLabel;
    this.awaitingUpdateLoadingSpinner = awaitingUpdateLoadingSpinner;
    this.emptyLayout = emptyLayout;
    this.emptyStateLabel = emptyStateLabel;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static DeviceStatusBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches through the inflater; the parent only provides layout params, and
   * attachToParent adds the root afterwards, so a true flag with a null parent fails at addView.
   */
  public static DeviceStatusBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.device_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DeviceStatusBinding bind(View rootView) {
    // Holds the id being looked up; each step sets it before the search, so when a search breaks
    // out it still names the view that was missing.
    int id;
    // The labeled block lets any failed lookup jump past the return to the error path below,
    // without nested ifs.
    missingId: {
      id = R.id.widget_title;
      // The local's type fixes the type of findChildViewById's generic return, so a view of
      // another class under this id throws ClassCastException here rather than breaking out.
      TextView widgetTitle = ViewBindings.findChildViewById(rootView, id);
      if (widgetTitle == null) {
        break missingId;
      }

      id = R.id.preview_container;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.device_layout;
      LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceLayout == null) {
        break missingId;
      }

      id = R.id.device_icon;
      ImageView deviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceIcon == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_id;
      TextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.status_label;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.change_rate_label;
      TextView changeRateLabel = ViewBindings.findChildViewById(rootView, id);
      if (changeRateLabel == null) {
        break missingId;
      }

      id = R.id.change_rate_range_label;
      TextView changeRateRangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (changeRateRangeLabel == null) {
        break missingId;
      }

      id = R.id.awaiting_update_label;
      TextView awaitingUpdateLabel = ViewBindings.findChildViewById(rootView, id);
      if (awaitingUpdateLabel == null) {
        break missingId;
      }

      id = R.id.awaiting_update_loading_spinner;
      ProgressBar awaitingUpdateLoadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (awaitingUpdateLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.empty_state_label;
      TextView emptyStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLabel == null) {
        break missingId;
      }

      // Every view is non-null by here; the root cast fails with a ClassCastException if the
      // layout's root is not a FrameLayout.
      return new DeviceStatusBinding((FrameLayout) rootView, widgetTitle, previewContainer, background, deviceLayout, deviceIcon, deviceName, deviceId, statusLabel, changeRateLabel, changeRateRangeLabel, awaitingUpdateLabel, awaitingUpdateLoadingSpinner, emptyLayout, emptyStateLabel);
    }
    // getResourceName turns the int id into its full package:type/name form for the message; the
    // local variable is distinct from the label of the same spelling.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
