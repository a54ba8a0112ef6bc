/*
 * Binds the header layout, a LinearLayout root with texts, an icon, a button and an included
 * layout wrapped in ProgressButtonBinding. bind looks up the required children in order and throws
 * naming the first id it cannot find. The constructor additionally looks up learn_more_label,
 * which is optional. bodyLayout is the root itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belverel.sw.ion.R;

public final class HeaderBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView iconImage;

  /**
   * Bound to id subtitle_text, while subtitleText is bound to caption_text.
   */
  @NonNull
  public final TextView captionText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ProgressButtonBinding headerInclude;

  /**
   * The same object as the root.
   */
  @NonNull
  public final LinearLayout bodyLayout;

  /**
   * Bound to id action_button.
   */
  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView footerText;

  /**
   * Optional: bind does not check it, so it is null when the inflated layout has no
   * learn_more_label.
   */
  public final TextView learnMoreLabel;

  private HeaderBinding(@NonNull LinearLayout rootLayout, @NonNull TextView titleText,
      @NonNull ImageView iconImage, @NonNull TextView captionText, @NonNull TextView subtitleText,
      @NonNull ProgressButtonBinding headerInclude, @NonNull LinearLayout bodyLayout,
      @NonNull Button submitButton, @NonNull TextView footerText) {
    this.rootLayout = rootLayout;
    // Looked up here instead of in bind, so its absence never throws; callers must check it for
    // null.
    this.learnMoreLabel = ViewBindings.findChildViewById(rootLayout, R.id.learn_more_label);
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.captionText = captionText;
    this.subtitleText = subtitleText;
    this.headerInclude = headerInclude;
    this.bodyLayout = bodyLayout;
    this.submitButton = submitButton;
    this.footerText = footerText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching happens through addView, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the failing view. For example, if
    // the four text and icon lookups succeed but the include is absent, id is R.id.header_include.
    missingId: {
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.header_include;
      View headerInclude = ViewBindings.findChildViewById(rootView, id);
      if (headerInclude == null) {
        break missingId;
      }
      // The included view is handed to ProgressButtonBinding.bind, and only the resulting binding
      // is kept.
      ProgressButtonBinding headerIncludeBinding = ProgressButtonBinding.bind(headerInclude);

      // This cast of the root fails with ClassCastException, rather than the missing-id message,
      // when the root is not a LinearLayout.
      LinearLayout bodyLayout = (LinearLayout) rootView;

      id = R.id.action_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new HeaderBinding((LinearLayout) rootView, titleText, iconImage, captionText,
          subtitleText, headerIncludeBinding, bodyLayout, submitButton, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
