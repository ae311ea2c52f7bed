/*
 * Binds the image preview screen. inflate builds R.layout.siq_image_preview, and bind looks up six
 * children: the ZoomableImageView, the send icon and its container, and the top bar with its back
 * button and title. bind then passes them, with the ConstraintLayout root, to the private
 * constructor. An instance exists only when every child was found, so each field is non-null.
 * Lookup stops at the first absent view, which is reported by resource name in a
 * NullPointerException.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.customviews.ZoomableImageView;

/**
 * Image preview layout with a zoomable image, a top bar and a send button.
 */
public final class SiqImagePreviewBinding implements ViewBinding {
  /**
   * Not looked up: bind casts the view it is given, so a root other than a ConstraintLayout throws
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Zoomable image shown in the preview.
   */
  @NonNull
  public final ZoomableImageView siqImagepreview;

  /**
   * Send icon drawn inside the send button.
   */
  @NonNull
  public final ImageView siqImagepreviewSendIcon;

  /**
   * Container for the send icon.
   */
  @NonNull
  public final FrameLayout siqImagepreviewSendLayout;

  /**
   * Back button in the top bar.
   */
  @NonNull
  public final ImageView siqImgpreviewBack;

  /**
   * Title text shown in the top bar.
   */
  @NonNull
  public final TextView siqImgpreviewTitle;

  /**
   * Top bar holding the back button and title.
   */
  @NonNull
  public final RelativeLayout siqImgpreviewTop;

  private SiqImagePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ZoomableImageView siqImagepreview, @NonNull ImageView siqImagepreviewSendIcon,
      @NonNull FrameLayout siqImagepreviewSendLayout, @NonNull ImageView siqImgpreviewBack,
      @NonNull TextView siqImgpreviewTitle, @NonNull RelativeLayout siqImgpreviewTop) {
    this.rootView = rootView;
    this.siqImagepreview = siqImagepreview;
    this.siqImagepreviewSendIcon = siqImagepreviewSendIcon;
    this.siqImagepreviewSendLayout = siqImagepreviewSendLayout;
    this.siqImgpreviewBack = siqImgpreviewBack;
    this.siqImgpreviewTitle = siqImgpreviewTitle;
    this.siqImgpreviewTop = siqImgpreviewTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is left unattached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so inflate returns the layout's own root rather than parent;
    // bind relies on getting that root.
    View root = inflater.inflate(R.layout.siq_image_preview, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which requires parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqImagePreviewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // id is reassigned before every lookup, so the value left at a break names the failing view.
      // For example, a missing back button leaves id at R.id.siq_imgpreview_back, and the title
      // and top bar are never searched.
      id = R.id.siq_imagepreview;
      // findChildViewById searches below rootView, skipping rootView itself, and returns null
      // rather than throwing when no view matches.
      ZoomableImageView siqImagepreview = ViewBindings.findChildViewById(rootView, id);
      if (siqImagepreview == null) {
        break missingId;
      }

      id = R.id.siq_imagepreview_send_icon;
      ImageView siqImagepreviewSendIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqImagepreviewSendIcon == null) {
        break missingId;
      }

      id = R.id.siq_imagepreview_send_layout;
      FrameLayout siqImagepreviewSendLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqImagepreviewSendLayout == null) {
        break missingId;
      }

      id = R.id.siq_imgpreview_back;
      ImageView siqImgpreviewBack = ViewBindings.findChildViewById(rootView, id);
      if (siqImgpreviewBack == null) {
        break missingId;
      }

      id = R.id.siq_imgpreview_title;
      TextView siqImgpreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (siqImgpreviewTitle == null) {
        break missingId;
      }

      id = R.id.siq_imgpreview_top;
      RelativeLayout siqImgpreviewTop = ViewBindings.findChildViewById(rootView, id);
      if (siqImgpreviewTop == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed.
      return new SiqImagePreviewBinding((ConstraintLayout) rootView, siqImagepreview,
          siqImagepreviewSendIcon, siqImagepreviewSendLayout, siqImgpreviewBack, siqImgpreviewTitle,
          siqImgpreviewTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
