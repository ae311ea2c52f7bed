/*
 * Binds the edit or reply bubble layout to nine typed fields. inflate builds the tree from
 * R.layout.item_edit_reply_bubble and passes the root to bind. bind finds each child in field
 * order and builds the holder, so the first absent view is the one named in the
 * NullPointerException. layoutEditReply is the root itself, cast rather than looked up, so it and
 * rootView hold the same object, and a root that is not a ConstraintLayout fails with a
 * ClassCastException.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class ItemEditReplyBubbleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final ImageView editOrReplyAttachmentTypeImage;

  @NonNull
  public final ImageView editOrReplyClose;

  @NonNull
  public final ImageView editOrReplyImagePreview;

  @NonNull
  public final MobilistenTextView editOrReplyMessageSubText;

  @NonNull
  public final MobilistenTextView editOrReplyTitleText;

  /**
   * Same object as rootView, since bind takes it from the root by cast.
   */
  @NonNull
  public final ConstraintLayout layoutEditReply;

  @NonNull
  public final View verticalBar;

  private ItemEditReplyBubbleBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull View bottomSpacer, @NonNull ImageView editOrReplyAttachmentTypeImage,
      @NonNull ImageView editOrReplyClose, @NonNull ImageView editOrReplyImagePreview,
      @NonNull MobilistenTextView editOrReplyMessageSubText,
      @NonNull MobilistenTextView editOrReplyTitleText,
      @NonNull ConstraintLayout layoutEditReply, @NonNull View verticalBar) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.bottomSpacer = bottomSpacer;
    this.editOrReplyAttachmentTypeImage = editOrReplyAttachmentTypeImage;
    this.editOrReplyClose = editOrReplyClose;
    this.editOrReplyImagePreview = editOrReplyImagePreview;
    this.editOrReplyMessageSubText = editOrReplyMessageSubText;
    this.editOrReplyTitleText = editOrReplyTitleText;
    this.layoutEditReply = layoutEditReply;
    this.verticalBar = verticalBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditReplyBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so layout attributes on the XML root are not applied
    // until the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditReplyBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to resolve the root's layout params here; the add happens below when
    // asked, and that needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.item_edit_reply_bubble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditReplyBubbleBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // id is reassigned before every lookup so a break carries the failing id out; for example, if
    // barrier is found but bottom_spacer is absent, id holds R.id.bottom_spacer and that name is
    // thrown.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.bottom_spacer;
      View bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = R.id.edit_or_reply_attachment_type_image;
      ImageView editOrReplyAttachmentTypeImage = ViewBindings.findChildViewById(rootView, id);
      if (editOrReplyAttachmentTypeImage == null) {
        break missingId;
      }

      id = R.id.edit_or_reply_close;
      ImageView editOrReplyClose = ViewBindings.findChildViewById(rootView, id);
      if (editOrReplyClose == null) {
        break missingId;
      }

      id = R.id.edit_or_reply_image_preview;
      ImageView editOrReplyImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (editOrReplyImagePreview == null) {
        break missingId;
      }

      id = R.id.edit_or_reply_message_sub_text;
      MobilistenTextView editOrReplyMessageSubText = ViewBindings.findChildViewById(rootView, id);
      if (editOrReplyMessageSubText == null) {
        break missingId;
      }

      id = R.id.edit_or_reply_title_text;
      MobilistenTextView editOrReplyTitleText = ViewBindings.findChildViewById(rootView, id);
      if (editOrReplyTitleText == null) {
        break missingId;
      }

      // findChildViewById searches only below rootView, so the root cannot be found that way and
      // is bound by cast instead; no break can happen here, so id needs no update.
      ConstraintLayout layoutEditReply = (ConstraintLayout) rootView;

      id = R.id.vertical_bar;
      View verticalBar = ViewBindings.findChildViewById(rootView, id);
      if (verticalBar == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field, and it is the same object as
      // layoutEditReply.
      return new ItemEditReplyBubbleBinding((ConstraintLayout) rootView, barrier, bottomSpacer,
          editOrReplyAttachmentTypeImage, editOrReplyClose, editOrReplyImagePreview,
          editOrReplyMessageSubText, editOrReplyTitleText, layoutEditReply, verticalBar);
    }
    // getResourceName gives the package:type/entry name of the id left by the break, which makes
    // the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
