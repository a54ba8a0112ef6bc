/*
 * Wraps the pager_item layout, a FrameLayout whose only required child is the list with id
 * recycler_view. The inflate overloads build the tree and pass it to bind, which returns the
 * binding or throws naming recycler_view when it is absent.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

/**
 * Views of pager_item, one page of a list.
 */
public final class PagerItemBinding {
  private final FrameLayout rootView;

  public final RecyclerView recyclerView;

  private PagerItemBinding(FrameLayout rootView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static PagerItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PagerItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent as true with a null parent fails at addView, because parent is used
    // directly.
    View root = inflater.inflate(R.layout.pager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PagerItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the top view of pager_item is not a
      // FrameLayout.
      return new PagerItemBinding((FrameLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
