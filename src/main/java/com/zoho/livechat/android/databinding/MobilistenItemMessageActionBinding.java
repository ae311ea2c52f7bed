/*
 * Binds one message action item: an icon, a text and the row's own layout. inflate builds the tree
 * from R.layout.mobilisten_item_message_action and passes the root to bind. bind finds the icon
 * and the text below the root and builds the holder, throwing a NullPointerException naming the
 * first view absent. siqMsgTextLayout is the root itself, so it and rootView hold the same object.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class MobilistenItemMessageActionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView siqMessageActionIcon;

  @NonNull
  public final TextView siqMessageActionText;

  /**
   * Same object as rootView; bind takes it from the root by cast.
   */
  @NonNull
  public final ConstraintLayout siqMsgTextLayout;

  private MobilistenItemMessageActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView siqMessageActionIcon, @NonNull TextView siqMessageActionText,
      @NonNull ConstraintLayout siqMsgTextLayout) {
    this.rootView = rootView;
    this.siqMessageActionIcon = siqMessageActionIcon;
    this.siqMessageActionText = siqMessageActionText;
    this.siqMsgTextLayout = siqMsgTextLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobilistenItemMessageActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so the XML root's layout attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MobilistenItemMessageActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params; the add below runs only when asked, and then
    // parent must be non-null.
    View root = inflater.inflate(R.layout.mobilisten_item_message_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobilistenItemMessageActionBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // The icon is checked before the text, so if both are missing the icon's name is reported.
      id = R.id.siq_message_action_icon;
      ImageView siqMessageActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqMessageActionIcon == null) {
        break missingId;
      }

      id = R.id.siq_message_action_text;
      TextView siqMessageActionText = ViewBindings.findChildViewById(rootView, id);
      if (siqMessageActionText == null) {
        break missingId;
      }

      // The child search never looks at the root itself, so it is bound by cast, and a root that
      // is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout siqMsgTextLayout = (ConstraintLayout) rootView;

      return new MobilistenItemMessageActionBinding((ConstraintLayout) rootView, siqMessageActionIcon,
          siqMessageActionText, siqMsgTextLayout);
    }
    // getResourceName turns the id left by the break into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
