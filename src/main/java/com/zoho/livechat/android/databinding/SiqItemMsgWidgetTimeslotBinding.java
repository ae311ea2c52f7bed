/*
 * Binds the views of the time-slot widget message item to typed fields. Both inflate overloads
 * build the layout and hand its root to bind. bind resolves each required child by id in a fixed
 * order. It either returns a binding with every field set or throws naming the first id it could
 * not find. The root ConstraintLayout fills two fields, so getRoot and siqChatCardTypeTimeslots
 * return the same object.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemMsgWidgetTimeslotBinding implements ViewBinding {
  /**
   * Exposed through getRoot; bind stores this same root in siqChatCardTypeTimeslots as well.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final TextView siqChatCardButtonText;

  @NonNull
  public final ImageView siqChatCardImage;

  @NonNull
  public final ConstraintLayout siqChatCardTypeTimeslots;

  @NonNull
  public final LinearLayout siqTimeslotButtonView;

  @NonNull
  public final ImageView siqTimeslotCalenderIcon;

  /**
   * Private, so instances come only from bind once every lookup has returned a view.
   */
  private SiqItemMsgWidgetTimeslotBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull TextView siqChatCardButtonText,
      @NonNull ImageView siqChatCardImage, @NonNull ConstraintLayout siqChatCardTypeTimeslots,
      @NonNull LinearLayout siqTimeslotButtonView, @NonNull ImageView siqTimeslotCalenderIcon) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardButtonText = siqChatCardButtonText;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardTypeTimeslots = siqChatCardTypeTimeslots;
    this.siqTimeslotButtonView = siqTimeslotButtonView;
    this.siqTimeslotCalenderIcon = siqTimeslotCalenderIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMsgWidgetTimeslotBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes have no container to build params from,
    // and the view stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetTimeslotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params that fit parent while
    // leaving the add to the next step; a true attachToParent therefore needs a non-null parent,
    // as addView is called on it.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_timeslot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemMsgWidgetTimeslotBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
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

      // No lookup here: the root itself is this view, so a root that is not a ConstraintLayout
      // throws ClassCastException at this cast rather than reporting a missing id.
      ConstraintLayout siqChatCardTypeTimeslots = (ConstraintLayout) rootView;

      id = R.id.siq_timeslot_button_view;
      LinearLayout siqTimeslotButtonView = ViewBindings.findChildViewById(rootView, id);
      if (siqTimeslotButtonView == null) {
        break missingId;
      }

      id = R.id.siq_timeslot_calender_icon;
      ImageView siqTimeslotCalenderIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqTimeslotCalenderIcon == null) {
        break missingId;
      }

      return new SiqItemMsgWidgetTimeslotBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardButtonText, siqChatCardImage, siqChatCardTypeTimeslots, siqTimeslotButtonView,
          siqTimeslotCalenderIcon);
    }
    // Reached only through break, with id still set to the lookup that failed; a layout lacking
    // connector_view, for example, stops at the first check and reports a name of the form
    // package:id/connector_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
