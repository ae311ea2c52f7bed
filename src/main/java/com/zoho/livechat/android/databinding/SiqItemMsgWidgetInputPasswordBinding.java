/*
 * Binds the views of the siq_item_msg_widget_input_password layout to typed fields. The views
 * include a button with its text and a visibility icon inside its own layout, next to the edit
 * text and error view. Either inflate overload builds the tree and passes its root to bind. bind
 * finds every required child by id, in a fixed order, before calling the private constructor. If
 * any child is absent, no binding is created and a NullPointerException names the first missing
 * id. The fields are final, so one binding stays tied to the single tree it was built from.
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

public final class SiqItemMsgWidgetInputPasswordBinding implements ViewBinding {
  /**
   * Root returned by getRoot; the same object is also stored in siqChatCardTypeInputPassword,
   * because bind passes the one cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final LinearLayout siqChatCardButton;

  @NonNull
  public final TextView siqChatCardButtonText;

  @NonNull
  public final ImageView siqChatCardImage;

  @NonNull
  public final TextView siqChatCardInputErrorview;

  @NonNull
  public final EditText siqChatCardInputPasswordEdittext;

  @NonNull
  public final LinearLayout siqChatCardInputPasswordParent;

  /**
   * Found by its own id, separate from the RelativeLayout that contains it, so callers get both
   * the container and the image inside it.
   */
  @NonNull
  public final ImageView siqChatCardInputPasswordVisibilityIcon;

  @NonNull
  public final RelativeLayout siqChatCardInputPasswordVisibilityLayout;

  /**
   * Filled by casting the root rather than by lookup, so it always equals getRoot().
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeInputPassword;

  @NonNull
  public final TextView siqInputPasswordTimetextview;

  private SiqItemMsgWidgetInputPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull LinearLayout siqChatCardButton,
      @NonNull TextView siqChatCardButtonText, @NonNull ImageView siqChatCardImage,
      @NonNull TextView siqChatCardInputErrorview,
      @NonNull EditText siqChatCardInputPasswordEdittext,
      @NonNull LinearLayout siqChatCardInputPasswordParent,
      @NonNull ImageView siqChatCardInputPasswordVisibilityIcon,
      @NonNull RelativeLayout siqChatCardInputPasswordVisibilityLayout,
      @NonNull ConstraintLayout siqChatCardTypeInputPassword,
      @NonNull TextView siqInputPasswordTimetextview) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardButton = siqChatCardButton;
    this.siqChatCardButtonText = siqChatCardButtonText;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardInputErrorview = siqChatCardInputErrorview;
    this.siqChatCardInputPasswordEdittext = siqChatCardInputPasswordEdittext;
    this.siqChatCardInputPasswordParent = siqChatCardInputPasswordParent;
    this.siqChatCardInputPasswordVisibilityIcon = siqChatCardInputPasswordVisibilityIcon;
    this.siqChatCardInputPasswordVisibilityLayout = siqChatCardInputPasswordVisibilityLayout;
    this.siqChatCardTypeInputPassword = siqChatCardTypeInputPassword;
    this.siqInputPasswordTimetextview = siqInputPasswordTimetextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMsgWidgetInputPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false yields a detached root that has no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetInputPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only so it can generate layout params for it; attaching stays
    // false so the layout root, not the parent, comes back, and it is added by hand below.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_input_password, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, because this call would then throw
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemMsgWidgetInputPasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each assignment to id comes before its lookup, so a break leaves id on the failing view;
      // if siq_chat_card_button is found but siq_chat_card_button_text is not, the message names
      // siq_chat_card_button_text.
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_button;
      LinearLayout siqChatCardButton = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardButton == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_button_text;
      TextView siqChatCardButtonText = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardButtonText == null) {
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

      id = R.id.siq_chat_card_input_password_edittext;
      EditText siqChatCardInputPasswordEdittext = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputPasswordEdittext == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_input_password_parent;
      LinearLayout siqChatCardInputPasswordParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputPasswordParent == null) {
        break missingId;
      }

      // The mixed-case ids must match the layout exactly, or the lookup returns null and bind
      // throws for this id.
      id = R.id.siq_chat_card_input_password_visibilityIcon;
      ImageView siqChatCardInputPasswordVisibilityIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputPasswordVisibilityIcon == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_input_password_visibilityLayout;
      RelativeLayout siqChatCardInputPasswordVisibilityLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardInputPasswordVisibilityLayout == null) {
        break missingId;
      }

      // A ClassCastException here means the layout root is not a ConstraintLayout; it is raised
      // only after the nine lookups above have passed.
      ConstraintLayout siqChatCardTypeInputPassword = (ConstraintLayout) rootView;

      id = R.id.siq_input_password_timetextview;
      TextView siqInputPasswordTimetextview = ViewBindings.findChildViewById(rootView, id);
      if (siqInputPasswordTimetextview == null) {
        break missingId;
      }

      return new SiqItemMsgWidgetInputPasswordBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardButton, siqChatCardButtonText, siqChatCardImage, siqChatCardInputErrorview,
          siqChatCardInputPasswordEdittext, siqChatCardInputPasswordParent,
          siqChatCardInputPasswordVisibilityIcon, siqChatCardInputPasswordVisibilityLayout,
          siqChatCardTypeInputPassword, siqInputPasswordTimetextview);
    }
    // Runs only after a break, since the block otherwise returns; getResourceName converts the int
    // id into a readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
