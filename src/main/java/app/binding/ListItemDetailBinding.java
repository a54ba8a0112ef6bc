/*
 * Binds the list_item_detail layout, a LinearLayout root, to typed fields. bind requires thirteen
 * children found by id: detail_layout, three cards, eight labels and footer_text. It uses the root
 * itself as footerLayout and throws NullPointerException naming the first required child it cannot
 * find. The constructor then looks up eight more views (six TextViews, an info card and a debug
 * layout), which stay null when the inflated layout lacks them. Callers must null-check those
 * eight before use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.belverel.sw.ion.R;

public final class ListItemDetailBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelFive;

  @NonNull
  public final TextView labelSix;

  @NonNull
  public final TextView labelSeven;

  @NonNull
  public final TextView labelEight;

  @NonNull
  public final CardView cardFirst;

  @NonNull
  public final CardView cardSecond;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView footerText;

  /**
   * The first of eight optional views filled in by the constructor. Each of them is null when its
   * id is absent from the inflated layout.
   */
  public final TextView formatsInfoButton;

  public final TextView exportTxtButton;

  public final TextView exportCsvButton;

  public final TextView exportJsonButton;

  /**
   * Found under export_ai48hour_json_button; null when absent.
   */
  public final TextView exportAI48HourJsonButton;

  public final TextView exportAI30DayJsonButton;

  public final CardView infoCard;

  public final LinearLayout debugLayout;

  private ListItemDetailBinding(@NonNull LinearLayout rootLayout,
      @NonNull LinearLayout contentLayout, @NonNull CardView headerCard,
      @NonNull TextView labelOne, @NonNull TextView labelTwo, @NonNull TextView labelThree,
      @NonNull TextView labelFour, @NonNull TextView labelFive, @NonNull TextView labelSix,
      @NonNull TextView labelSeven, @NonNull TextView labelEight, @NonNull CardView cardFirst,
      @NonNull CardView cardSecond, @NonNull LinearLayout footerLayout,
      @NonNull TextView footerText) {
    this.rootLayout = rootLayout;
    // Optional lookups run in the constructor, after bind has checked the required views, so a
    // missing one yields null instead of an exception.
    this.formatsInfoButton = ViewBindings.findChildViewById(rootLayout, R.id.formats_info_button);
    this.exportTxtButton = ViewBindings.findChildViewById(rootLayout, R.id.export_txt_button);
    this.exportCsvButton = ViewBindings.findChildViewById(rootLayout, R.id.export_csv_button);
    this.exportJsonButton = ViewBindings.findChildViewById(rootLayout, R.id.export_json_button);
    this.exportAI48HourJsonButton = ViewBindings.findChildViewById(rootLayout, R.id.export_ai48hour_json_button);
    this.exportAI30DayJsonButton = ViewBindings.findChildViewById(rootLayout, R.id.export_ai30day_json_button);
    this.infoCard = ViewBindings.findChildViewById(rootLayout, R.id.info_card);
    this.debugLayout = ViewBindings.findChildViewById(rootLayout, R.id.debug_layout);
    this.contentLayout = contentLayout;
    this.headerCard = headerCard;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
    this.labelSeven = labelSeven;
    this.labelEight = labelEight;
    this.cardFirst = cardFirst;
    this.cardSecond = cardSecond;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ListItemDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached; the caller must add getRoot() to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, which needs parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.list_item_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDetailBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in constructor-parameter order, and a break leaves id on the first missing one.
    // If label_one through label_four exist but label_five does not, the message names label_five
    // and later ids are never checked.
    missingId: {
      id = R.id.detail_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.header_card;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.label_one;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.label_two;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.label_three;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.label_four;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.label_five;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = R.id.label_six;
      TextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = R.id.label_seven;
      TextView labelSeven = ViewBindings.findChildViewById(rootView, id);
      if (labelSeven == null) {
        break missingId;
      }

      id = R.id.label_eight;
      TextView labelEight = ViewBindings.findChildViewById(rootView, id);
      if (labelEight == null) {
        break missingId;
      }

      id = R.id.card_first;
      CardView cardFirst = ViewBindings.findChildViewById(rootView, id);
      if (cardFirst == null) {
        break missingId;
      }

      id = R.id.card_second;
      CardView cardSecond = ViewBindings.findChildViewById(rootView, id);
      if (cardSecond == null) {
        break missingId;
      }

      // Not a lookup: footerLayout is the root, so it cannot be missing, only of the wrong type.
      LinearLayout footerLayout = (LinearLayout) rootView;

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new ListItemDetailBinding((LinearLayout) rootView, contentLayout, headerCard,
          labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix, labelSeven, labelEight,
          cardFirst, cardSecond, footerLayout, footerText);
    }
    // Only required views lead here; the optional ones never cause this exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
