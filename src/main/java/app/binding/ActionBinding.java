/*
 * Binds the action row layout. bind finds the icon and three text views under a LinearLayout root,
 * and inflate creates the layout and then binds it. A missing view stops bind with an exception
 * naming its id.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

/**
 * Views of action, a settings row with an icon and three texts.
 */
public final class ActionBinding {
  private final LinearLayout rootView;

  public final ImageView iconImage;

  public final TextView primaryText;

  public final TextView secondaryText;

  public final TextView detailText;

  private ActionBinding(LinearLayout rootView, ImageView iconImage, TextView primaryText, TextView secondaryText, TextView detailText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.detailText = detailText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root's layout attributes are not resolved against one.
   */
  public static ActionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the row itself; it is added to the parent afterwards
    // when asked.
    View root = inflater.inflate(R.layout.action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionBinding bind(View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id naming the missing view for the
    // message below.
    missingId: {
      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.primary_text;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.secondary_text;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.detail_text;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a LinearLayout.
      return new ActionBinding((LinearLayout) rootView, iconImage, primaryText, secondaryText, detailText);
    }
    // getResourceName resolves the id to its full name, such as package:id/detail_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
