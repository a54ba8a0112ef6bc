/*
 * Binds the stats_placeholder layout, whose top view is a CardView holding a ShimmerFrameLayout
 * and three divider views. inflate creates the tree and passes it to bind. bind finds shimmer,
 * then the first, second and third dividers in that order, and throws with the resource name of
 * the first one absent.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.cardview.widget.CardView;
import com.facebook.shimmer.ShimmerFrameLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Views of stats_placeholder, a shimmering stats row.
 */
public final class StatsPlaceholderBinding {
  /**
   * Typed CardView because bind casts the layout's root to it.
   */
  private final CardView rootView;

  public final ShimmerFrameLayout shimmer;

  /**
   * The dividers are plain View fields, so a view of any type with these ids passes.
   */
  public final View firstDivider;

  public final View secondDivider;

  public final View thirdDivider;

  private StatsPlaceholderBinding(CardView rootView, ShimmerFrameLayout shimmer, View firstDivider, View secondDivider, View thirdDivider) {
    this.rootView = rootView;
    this.shimmer = shimmer;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
    this.thirdDivider = thirdDivider;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static StatsPlaceholderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static StatsPlaceholderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null. With it false, the result stays detached
    // and the caller adds it.
    View root = inflater.inflate(R.layout.stats_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StatsPlaceholderBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.shimmer;
      ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }

      id = R.id.first_divider;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.id.second_divider;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = R.id.third_divider;
      View thirdDivider = ViewBindings.findChildViewById(rootView, id);
      if (thirdDivider == null) {
        break missingId;
      }

      return new StatsPlaceholderBinding((CardView) rootView, shimmer, firstDivider, secondDivider, thirdDivider);
    }
    // Example: a layout with shimmer and first_divider but no second_divider stops at the third
    // lookup, so the message names second_divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
