/*
 * Binds the views of the siq_item_msg_widget_input_name layout to typed fields. Either inflate
 * overload builds the view tree from that layout and hands its root to bind. bind looks up each
 * required child by id and either constructs the binding or throws, naming the first id it could
 * not find. All fields are set once in the private constructor, so one binding always points into
 * one inflated tree, reached through getRoot and the public final fields.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemMsgWidgetInputNameBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind passes the same cast root here and to
   * siqChatCardTypeInputName, so both name one object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final ImageView siqChatCardImage;

  @NonNull
  public final TextView siqChatCardInputErrorview;

  @NonNull
  public final EditText siqChatCardInputNameEdittext;

  @NonNull
  public final LinearLayout siqChatCardInputNameParent;

  @NonNull
  public final RelativeLayout siqChatCardInputSendButton;

  @NonNull
  public final ImageView siqChatCardInputSendButtonIcon;

  /**
   * Not found by id: bind fills it with the root view cast to ConstraintLayout, so it is identical
   * to getRoot().
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeInputName;

  @NonNull
  public final TextView siqInputNameTimetextview;

  private SiqItemMsgWidgetInputNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull ImageView siqChatCardImage,
      @NonNull TextView siqChatCardInputErrorview, @NonNull EditText siqChatCardInputNameEdittext,
      @NonNull LinearLayout siqChatCardInputNameParent,
      @NonNull RelativeLayout siqChatCardInputSendButton,
      @NonNull ImageView siqChatCardInputSendButtonIcon,
      @NonNull ConstraintLayout siqChatCardTypeInputName, @NonNull TextView siqInputNameTimetextview) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardInputErrorview = siqChatCardInputErrorview;
    this.siqChatCardInputNameEdittext = siqChatCardInputNameEdittext;
    this.siqChatCardInputNameParent = siqChatCardInputNameParent;
    this.siqChatCardInputSendButton = siqChatCardInputSendButton;
    this.siqChatCardInputSendButtonIcon = siqChatCardInputSendButtonIcon;
    this.siqChatCardTypeInputName = siqChatCardTypeInputName;
    this.siqInputNameTimetextview = siqInputNameTimetextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMsgWidgetInputNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned view is detached and not added to any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetInputNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so the root's layout params are generated for that
    // container; attach stays false here so the inflater returns the layout root rather than the
    // parent, and attaching is done by addView below.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_input_name, parent, false);
    // A true attachToParent needs a non-null parent, because a null parent makes this addView call
    // throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemMsgWidgetInputNameBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the view that failed;
      // for example, if connector_view is found but siq_chat_card_image is not, the exception
      // names siq_chat_card_image.
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_image;
      ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardImage == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_input_errorview;
      TextView siqChatCardInputErrorview = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputErrorview == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_input_name_edittext;
      EditText siqChatCardInputNameEdittext = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputNameEdittext == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_input_name_parent;
      LinearLayout siqChatCardInputNameParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputNameParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_input_send_button;
      RelativeLayout siqChatCardInputSendButton = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputSendButton == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_input_send_button_icon;
      ImageView siqChatCardInputSendButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputSendButtonIcon == null) {
        break missingId;
      }

      // The root is taken by cast, not by a child lookup, so no id check guards this field.
      ConstraintLayout siqChatCardTypeInputName = (ConstraintLayout) rootView;

      id = R.id.siq_input_name_timetextview;
      TextView siqInputNameTimetextview = ViewBindings.findChildViewById(rootView, id);
      if (siqInputNameTimetextview == null) {
        break missingId;
      }

      return new SiqItemMsgWidgetInputNameBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardImage, siqChatCardInputErrorview, siqChatCardInputNameEdittext,
          siqChatCardInputNameParent, siqChatCardInputSendButton, siqChatCardInputSendButtonIcon,
          siqChatCardTypeInputName, siqInputNameTimetextview);
    }
    // Reached only through a break, since the labeled block otherwise returns; getResourceName
    // turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
