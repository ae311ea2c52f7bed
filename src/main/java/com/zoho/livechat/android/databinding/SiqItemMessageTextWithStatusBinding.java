/*
 * Binds the status message item layout, which has a ConstraintLayout root, to its connector view
 * and system-generated indicator icon. The inflate overloads create the view tree without
 * attaching it, add it to the parent when asked, and then call bind, which fails fast if a
 * required child is absent. The root is stored twice, as rootView and as siqMsgTextLayout.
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

public final class SiqItemMessageTextWithStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final ConstraintLayout siqMsgTextLayout;

  @NonNull
  public final ImageView siqSystemGeneratedIndicationIcon;

  private SiqItemMessageTextWithStatusBinding(@NonNull ConstraintLayout rootView,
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
  public static SiqItemMessageTextWithStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment; the caller must attach the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMessageTextWithStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root LayoutParams that match the
    // parent; attachToParent=true with a null parent would throw in addView.
    View root = inflater.inflate(R.layout.siq_item_message_text_with_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemMessageTextWithStatusBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      // The root doubles as the text layout field, so if the root type is not ConstraintLayout, a
      // ClassCastException is raised here, after connector_view has already been found.
      ConstraintLayout siqMsgTextLayout = (ConstraintLayout) rootView;

      id = R.id.siq_system_generated_indication_icon;
      ImageView siqSystemGeneratedIndicationIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqSystemGeneratedIndicationIcon == null) {
        break missingId;
      }

      return new SiqItemMessageTextWithStatusBinding((ConstraintLayout) rootView, connectorView,
          siqMsgTextLayout, siqSystemGeneratedIndicationIcon);
    }
    // id names the last lookup attempted; a missing connector_view is reported before the icon is
    // ever searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
