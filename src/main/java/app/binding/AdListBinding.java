/*
 * Binds a ConstraintLayout root that holds an AdView, a title TextView, a RecyclerView and a
 * toolbar panel wrapped through ToolbarBinding.bind. bind looks up the children in a fixed order
 * and throws a NullPointerException naming the first missing id. contentLayout is not looked up,
 * because it is the root itself. Both inflate overloads feed bind.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;

public final class AdListBinding {
  private final ConstraintLayout rootView;

  public final AdView adView;

  public final TextView titleText;

  public final RecyclerView itemList;

  /**
   * Same object that getRoot returns, not a separate child view.
   */
  public final ConstraintLayout contentLayout;

  public final ToolbarBinding includedPanel;

  private AdListBinding(ConstraintLayout rootView, AdView adView, TextView titleText,
      RecyclerView itemList, ConstraintLayout contentLayout, ToolbarBinding includedPanel) {
    this.rootView = rootView;
    this.adView = adView;
    this.titleText = titleText;
    this.itemList = itemList;
    this.contentLayout = contentLayout;
    this.includedPanel = includedPanel;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AdListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout params. Attaching is manual, so attachToParent
    // set to true needs a non-null parent.
    View root = inflater.inflate(2131492892, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdListBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296341;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = 2131296603;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296962;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      // The cast comes before the toolbar lookup. If the root is not a ConstraintLayout, a
      // ClassCastException is thrown here even when the panel id is also absent, so that
      // NullPointerException is never reached.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131297180;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      // The found panel view is wrapped by ToolbarBinding.bind before the binding is built, so
      // includedPanel exposes a binding, not a raw view.
      ToolbarBinding binding_includedPanel = ToolbarBinding.bind(includedPanel);

      return new AdListBinding((ConstraintLayout) rootView, adView, titleText, itemList,
          contentLayout, binding_includedPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
