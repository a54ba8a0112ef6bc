/*
 * Binds the social_links layout: a container, a title and subtitle, and five icon images, all
 * required. The inflate overloads inflate the layout and delegate to bind, which looks the ids up
 * in a fixed order and throws for the first one absent. Callers therefore get either every
 * reference set or no binding at all. Nothing here sets images or click handling; the binding only
 * hands out the views.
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
 * Views of social_links.
 */
public final class SocialLinksBinding {
  /**
   * Returned by getRoot. It is the view passed to bind itself, not a child found by id.
   */
  private final LinearLayout rootView;

  public final LinearLayout container;

  public final TextView title;

  public final TextView subtitle;

  /**
   * The icon fields are ImageView, so each matching id must belong to an ImageView or a subclass.
   */
  public final ImageView facebookIcon;

  public final ImageView instagramIcon;

  public final ImageView linkedInIcon;

  public final ImageView tikTokIcon;

  public final ImageView twitterIcon;

  private SocialLinksBinding(LinearLayout rootView, LinearLayout container, TextView title, TextView subtitle, ImageView facebookIcon, ImageView instagramIcon, ImageView linkedInIcon, ImageView tikTokIcon, ImageView twitterIcon) {
    this.rootView = rootView;
    this.container = container;
    this.title = title;
    this.subtitle = subtitle;
    this.facebookIcon = facebookIcon;
    this.instagramIcon = instagramIcon;
    this.linkedInIcon = linkedInIcon;
    this.tikTokIcon = tikTokIcon;
    this.twitterIcon = twitterIcon;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SocialLinksBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SocialLinksBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root, which bind needs, while
    // the parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.social_links, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SocialLinksBinding bind(View rootView) {
    int id;
    // break missingId skips straight to the error path, with id naming the view just tried.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.facebook_icon;
      ImageView facebookIcon = ViewBindings.findChildViewById(rootView, id);
      if (facebookIcon == null) {
        break missingId;
      }

      id = R.id.instagram_icon;
      ImageView instagramIcon = ViewBindings.findChildViewById(rootView, id);
      if (instagramIcon == null) {
        break missingId;
      }

      id = R.id.linked_in_icon;
      ImageView linkedInIcon = ViewBindings.findChildViewById(rootView, id);
      if (linkedInIcon == null) {
        break missingId;
      }

      id = R.id.tik_tok_icon;
      ImageView tikTokIcon = ViewBindings.findChildViewById(rootView, id);
      if (tikTokIcon == null) {
        break missingId;
      }

      id = R.id.twitter_icon;
      ImageView twitterIcon = ViewBindings.findChildViewById(rootView, id);
      if (twitterIcon == null) {
        break missingId;
      }

      return new SocialLinksBinding((LinearLayout) rootView, container, title, subtitle, facebookIcon, instagramIcon, linkedInIcon, tikTokIcon, twitterIcon);
    }
    // Example: if only twitter_icon is missing, the seven lookups from container through
    // tik_tok_icon succeed, then twitter_icon's id is left in id and named in the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
