/*
 * Binds the frame_holder layout, a FrameLayout whose one required child is an included layout
 * under content_include. bind finds that view, passes it to ProfileCardBinding.bind and wraps the
 * result. If the id is not found, bind throws naming content_include.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belverel.sw.ion.R;

public final class FrameHolderBinding {
  @NonNull
  private final FrameLayout rootFrame;

  @NonNull
  public final ProfileCardBinding contentInclude;

  private FrameHolderBinding(@NonNull FrameLayout rootFrame,
      @NonNull ProfileCardBinding contentInclude) {
    this.rootFrame = rootFrame;
    this.contentInclude = contentInclude;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootFrame;
  }

  @NonNull
  public static FrameHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below attaches the root when asked, so parent must then be non-null.
    View root = inflater.inflate(R.layout.frame_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameHolderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_include;
      View contentInclude = ViewBindings.findChildViewById(rootView, id);
      if (contentInclude == null) {
        break missingId;
      }
      // The nested binding is built from the included view itself rather than from the FrameLayout
      // root.
      ProfileCardBinding contentIncludeBinding = ProfileCardBinding.bind(contentInclude);

      return new FrameHolderBinding((FrameLayout) rootView, contentIncludeBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
