/*
 * Holds typed references to an AdView and a FrameLayout found under a LinearLayout root. It can
 * inflate the layout first or bind a view tree the caller already has. Both inflate overloads end
 * in bind, which looks up the two children in order and throws a NullPointerException naming the
 * first one that is absent.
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

public final class AdContainerBinding {
  private final LinearLayout rootView;

  public final AdView adView;

  public final FrameLayout frameLayout;

  private AdContainerBinding(LinearLayout rootView, AdView adView, FrameLayout frameLayout) {
    this.rootView = rootView;
    this.adView = adView;
    this.frameLayout = frameLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AdContainerBinding inflate(LayoutInflater inflater) {
    // With a null parent, the inflater ignores the layout_ attributes on the root until the caller
    // adds the view to a container.
    return inflate(inflater, null, false);
  }

  public static AdContainerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false still lets a non-null parent supply layout params. Because the view is added
    // separately, attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(2131492896, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AdContainerBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this block and skips the rest, so only a tree holding both
    // children reaches the constructor.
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

      return new AdContainerBinding((LinearLayout) rootView, adView, frameLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
