/*
 * Wraps a root view that must itself be a Toolbar; bind throws NullPointerException with message
 * rootView on null and ClassCastException on any other type.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarBinding {
  private final Toolbar rootView;

  private ToolbarBinding(Toolbar rootView) {
    this.rootView = rootView;
  }

  public Toolbar getRoot() {
    return rootView;
  }

  public static ToolbarBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ToolbarBinding((Toolbar) rootView);
  }
}
