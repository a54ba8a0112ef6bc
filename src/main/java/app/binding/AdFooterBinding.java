/*
 * Binds a LinearLayout root that holds an AdView, a FrameLayout and two included panels, each
 * panel wrapped in its own binding. Both inflate paths end in bind. bind checks the four ids in a
 * fixed order, passes each panel view to AdFooterPanelBinding.bind or ToolbarBinding.bind, and
 * throws a NullPointerException naming the first id it cannot find.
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

public final class AdFooterBinding {
  private final LinearLayout rootView;

  public final AdView adView;

  public final FrameLayout frameLayout;

  /**
   * Nested binding built by AdFooterPanelBinding.bind from the footer panel view found under the
   * root.
   */
  public final AdFooterPanelBinding footerPanel;

  public final ToolbarBinding includedPanel;

  private AdFooterBinding(LinearLayout rootView, AdView adView, FrameLayout frameLayout,
      AdFooterPanelBinding footerPanel, ToolbarBinding includedPanel) {
    this.rootView = rootView;
    this.adView = adView;
    this.frameLayout = frameLayout;
    this.footerPanel = footerPanel;
    this.includedPanel = includedPanel;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdFooterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false lets the parent supply layout params without attaching. Attaching is done by
    // hand afterwards, so attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(2131492898, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdFooterBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296341;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = 2131296475;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131296550;
      View footerPanel = ViewBindings.findChildViewById(rootView, id);
      if (footerPanel == null) {
        break missingId;
      }
      // The footer panel is bound before includedPanel is looked up, so any exception from
      // AdFooterPanelBinding.bind escapes ahead of a missing toolbar id.
      AdFooterPanelBinding binding_footerPanel = AdFooterPanelBinding.bind(footerPanel);

      id = 2131297180;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      ToolbarBinding binding_includedPanel = ToolbarBinding.bind(includedPanel);

      // rootView is cast only here, after all four lookups succeed, so a root that is not a
      // LinearLayout gives a ClassCastException instead of a missing-view error.
      return new AdFooterBinding((LinearLayout) rootView, adView, frameLayout,
          binding_footerPanel, binding_includedPanel);
    }
    // For example, if adView and frameLayout are found but the footer panel id is not, id still
    // holds that third value and the message names its resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
