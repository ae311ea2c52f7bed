/*
 * Binds the replied-message preview views when the layout is inflated straight into a caller's
 * container instead of under a root of its own. inflate adds the layout's views to parent and then
 * binds parent, so getRoot returns that container and every field is a descendant of it. bind
 * checks six ids in a fixed order and throws on the first one absent.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class SiqItemRepliedMessageBinding implements ViewBinding {
  /**
   * Not a view from this layout: it is the container passed to inflate or the view handed to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView imageRepliedAttachmentType;

  @NonNull
  public final View repliedMessageBackground;

  @NonNull
  public final MobilistenTextView textViewRepliedMessage;

  @NonNull
  public final MobilistenTextView textViewRepliedMessageSenderName;

  @NonNull
  public final View verticalBar;

  @NonNull
  public final View verticalBarBottomSpace;

  /**
   * Private; bind calls it only after all six lookups have returned views.
   */
  private SiqItemRepliedMessageBinding(@NonNull View rootView,
      @NonNull ImageView imageRepliedAttachmentType, @NonNull View repliedMessageBackground,
      @NonNull MobilistenTextView textViewRepliedMessage,
      @NonNull MobilistenTextView textViewRepliedMessageSenderName, @NonNull View verticalBar,
      @NonNull View verticalBarBottomSpace) {
    this.rootView = rootView;
    this.imageRepliedAttachmentType = imageRepliedAttachmentType;
    this.repliedMessageBackground = repliedMessageBackground;
    this.textViewRepliedMessage = textViewRepliedMessage;
    this.textViewRepliedMessageSenderName = textViewRepliedMessageSenderName;
    this.verticalBar = verticalBar;
    this.verticalBarBottomSpace = verticalBarBottomSpace;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemRepliedMessageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked by hand despite the annotation, so a null container fails here with the message
    // parent before any inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This overload attaches the inflated views to parent, so its return value is not needed; bind
    // then finds them among parent's descendants.
    inflater.inflate(R.layout.siq_item_replied_message, parent);
    return bind(parent);
  }

  @NonNull
  public static SiqItemRepliedMessageBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to report its id.
    int id;
    // Sharing one exit keeps the error path in one place; the return at the end of the block is
    // the only way out without throwing.
    missingId: {
      id = R.id.image_replied_attachment_type;
      ImageView imageRepliedAttachmentType = ViewBindings.findChildViewById(rootView, id);
      if (imageRepliedAttachmentType == null) {
        break missingId;
      }

      id = R.id.replied_message_background;
      View repliedMessageBackground = ViewBindings.findChildViewById(rootView, id);
      if (repliedMessageBackground == null) {
        break missingId;
      }

      id = R.id.text_view_replied_message;
      MobilistenTextView textViewRepliedMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewRepliedMessage == null) {
        break missingId;
      }

      id = R.id.text_view_replied_message_sender_name;
      MobilistenTextView textViewRepliedMessageSenderName = ViewBindings.findChildViewById(rootView, id);
      if (textViewRepliedMessageSenderName == null) {
        break missingId;
      }

      id = R.id.vertical_bar;
      View verticalBar = ViewBindings.findChildViewById(rootView, id);
      if (verticalBar == null) {
        break missingId;
      }

      id = R.id.vertical_bar_bottom_space;
      View verticalBarBottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (verticalBarBottomSpace == null) {
        break missingId;
      }

      return new SiqItemRepliedMessageBinding(rootView, imageRepliedAttachmentType,
          repliedMessageBackground, textViewRepliedMessage, textViewRepliedMessageSenderName,
          verticalBar, verticalBarBottomSpace);
    }
    // id holds the failed lookup; a container lacking vertical_bar, for instance, passes the first
    // four checks and reports that id by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
