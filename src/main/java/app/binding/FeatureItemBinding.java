/*
 * Binds feature_item, a LinearLayout row with a section label, a description and a CheckBox
 * toggle. bind looks the three up in that order and builds the binding only when all are found;
 * otherwise it throws, naming the first missing id.
 */
package app.binding;

import com.belverel.sw.ion.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

/**
 * Views of feature_item, a feature row with an optional section label.
 */
public final class FeatureItemBinding {
  private final LinearLayout rootView;

  /**
   * bind treats this view as required: if its id is absent, binding fails instead of leaving this
   * field null.
   */
  public final TextView sectionLabel;

  public final TextView description;

  public final CheckBox toggle;

  private FeatureItemBinding(LinearLayout rootView, TextView sectionLabel, TextView description, CheckBox toggle) {
    this.rootView = rootView;
    this.sectionLabel = sectionLabel;
    this.description = description;
    this.toggle = toggle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FeatureItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FeatureItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root is added to parent only when asked; a null parent
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.feature_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FeatureItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.section_label;
      TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabel == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.toggle;
      CheckBox toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the root must be a LinearLayout or the cast
      // throws.
      return new FeatureItemBinding((LinearLayout) rootView, sectionLabel, description, toggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
