/*
 * Binds an article list item. inflate builds R.layout.siq_item_article, and bind finds the icon
 * and the two MobilistenTextView fields, siqArticleName and siqArticleViews, under a
 * ConstraintLayout root. The root is exposed both by getRoot and as siqArticleParent. A missing
 * child stops binding with a NullPointerException naming it.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class SiqItemArticleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView siqArticleIcon;

  @NonNull
  public final MobilistenTextView siqArticleName;

  /**
   * The same object as rootView; bind assigns the cast root rather than looking it up.
   */
  @NonNull
  public final ConstraintLayout siqArticleParent;

  @NonNull
  public final MobilistenTextView siqArticleViews;

  private SiqItemArticleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView siqArticleIcon, @NonNull MobilistenTextView siqArticleName,
      @NonNull ConstraintLayout siqArticleParent, @NonNull MobilistenTextView siqArticleViews) {
    this.rootView = rootView;
    this.siqArticleIcon = siqArticleIcon;
    this.siqArticleName = siqArticleName;
    this.siqArticleParent = siqArticleParent;
    this.siqArticleViews = siqArticleViews;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the item's root, not parent. With attachToParent
    // true, the root is added afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.siq_item_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemArticleBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.siq_article_icon;
      ImageView siqArticleIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqArticleIcon == null) {
        break missingId;
      }

      id = R.id.siq_article_name;
      MobilistenTextView siqArticleName = ViewBindings.findChildViewById(rootView, id);
      if (siqArticleName == null) {
        break missingId;
      }

      // This cast sits between lookups, so it runs before siq_article_views is searched. A root
      // that is not a ConstraintLayout therefore throws ClassCastException even if that child is
      // also missing.
      ConstraintLayout siqArticleParent = (ConstraintLayout) rootView;

      // id moves to this view only now, so a break here reports siq_article_views. A miss on the
      // name would have left id at siq_article_name.
      id = R.id.siq_article_views;
      MobilistenTextView siqArticleViews = ViewBindings.findChildViewById(rootView, id);
      if (siqArticleViews == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed, so every field passed in is non-null.
      return new SiqItemArticleBinding((ConstraintLayout) rootView, siqArticleIcon, siqArticleName,
          siqArticleParent, siqArticleViews);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
