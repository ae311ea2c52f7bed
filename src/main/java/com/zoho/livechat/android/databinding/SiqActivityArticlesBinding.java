/*
 * Wraps the inflated siq_activity_articles layout, whose root is a LinearLayout, in a holder of
 * final view references: the root, a frame container, a toolbar and a progress bar. Both inflate
 * overloads end in bind, and bind also accepts a view inflated elsewhere. bind finds each required
 * child by id and builds the holder only if all are present; otherwise it throws, naming the
 * missing id.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqActivityArticlesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final FrameLayout siqArticlesFramelayout;

  @NonNull
  public final Toolbar siqArticlesToolbar;

  @NonNull
  public final ProgressBar siqChatProgress;

  /**
   * Private, so holders come only from bind, which has already checked every argument.
   */
  private SiqActivityArticlesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout parentLayout, @NonNull FrameLayout siqArticlesFramelayout,
      @NonNull Toolbar siqArticlesToolbar, @NonNull ProgressBar siqChatProgress) {
    this.rootView = rootView;
    this.parentLayout = parentLayout;
    this.siqArticlesFramelayout = siqArticlesFramelayout;
    this.siqArticlesToolbar = siqArticlesToolbar;
    this.siqChatProgress = siqChatProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqActivityArticlesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqActivityArticlesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are built for it; attaching is done by
    // hand below, so attachToParent true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.siq_activity_articles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqActivityArticlesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root doubles as parentLayout, so no lookup is made for it; a root that is not a
      // LinearLayout fails this cast with ClassCastException.
      LinearLayout parentLayout = (LinearLayout) rootView;

      id = R.id.siq_articles_framelayout;
      FrameLayout siqArticlesFramelayout = ViewBindings.findChildViewById(rootView, id);
      if (siqArticlesFramelayout == null) {
        break missingId;
      }

      id = R.id.siq_articles_toolbar;
      Toolbar siqArticlesToolbar = ViewBindings.findChildViewById(rootView, id);
      if (siqArticlesToolbar == null) {
        break missingId;
      }

      id = R.id.siq_chat_progress;
      ProgressBar siqChatProgress = ViewBindings.findChildViewById(rootView, id);
      if (siqChatProgress == null) {
        break missingId;
      }

      return new SiqActivityArticlesBinding((LinearLayout) rootView, parentLayout,
          siqArticlesFramelayout, siqArticlesToolbar, siqChatProgress);
    }
    // id still holds the lookup that came back null, because each step writes id before searching;
    // if the toolbar is missing, the message names siq_articles_toolbar and the progress bar is
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
