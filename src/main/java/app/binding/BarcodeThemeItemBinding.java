/*
 * Wraps the barcode_theme_item layout. inflate builds the view tree and hands it to bind, which
 * finds the one required child by id and wraps it in a nested ProfileDetailBinding. If that child
 * is missing, bind throws an exception naming its resource id instead of returning a binding with
 * a null field.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Views of barcode_theme_item: the included profile_detail.
 */
public final class BarcodeThemeItemBinding {
  private final FrameLayout rootView;

  public final ProfileDetailBinding contentInclude;

  private BarcodeThemeItemBinding(FrameLayout rootView, ProfileDetailBinding contentInclude) {
    this.rootView = rootView;
    this.contentInclude = contentInclude;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static BarcodeThemeItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BarcodeThemeItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only supplies layout params.
    // The view is added by hand below, and attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.barcode_theme_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BarcodeThemeItemBinding bind(View rootView) {
    int id;
    // id is set before the lookup so that, after the break, it still holds the id that was not
    // found.
    missingId: {
      id = R.id.content_include;
      View contentIncludeView = ViewBindings.findChildViewById(rootView, id);
      if (contentIncludeView == null) {
        break missingId;
      }
      ProfileDetailBinding contentInclude = ProfileDetailBinding.bind(contentIncludeView);

      return new BarcodeThemeItemBinding((FrameLayout) rootView, contentInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
