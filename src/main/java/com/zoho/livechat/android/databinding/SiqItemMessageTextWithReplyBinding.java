/*
 * Binds the reply message item layout, whose root must be a ConstraintLayout, to a connector view
 * and a system-generated indicator icon. Both inflate overloads build the layout without attaching
 * it, optionally add it to the parent, and pass it to bind, which checks the required children.
 * siqMsgTextLayout is the root itself, so it and getRoot return the same object.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemMessageTextWithReplyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final ConstraintLayout siqMsgTextLayout;

  @NonNull
  public final ImageView siqSystemGeneratedIndicationIcon;

  private SiqItemMessageTextWithReplyBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull ConstraintLayout siqMsgTextLayout,
      @NonNull ImageView siqSystemGeneratedIndicationIcon) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqMsgTextLayout = siqMsgTextLayout;
    this.siqSystemGeneratedIndicationIcon = siqSystemGeneratedIndicationIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMessageTextWithReplyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes from XML are not turned into LayoutParams for
    // any parent type.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMessageTextWithReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater create LayoutParams that fit parent while leaving
    // attachment to the next step; if attachToParent is true, parent must not be null, or addView
    // throws.
    View root = inflater.inflate(R.layout.siq_item_message_text_with_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemMessageTextWithReplyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      // This cast sits between the two lookups, so a root that is not a ConstraintLayout fails
      // with ClassCastException rather than the missing-ID exception.
      ConstraintLayout siqMsgTextLayout = (ConstraintLayout) rootView;

      id = R.id.siq_system_generated_indication_icon;
      ImageView siqSystemGeneratedIndicationIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqSystemGeneratedIndicationIcon == null) {
        break missingId;
      }

      return new SiqItemMessageTextWithReplyBinding((ConstraintLayout) rootView, connectorView,
          siqMsgTextLayout, siqSystemGeneratedIndicationIcon);
    }
    // Example: if the connector is found but the icon is not, id holds
    // siq_system_generated_indication_icon, and that resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
