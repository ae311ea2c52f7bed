/*
 * Binds the views of the siq_item_msg_widget_input_url layout to typed fields. These are the URL
 * edit text and its parent layout, an error view, a send button, an image, a connector view and a
 * time text. inflate turns the layout into a view tree and calls bind. bind requires every listed
 * child and throws NullPointerException naming the first one it cannot find. The root is exposed
 * both through getRoot() and through siqChatCardTypeInputUrl.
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

public final class SiqItemMsgWidgetInputUrlBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the same cast root in siqChatCardTypeInputUrl as well.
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
  public final RelativeLayout siqChatCardInputSendButton;

  @NonNull
  public final EditText siqChatCardInputUrlEdittext;

  @NonNull
  public final LinearLayout siqChatCardInputUrlParent;

  /**
   * Filled by casting the root, so it always equals getRoot() and has no id check.
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeInputUrl;

  @NonNull
  public final TextView siqInputUrlTimetextview;

  /**
   * Private, so a binding exists only after bind has confirmed that every view is non-null.
   */
  private SiqItemMsgWidgetInputUrlBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull ImageView siqChatCardImage,
      @NonNull TextView siqChatCardInputErrorview,
      @NonNull RelativeLayout siqChatCardInputSendButton,
      @NonNull EditText siqChatCardInputUrlEdittext,
      @NonNull LinearLayout siqChatCardInputUrlParent,
      @NonNull ConstraintLayout siqChatCardTypeInputUrl, @NonNull TextView siqInputUrlTimetextview) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardInputErrorview = siqChatCardInputErrorview;
    this.siqChatCardInputSendButton = siqChatCardInputSendButton;
    this.siqChatCardInputUrlEdittext = siqChatCardInputUrlEdittext;
    this.siqChatCardInputUrlParent = siqChatCardInputUrlParent;
    this.siqChatCardTypeInputUrl = siqChatCardTypeInputUrl;
    this.siqInputUrlTimetextview = siqInputUrlTimetextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMsgWidgetInputUrlBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetInputUrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params, while attach stays false so the inflater
    // returns the layout root; attaching, if requested, happens by addView below.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_input_url, parent, false);
    // Passing true with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemMsgWidgetInputUrlBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is updated before each lookup, so after a break it names the view that failed; for
      // example, a missing siq_chat_card_input_url_edittext is reported even when the four views
      // before it were found.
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

      id = R.id.siq_chat_card_input_send_button;
      RelativeLayout siqChatCardInputSendButton = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputSendButton == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_input_url_edittext;
      EditText siqChatCardInputUrlEdittext = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputUrlEdittext == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_input_url_parent;
      LinearLayout siqChatCardInputUrlParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputUrlParent == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, the cast throws ClassCastException after the six
      // lookups above have passed.
      ConstraintLayout siqChatCardTypeInputUrl = (ConstraintLayout) rootView;

      id = R.id.siq_input_url_timetextview;
      TextView siqInputUrlTimetextview = ViewBindings.findChildViewById(rootView, id);
      if (siqInputUrlTimetextview == null) {
        break missingId;
      }

      return new SiqItemMsgWidgetInputUrlBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardImage, siqChatCardInputErrorview, siqChatCardInputSendButton,
          siqChatCardInputUrlEdittext, siqChatCardInputUrlParent, siqChatCardTypeInputUrl,
          siqInputUrlTimetextview);
    }
    // Reached only after a break; getResourceName gives the readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
