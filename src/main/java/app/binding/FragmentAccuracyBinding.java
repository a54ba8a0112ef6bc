/*
 * Binds fragment_accuracy, a LinearLayout holding three mode cards (highest, balanced, eco), each
 * with a title, description, tick image and halo view, plus two extra highest-mode labels. inflate
 * builds the tree and calls bind, which looks all seventeen ids up in a fixed order and creates
 * the binding only once every one is found. The order matters only for errors: the first missing
 * id is the one named in the thrown exception.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;

/**
 * Views of fragment_accuracy: a card for each of the highest, balanced and eco modes.
 */
public final class FragmentAccuracyBinding {
  /**
   * Private root; getRoot returns it typed as LinearLayout.
   */
  private final LinearLayout rootView;

  /**
   * Each card field is an androidx CardView, so the layout must use that class under these ids or
   * the lookup's cast fails.
   */
  public final CardView highestCard;

  public final TextView highestTitle;

  public final TextView highestDesc;

  public final ImageView highestPrecisionTick;

  /**
   * Halo views are typed as plain View; any view class is accepted under these ids.
   */
  public final View highestFadeHalo;

  public final CardView balancedCard;

  public final TextView balancedTitle;

  public final TextView balancedDesc;

  public final ImageView balancedPrecisionTick;

  public final View balancedFadeHalo;

  public final CardView ecoCard;

  public final TextView ecoTitle;

  public final TextView ecoDesc;

  public final ImageView ecoPrecisionTick;

  public final View ecoFadeHalo;

  /**
   * These two labels belong to the highest mode only; balanced and eco have no counterpart.
   */
  public final TextView highestFeatureDesc;

  public final TextView highestBattery;

  /**
   * Argument order must match the call in bind exactly; several parameters share a type, so a swap
   * would compile and bind the wrong view.
   */
  private FragmentAccuracyBinding(LinearLayout rootView, CardView highestCard, TextView highestTitle, TextView highestDesc, ImageView highestPrecisionTick, View highestFadeHalo, CardView balancedCard, TextView balancedTitle, TextView balancedDesc, ImageView balancedPrecisionTick, View balancedFadeHalo, CardView ecoCard, TextView ecoTitle, TextView ecoDesc, ImageView ecoPrecisionTick, View ecoFadeHalo, TextView highestFeatureDesc, TextView highestBattery) {
    this.rootView = rootView;
    this.highestCard = highestCard;
    this.highestTitle = highestTitle;
    this.highestDesc = highestDesc;
    this.highestPrecisionTick = highestPrecisionTick;
    this.highestFadeHalo = highestFadeHalo;
    this.balancedCard = balancedCard;
    this.balancedTitle = balancedTitle;
    this.balancedDesc = balancedDesc;
    this.balancedPrecisionTick = balancedPrecisionTick;
    this.balancedFadeHalo = balancedFadeHalo;
    this.ecoCard = ecoCard;
    this.ecoTitle = ecoTitle;
    this.ecoDesc = ecoDesc;
    this.ecoPrecisionTick = ecoPrecisionTick;
    this.ecoFadeHalo = ecoFadeHalo;
    this.highestFeatureDesc = highestFeatureDesc;
    this.highestBattery = highestBattery;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload: no parent and no attaching.
   */
  public static FragmentAccuracyBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentAccuracyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params to the inflated root; adding happens
    // below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_accuracy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentAccuracyBinding bind(View rootView) {
    // Set before every lookup so the error path after the block reports the id that was not found.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the exception.
    missingId: {
      id = R.id.highest_card;
      // A view of another class under this id throws ClassCastException at this assignment instead
      // of breaking out.
      CardView highestCard = ViewBindings.findChildViewById(rootView, id);
      if (highestCard == null) {
        break missingId;
      }

      id = R.id.highest_title;
      TextView highestTitle = ViewBindings.findChildViewById(rootView, id);
      if (highestTitle == null) {
        break missingId;
      }

      id = R.id.highest_desc;
      TextView highestDesc = ViewBindings.findChildViewById(rootView, id);
      if (highestDesc == null) {
        break missingId;
      }

      id = R.id.highest_precision_tick;
      ImageView highestPrecisionTick = ViewBindings.findChildViewById(rootView, id);
      if (highestPrecisionTick == null) {
        break missingId;
      }

      id = R.id.highest_fade_halo;
      View highestFadeHalo = ViewBindings.findChildViewById(rootView, id);
      if (highestFadeHalo == null) {
        break missingId;
      }

      id = R.id.balanced_card;
      CardView balancedCard = ViewBindings.findChildViewById(rootView, id);
      if (balancedCard == null) {
        break missingId;
      }

      id = R.id.balanced_title;
      TextView balancedTitle = ViewBindings.findChildViewById(rootView, id);
      if (balancedTitle == null) {
        break missingId;
      }

      id = R.id.balanced_desc;
      TextView balancedDesc = ViewBindings.findChildViewById(rootView, id);
      if (balancedDesc == null) {
        break missingId;
      }

      id = R.id.balanced_precision_tick;
      ImageView balancedPrecisionTick = ViewBindings.findChildViewById(rootView, id);
      if (balancedPrecisionTick == null) {
        break missingId;
      }

      id = R.id.balanced_fade_halo;
      View balancedFadeHalo = ViewBindings.findChildViewById(rootView, id);
      if (balancedFadeHalo == null) {
        break missingId;
      }

      id = R.id.eco_card;
      CardView ecoCard = ViewBindings.findChildViewById(rootView, id);
      if (ecoCard == null) {
        break missingId;
      }

      id = R.id.eco_title;
      TextView ecoTitle = ViewBindings.findChildViewById(rootView, id);
      if (ecoTitle == null) {
        break missingId;
      }

      id = R.id.eco_desc;
      TextView ecoDesc = ViewBindings.findChildViewById(rootView, id);
      if (ecoDesc == null) {
        break missingId;
      }

      id = R.id.eco_precision_tick;
      ImageView ecoPrecisionTick = ViewBindings.findChildViewById(rootView, id);
      if (ecoPrecisionTick == null) {
        break missingId;
      }

      id = R.id.eco_fade_halo;
      View ecoFadeHalo = ViewBindings.findChildViewById(rootView, id);
      if (ecoFadeHalo == null) {
        break missingId;
      }

      // Lookup order follows the field order, not the card grouping; the last two highest-mode
      // labels are checked after the eco card.
      id = R.id.highest_feature_desc;
      TextView highestFeatureDesc = ViewBindings.findChildViewById(rootView, id);
      if (highestFeatureDesc == null) {
        break missingId;
      }

      id = R.id.highest_battery;
      TextView highestBattery = ViewBindings.findChildViewById(rootView, id);
      if (highestBattery == null) {
        break missingId;
      }

      // All seventeen views are non-null here; the root must be a LinearLayout for the cast.
      return new FragmentAccuracyBinding((LinearLayout) rootView, highestCard, highestTitle, highestDesc, highestPrecisionTick, highestFadeHalo, balancedCard, balancedTitle, balancedDesc, balancedPrecisionTick, balancedFadeHalo, ecoCard, ecoTitle, ecoDesc, ecoPrecisionTick, ecoFadeHalo, highestFeatureDesc, highestBattery);
    }
    // getResourceName gives the full resource name in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
