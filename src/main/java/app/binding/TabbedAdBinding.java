/*
 * Binds a LinearLayout root that holds an AdView, a ViewPager, a FrameLayout, a plain View, a
 * TabLayout and a toolbar panel wrapped through ToolbarBinding.bind. Both inflate overloads feed
 * bind, which checks six ids in order and throws a NullPointerException naming the first absent
 * one. The binding only holds the TabLayout and ViewPager; no call here connects them to each
 * other.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

public final class TabbedAdBinding {
  private final LinearLayout rootView;

  public final AdView adView;

  public final ViewPager viewPager;

  public final FrameLayout frameLayout;

  /**
   * Typed as a plain View, so a widget of any class carrying this id satisfies the lookup.
   */
  public final View dividerView;

  public final TabLayout tabLayout;

  public final ToolbarBinding includedPanel;

  private TabbedAdBinding(LinearLayout rootView, AdView adView, ViewPager viewPager,
      FrameLayout frameLayout, View dividerView, TabLayout tabLayout,
      ToolbarBinding includedPanel) {
    this.rootView = rootView;
    this.adView = adView;
    this.viewPager = viewPager;
    this.frameLayout = frameLayout;
    this.dividerView = dividerView;
    this.tabLayout = tabLayout;
    this.includedPanel = includedPanel;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static TabbedAdBinding inflate(LayoutInflater inflater) {
    // With a null parent, the inflater ignores layout_ attributes on the root until the caller
    // adds the view to a container.
    return inflate(inflater, null, false);
  }

  public static TabbedAdBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done by hand below, so attachToParent
    // set to true needs a non-null parent.
    View root = inflater.inflate(2131492895, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TabbedAdBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296341;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = 2131296912;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = 2131297114;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131297116;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131297118;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = 2131297180;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      // The panel view is wrapped by ToolbarBinding.bind before the binding is built. Anything
      // that call throws leaves bind unchanged.
      ToolbarBinding binding_includedPanel = ToolbarBinding.bind(includedPanel);

      // The LinearLayout cast comes after all six lookups, so a root of the wrong type gives a
      // ClassCastException only when every child exists.
      return new TabbedAdBinding((LinearLayout) rootView, adView, viewPager, frameLayout,
          dividerView, tabLayout, binding_includedPanel);
    }
    // For example, if adView, viewPager and frameLayout are found but the divider's id is absent,
    // id still holds that fourth value, the message names its resource, and the TabLayout and
    // panel are never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
