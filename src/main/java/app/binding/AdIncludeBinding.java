/*
 * Binds a LinearLayout root that holds an AdView, a FrameLayout and a toolbar panel wrapped
 * through ToolbarBinding.bind. The AdView and FrameLayout ids match AdContainerBinding's, and the
 * panel lookup comes last. Every inflate path ends in bind, which throws a NullPointerException
 * naming the first absent id.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;

public final class AdIncludeBinding {
  private final LinearLayout rootView;

  public final AdView adView;

  public final FrameLayout frameLayout;

  public final ToolbarBinding includedPanel;

  private AdIncludeBinding(LinearLayout rootView, AdView adView, FrameLayout frameLayout,
      ToolbarBinding includedPanel) {
    this.rootView = rootView;
    this.adView = adView;
    this.frameLayout = frameLayout;
    this.includedPanel = includedPanel;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdIncludeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdIncludeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens by hand below, so
    // attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(2131492897, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdIncludeBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296341;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = 2131296505;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131297180;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      // Reached only after both earlier views are found. Anything thrown by ToolbarBinding.bind
      // leaves this method unchanged.
      ToolbarBinding binding_includedPanel = ToolbarBinding.bind(includedPanel);

      // The LinearLayout cast runs last, so a wrong root type shows up as a ClassCastException
      // only when every child exists.
      return new AdIncludeBinding((LinearLayout) rootView, adView, frameLayout,
          binding_includedPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
