/*
 * Binds the image message item layout to typed fields: the image and its blur view, scrim and
 * spacer views, attachment details, and the time, edited and status views. inflate inflates the
 * layout and passes its root to bind. bind resolves fourteen children by id in a fixed order and
 * casts the root itself. The first absent child stops the lookups and raises a
 * NullPointerException that names its id, so a binding exists only when every view was found.
 * Fields are final and set once in the private constructor.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

/**
 * Instances come only from bind, since the constructor is private.
 */
public final class SiqItemMsgImgBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot, filled in bind by casting the given view to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomSpacerViewCard;

  @NonNull
  public final View connectorView;

  @NonNull
  public final View gradientScrimView;

  @NonNull
  public final View scrimView;

  @NonNull
  public final RelativeLayout siqAttachmentDetailParent;

  @NonNull
  public final MobilistenTextView siqAttachmentDetailText;

  @NonNull
  public final ImageView siqAttachmentIcon;

  @NonNull
  public final MobilistenTextView siqImageMessageEdited;

  @NonNull
  public final ImageView siqImageStatusIcon;

  @NonNull
  public final ConstraintLayout siqImageStatusParent;

  @NonNull
  public final MobilistenTextView siqImageTimeView;

  @NonNull
  public final ImageView siqMsgAttImg;

  /**
   * Typed only as View, so a caller needs a cast to use anything beyond View methods on it.
   */
  @NonNull
  public final View siqMsgAttImgBlur;

  /**
   * Same object as rootView, taken in bind by cast rather than by lookup.
   */
  @NonNull
  public final ConstraintLayout siqMsgImgView;

  @NonNull
  public final View topSpacerViewCard;

  private SiqItemMsgImgBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSpacerViewCard, @NonNull View connectorView,
      @NonNull View gradientScrimView, @NonNull View scrimView,
      @NonNull RelativeLayout siqAttachmentDetailParent,
      @NonNull MobilistenTextView siqAttachmentDetailText, @NonNull ImageView siqAttachmentIcon,
      @NonNull MobilistenTextView siqImageMessageEdited, @NonNull ImageView siqImageStatusIcon,
      @NonNull ConstraintLayout siqImageStatusParent, @NonNull MobilistenTextView siqImageTimeView,
      @NonNull ImageView siqMsgAttImg, @NonNull View siqMsgAttImgBlur,
      @NonNull ConstraintLayout siqMsgImgView, @NonNull View topSpacerViewCard) {
    this.rootView = rootView;
    this.bottomSpacerViewCard = bottomSpacerViewCard;
    this.connectorView = connectorView;
    this.gradientScrimView = gradientScrimView;
    this.scrimView = scrimView;
    this.siqAttachmentDetailParent = siqAttachmentDetailParent;
    this.siqAttachmentDetailText = siqAttachmentDetailText;
    this.siqAttachmentIcon = siqAttachmentIcon;
    this.siqImageMessageEdited = siqImageMessageEdited;
    this.siqImageStatusIcon = siqImageStatusIcon;
    this.siqImageStatusParent = siqImageStatusParent;
    this.siqImageTimeView = siqImageTimeView;
    this.siqMsgAttImg = siqMsgAttImg;
    this.siqMsgAttImgBlur = siqMsgAttImgBlur;
    this.siqMsgImgView = siqMsgImgView;
    this.topSpacerViewCard = topSpacerViewCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so no parent is available to build layout params
   * for the root.
   */
  @NonNull
  public static SiqItemMsgImgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, because parent.addView is called on
   * it; a null parent then throws a NullPointerException.
   */
  @NonNull
  public static SiqItemMsgImgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout root rather than the parent, while a
    // non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.siq_item_msg_img, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout; otherwise the cast throws a ClassCastException once the
   * thirteen lookups before it pass.
   */
  @NonNull
  public static SiqItemMsgImgBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error below.
    int id;
    // Only the first missing view is reported. For example, if siq_msg_att_img is absent, the
    // eleven lookups before it succeed, id holds R.id.siq_msg_att_img, and the blur and top spacer
    // views are never checked.
    missingId: {
      id = R.id.bottom_spacer_view_card;
      View bottomSpacerViewCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacerViewCard == null) {
        break missingId;
      }

      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      id = R.id.gradient_scrim_view;
      View gradientScrimView = ViewBindings.findChildViewById(rootView, id);
      if (gradientScrimView == null) {
        break missingId;
      }

      id = R.id.scrim_view;
      View scrimView = ViewBindings.findChildViewById(rootView, id);
      if (scrimView == null) {
        break missingId;
      }

      id = R.id.siq_attachment_detail_parent;
      RelativeLayout siqAttachmentDetailParent = ViewBindings.findChildViewById(rootView, id);
      if (siqAttachmentDetailParent == null) {
        break missingId;
      }

      id = R.id.siq_attachment_detail_text;
      MobilistenTextView siqAttachmentDetailText = ViewBindings.findChildViewById(rootView, id);
      if (siqAttachmentDetailText == null) {
        break missingId;
      }

      id = R.id.siq_attachment_icon;
      ImageView siqAttachmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqAttachmentIcon == null) {
        break missingId;
      }

      id = R.id.siq_image_message_edited;
      MobilistenTextView siqImageMessageEdited = ViewBindings.findChildViewById(rootView, id);
      if (siqImageMessageEdited == null) {
        break missingId;
      }

      id = R.id.siq_image_status_icon;
      ImageView siqImageStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqImageStatusIcon == null) {
        break missingId;
      }

      id = R.id.siq_image_status_parent;
      ConstraintLayout siqImageStatusParent = ViewBindings.findChildViewById(rootView, id);
      if (siqImageStatusParent == null) {
        break missingId;
      }

      id = R.id.siq_image_timeView;
      MobilistenTextView siqImageTimeView = ViewBindings.findChildViewById(rootView, id);
      if (siqImageTimeView == null) {
        break missingId;
      }

      id = R.id.siq_msg_att_img;
      ImageView siqMsgAttImg = ViewBindings.findChildViewById(rootView, id);
      if (siqMsgAttImg == null) {
        break missingId;
      }

      id = R.id.siq_msg_att_img_blur;
      View siqMsgAttImgBlur = ViewBindings.findChildViewById(rootView, id);
      if (siqMsgAttImgBlur == null) {
        break missingId;
      }

      // The root is the layout's top view and not a child, so it is taken by cast; this happens
      // before the top spacer lookup, so a wrong root type fails first.
      ConstraintLayout siqMsgImgView = (ConstraintLayout) rootView;

      id = R.id.top_spacer_view_card;
      View topSpacerViewCard = ViewBindings.findChildViewById(rootView, id);
      if (topSpacerViewCard == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found a view, so no argument here is null.
      return new SiqItemMsgImgBinding((ConstraintLayout) rootView, bottomSpacerViewCard,
          connectorView, gradientScrimView, scrimView, siqAttachmentDetailParent,
          siqAttachmentDetailText, siqAttachmentIcon, siqImageMessageEdited, siqImageStatusIcon,
          siqImageStatusParent, siqImageTimeView, siqMsgAttImg, siqMsgAttImgBlur, siqMsgImgView,
          topSpacerViewCard);
    }
    // Turns the kept integer id into its package:type/entry resource name, so the message names
    // the missing view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
