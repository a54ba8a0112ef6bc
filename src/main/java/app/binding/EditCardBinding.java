/*
 * Gives typed access to the child views of the edit_card layout, whose root must be a CardView.
 * inflate builds the layout and passes it to bind, which resolves five children by id in a fixed
 * order and throws on the first one missing.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;

public final class EditCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout containerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView actionText;

  private EditCardBinding(@NonNull CardView rootView, @NonNull FrameLayout containerLayout,
      @NonNull TextView titleText, @NonNull EditText inputField, @NonNull TextView hintText,
      @NonNull TextView actionText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.titleText = titleText;
    this.inputField = inputField;
    this.hintText = hintText;
    this.actionText = actionText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EditCardBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first records its id, so when a null result breaks out here the code below names
    // that id in the exception.
    missingId: {
      id = R.id.edit_container_layout;
      FrameLayout containerLayout =
          ViewBindings.findChildViewById(rootView, R.id.edit_container_layout);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.edit_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.edit_title_text);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.input_field;
      EditText inputField = ViewBindings.findChildViewById(rootView, R.id.input_field);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, R.id.hint_text);
      if (hintText == null) {
        break missingId;
      }

      // actionText is filled from the view with id secondary_text.
      id = R.id.secondary_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, R.id.secondary_text);
      if (actionText == null) {
        break missingId;
      }

      // A root that is not a CardView fails at this cast with ClassCastException, after every
      // child lookup has already succeeded.
      return new EditCardBinding((CardView) rootView, containerLayout, titleText, inputField,
          hintText, actionText);
    }
    // Runs only after a break; the numeric id is converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static EditCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the new root, not parent. Attaching is done
    // by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.edit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
