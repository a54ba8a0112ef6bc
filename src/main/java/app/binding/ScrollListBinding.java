/*
 * Wraps the NestedScrollView root of R.layout.card_child4 with a button, an image, an empty-state
 * text, a RecyclerView and a footer text. Both inflate overloads pass the root to bind, attaching
 * it to a parent only when asked. bind checks the ids in order and throws on the first one that is
 * missing. scrollView is the root itself, so rootView and scrollView are the same object.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class ScrollListBinding {
  private final NestedScrollView rootView;

  public final Button actionButton;

  public final ImageView iconImage;

  /**
   * Assigned from the root in bind, not from a child lookup.
   */
  public final NestedScrollView scrollView;

  public final TextView emptyText;

  /**
   * bind only finds this view; it sets no adapter or layout manager on it.
   */
  public final RecyclerView recyclerView;

  public final TextView footerText;

  private ScrollListBinding(NestedScrollView rootView, Button actionButton, ImageView iconImage,
      NestedScrollView scrollView, TextView emptyText, RecyclerView recyclerView,
      TextView footerText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.iconImage = iconImage;
    this.scrollView = scrollView;
    this.emptyText = emptyText;
    this.recyclerView = recyclerView;
    this.footerText = footerText;
  }

  public NestedScrollView getRoot() {
    return rootView;
  }

  public static ScrollListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScrollListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached, so a true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.card_child4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScrollListBinding bind(View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // The cast runs after two lookups, so a root that is not a NestedScrollView throws
      // ClassCastException before empty_text is checked.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new ScrollListBinding((NestedScrollView) rootView, actionButton, iconImage, scrollView,
          emptyText, recyclerView, footerText);
    }
    // id names the failed lookup; for example, R.id.recycler_view when action_button, icon_image
    // and empty_text were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
