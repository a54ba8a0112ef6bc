/*
 * Binds the views of the card_radio layout, whose root is a CardView, to typed fields. inflate
 * creates the layout, and bind then checks six required children in turn. It throws
 * NullPointerException naming the first missing child; otherwise it passes them all to the private
 * constructor. Only the three-argument inflate exists, so callers always give a parent and say
 * whether to attach.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.belverel.sw.ion.R;

public final class CardRadioBinding {
  @NonNull
  private final CardView rootCard;

  @NonNull
  public final View dividerView;

  @NonNull
  public final Guideline splitGuideline;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final RadioButton optionRadio;

  @NonNull
  public final FrameLayout frameContainer;

  private CardRadioBinding(@NonNull CardView rootCard, @NonNull View dividerView,
      @NonNull Guideline splitGuideline, @NonNull CardView cardView,
      @NonNull ImageView iconImage, @NonNull RadioButton optionRadio,
      @NonNull FrameLayout frameContainer) {
    this.rootCard = rootCard;
    this.dividerView = dividerView;
    this.splitGuideline = splitGuideline;
    this.cardView = cardView;
    this.iconImage = iconImage;
    this.optionRadio = optionRadio;
    this.frameContainer = frameContainer;
  }

  @NonNull
  public CardView getRoot() {
    return rootCard;
  }

  @NonNull
  public static CardRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout parameters. Attaching is done below with addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.card_radio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardRadioBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The id of the current lookup stays in id, so the exception after
    // the block can name it.
    missingId: {
      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.split_guideline;
      Guideline splitGuideline = ViewBindings.findChildViewById(rootView, id);
      if (splitGuideline == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.radio_icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.option_radio;
      RadioButton optionRadio = ViewBindings.findChildViewById(rootView, id);
      if (optionRadio == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // The root is cast to CardView only here, after all lookups have succeeded, so a wrong root
      // type surfaces as ClassCastException rather than a missing-id message.
      return new CardRadioBinding((CardView) rootView, dividerView, splitGuideline, cardView,
          iconImage, optionRadio, frameContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
