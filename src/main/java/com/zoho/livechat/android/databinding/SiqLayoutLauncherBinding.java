/*
 * Binds the launcher layout: a FrameLayout root with a badge text, an image and two FrameLayout
 * children found by id. bind resolves the badge, the image, siq_launcher_layout and
 * siq_parent_layout in that order, throwing with the first absent id. It stores the root itself as
 * siqLauncherParentLayout, so getRoot and that field return the same object.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqLayoutLauncherBinding implements ViewBinding {
  /**
   * Same FrameLayout as siqLauncherParentLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView siqLauncherBadge;

  @NonNull
  public final ImageView siqLauncherImage;

  @NonNull
  public final FrameLayout siqLauncherLayout;

  /**
   * This field is the root; siqParentLayout below is a separate child looked up by id, despite the
   * similar names.
   */
  @NonNull
  public final FrameLayout siqLauncherParentLayout;

  @NonNull
  public final FrameLayout siqParentLayout;

  private SiqLayoutLauncherBinding(@NonNull FrameLayout rootView, @NonNull TextView siqLauncherBadge,
      @NonNull ImageView siqLauncherImage, @NonNull FrameLayout siqLauncherLayout,
      @NonNull FrameLayout siqLauncherParentLayout, @NonNull FrameLayout siqParentLayout) {
    this.rootView = rootView;
    this.siqLauncherBadge = siqLauncherBadge;
    this.siqLauncherImage = siqLauncherImage;
    this.siqLauncherLayout = siqLauncherLayout;
    this.siqLauncherParentLayout = siqLauncherParentLayout;
    this.siqParentLayout = siqParentLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqLayoutLauncherBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root stays detached and its layout attributes are not
    // resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqLayoutLauncherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent while attaching waits on attachToParent; attaching requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.siq_layout_launcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqLayoutLauncherBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.siq_launcher_badge;
      TextView siqLauncherBadge = ViewBindings.findChildViewById(rootView, id);
      if (siqLauncherBadge == null) {
        break missingId;
      }

      id = R.id.siq_launcher_image;
      ImageView siqLauncherImage = ViewBindings.findChildViewById(rootView, id);
      if (siqLauncherImage == null) {
        break missingId;
      }

      id = R.id.siq_launcher_layout;
      FrameLayout siqLauncherLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqLauncherLayout == null) {
        break missingId;
      }

      // Cast between lookups: a root of another type throws ClassCastException here, after three
      // children were found and before siq_parent_layout is checked.
      FrameLayout siqLauncherParentLayout = (FrameLayout) rootView;

      id = R.id.siq_parent_layout;
      FrameLayout siqParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqParentLayout == null) {
        break missingId;
      }

      return new SiqLayoutLauncherBinding((FrameLayout) rootView, siqLauncherBadge, siqLauncherImage,
          siqLauncherLayout, siqLauncherParentLayout, siqParentLayout);
    }
    // id names the failed lookup, e.g. siq_parent_layout when the three earlier children are
    // present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
