/*
 * Collects the views of the rename_device layout: the header with icon, PulsatorLayout and title,
 * the name input with its character-limit and sync-status texts between two divider views, and the
 * confirm button. inflate creates the tree and passes it to bind. bind checks the ten ids one
 * after another and throws for the first one missing, so a partly matching layout never yields a
 * binding. The fields are final and public, so callers can change the views but not swap them.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import co.strangewatch.utility.ion.view.PulsatorLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Views of rename_device.
 */
public final class RenameDeviceBinding {
  private final LinearLayout rootView;

  public final LinearLayout container;

  public final ImageView icon;

  public final PulsatorLayout pulsator;

  public final TextView titleLabel;

  /**
   * The dividers are typed as plain View, so a view of any class with this id satisfies the
   * lookup.
   */
  public final View topDivider;

  /**
   * Declared as EditText, so the view with id name_input must be an EditText or a subclass, or the
   * assignment in bind fails with ClassCastException.
   */
  public final EditText nameInput;

  public final TextView characterLimit;

  public final TextView syncStatusLabel;

  public final View bottomDivider;

  public final Button confirmButton;

  private RenameDeviceBinding(LinearLayout rootView, LinearLayout container, ImageView icon, PulsatorLayout pulsator, TextView titleLabel, View topDivider, EditText nameInput, TextView characterLimit, TextView syncStatusLabel, View bottomDivider, Button confirmButton) {
    this.rootView = rootView;
    this.container = container;
    this.icon = icon;
    this.pulsator = pulsator;
    this.titleLabel = titleLabel;
    this.topDivider = topDivider;
    this.nameInput = nameInput;
    this.characterLimit = characterLimit;
    this.syncStatusLabel = syncStatusLabel;
    this.bottomDivider = bottomDivider;
    this.confirmButton = confirmButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static RenameDeviceBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RenameDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Returning bind(root) rather than the inflater's result keeps the binding rooted at the
    // layout even when it has been attached to parent.
    View root = inflater.inflate(R.layout.rename_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RenameDeviceBinding bind(View rootView) {
    int id;
    // Each lookup sets id first, so when break jumps out, the code below can report exactly which
    // view was absent.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.pulsator;
      PulsatorLayout pulsator = ViewBindings.findChildViewById(rootView, id);
      if (pulsator == null) {
        break missingId;
      }

      id = R.id.title_label;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.name_input;
      EditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.character_limit;
      TextView characterLimit = ViewBindings.findChildViewById(rootView, id);
      if (characterLimit == null) {
        break missingId;
      }

      id = R.id.sync_status_label;
      TextView syncStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (syncStatusLabel == null) {
        break missingId;
      }

      id = R.id.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view. The root must be a LinearLayout for the
      // cast to succeed.
      return new RenameDeviceBinding((LinearLayout) rootView, container, icon, pulsator, titleLabel, topDivider, nameInput, characterLimit, syncStatusLabel, bottomDivider, confirmButton);
    }
    // getResourceName turns the numeric id into its full resource name for the message. For
    // example, a missing confirm_button gives a name ending in id/confirm_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
