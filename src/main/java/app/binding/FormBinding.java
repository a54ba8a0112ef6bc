/*
 * Binds the form layout: a ConstraintLayout root with a button, two divider views, a text input
 * and two TextViews. The inflate overloads create the layout and pass the root to bind. bind looks
 * up each child by id in a fixed order and builds the binding only when all are present.
 * contentLayout is the root itself, not a separate child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.belverel.sw.ion.R;

public final class FormBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final EditText promoCodeInputField;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView footerText;

  private FormBinding(@NonNull ConstraintLayout rootLayout, @NonNull Button submitButton,
      @NonNull View dividerTop, @NonNull View dividerBottom, @NonNull EditText promoCodeInputField,
      @NonNull TextView labelText, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView footerText) {
    this.rootLayout = rootLayout;
    this.submitButton = submitButton;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
    this.promoCodeInputField = promoCodeInputField;
    this.labelText = labelText;
    this.contentLayout = contentLayout;
    this.footerText = footerText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FormBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root is not attached and gets no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is passed only to resolve layout parameters. addView below does the attaching and
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks here with id still set to that lookup's id. For example, if
    // submit_button and divider_top exist but divider_bottom does not, id is R.id.divider_bottom.
    missingId: {
      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.divider_bottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.input_field;
      EditText promoCodeInputField = ViewBindings.findChildViewById(rootView, id);
      if (promoCodeInputField == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after the first five
      // lookups have passed.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new FormBinding((ConstraintLayout) rootView, submitButton, dividerTop, dividerBottom,
          promoCodeInputField, labelText, contentLayout, footerText);
    }
    // Builds the message from the resource name of the id that stopped the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
