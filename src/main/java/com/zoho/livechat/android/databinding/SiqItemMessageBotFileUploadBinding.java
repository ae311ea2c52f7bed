/*
 * Holds typed references to the views of the siq_item_message_bot_file_upload layout: a connector
 * view, a background image, an icon, a button view with its text, a ConstraintLayout Group, and
 * the root itself as the layout parent. The inflate methods build the tree and pass it to bind.
 * bind looks up six children and treats the root as the seventh view. Any missing child ends bind
 * with an exception, so no binding is ever built with a null field.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class SiqItemMessageBotFileUploadBinding implements ViewBinding {
  /**
   * This is the same object as siqBotFileUploadLayoutParent. It is held separately so getRoot can
   * return it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final ImageView siqBotFileUploadBackgroundImage;

  /**
   * Group is a ConstraintLayout helper view. It is found by id like the other children.
   */
  @NonNull
  public final Group siqBotFileUploadButtonGroup;

  @NonNull
  public final MobilistenTextView siqBotFileUploadButtonText;

  @NonNull
  public final View siqBotFileUploadButtonView;

  @NonNull
  public final ImageView siqBotFileUploadIconImageView;

  @NonNull
  public final ConstraintLayout siqBotFileUploadLayoutParent;

  private SiqItemMessageBotFileUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull ImageView siqBotFileUploadBackgroundImage,
      @NonNull Group siqBotFileUploadButtonGroup,
      @NonNull MobilistenTextView siqBotFileUploadButtonText,
      @NonNull View siqBotFileUploadButtonView,
      @NonNull ImageView siqBotFileUploadIconImageView,
      @NonNull ConstraintLayout siqBotFileUploadLayoutParent) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqBotFileUploadBackgroundImage = siqBotFileUploadBackgroundImage;
    this.siqBotFileUploadButtonGroup = siqBotFileUploadButtonGroup;
    this.siqBotFileUploadButtonText = siqBotFileUploadButtonText;
    this.siqBotFileUploadButtonView = siqBotFileUploadButtonView;
    this.siqBotFileUploadIconImageView = siqBotFileUploadIconImageView;
    this.siqBotFileUploadLayoutParent = siqBotFileUploadLayoutParent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMessageBotFileUploadBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates without a parent, so the root is not attached and gets no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMessageBotFileUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only uses parent for layout params. The add below
    // runs on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.siq_item_message_bot_file_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemMessageBotFileUploadBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup so that the code after the block reports the view that
      // was missing. Lookups search the root's descendants in a fixed order.
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      id = R.id.siq_bot_file_upload_background_image;
      ImageView siqBotFileUploadBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (siqBotFileUploadBackgroundImage == null) {
        break missingId;
      }

      id = R.id.siq_bot_file_upload_button_group;
      Group siqBotFileUploadButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (siqBotFileUploadButtonGroup == null) {
        break missingId;
      }

      id = R.id.siq_bot_file_upload_button_text;
      MobilistenTextView siqBotFileUploadButtonText = ViewBindings.findChildViewById(rootView, id);
      if (siqBotFileUploadButtonText == null) {
        break missingId;
      }

      id = R.id.siq_bot_file_upload_button_view;
      View siqBotFileUploadButtonView = ViewBindings.findChildViewById(rootView, id);
      if (siqBotFileUploadButtonView == null) {
        break missingId;
      }

      id = R.id.siq_bot_file_upload_icon_image_view;
      ImageView siqBotFileUploadIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (siqBotFileUploadIconImageView == null) {
        break missingId;
      }

      // The root is the layout parent. It is cast only after every child lookup succeeds, so a
      // wrong root type fails here with ClassCastException rather than with the missing-view
      // message.
      ConstraintLayout siqBotFileUploadLayoutParent = (ConstraintLayout) rootView;

      return new SiqItemMessageBotFileUploadBinding((ConstraintLayout) rootView, connectorView,
          siqBotFileUploadBackgroundImage, siqBotFileUploadButtonGroup, siqBotFileUploadButtonText,
          siqBotFileUploadButtonView, siqBotFileUploadIconImageView, siqBotFileUploadLayoutParent);
    }
    // For example, if siq_bot_file_upload_button_text is absent, three lookups succeed first and
    // id holds that view's id. The message then ends with
    // package:id/siq_bot_file_upload_button_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
