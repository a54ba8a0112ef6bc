/*
 * Wraps a FrameLayout root whose only bound child is an included panel, passed on to
 * ProfileInfoBinding.bind. The three-argument inflate feeds bind. If the panel id is missing, bind
 * throws a NullPointerException naming it.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

public final class IncludeFrameBinding {
  private final FrameLayout rootView;

  public final ProfileInfoBinding includedPanel;

  private IncludeFrameBinding(FrameLayout rootView, ProfileInfoBinding includedPanel) {
    this.rootView = rootView;
    this.includedPanel = includedPanel;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static IncludeFrameBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only. attachToParent set to true needs a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(2131493007, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static IncludeFrameBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = 2131296461;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      ProfileInfoBinding binding_includedPanel = ProfileInfoBinding.bind(includedPanel);

      // The FrameLayout cast follows the panel lookup and nested bind, so a root of the wrong type
      // fails only after both have run.
      return new IncludeFrameBinding((FrameLayout) rootView, binding_includedPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
