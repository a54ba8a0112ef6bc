package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Views of ad_footer_panel.
 */
public final class AdFooterPanelBinding {
  private final LinearLayout rootView;

  private AdFooterPanelBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdFooterPanelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AdFooterPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ad_footer_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdFooterPanelBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new AdFooterPanelBinding((LinearLayout) rootView);
  }
}
