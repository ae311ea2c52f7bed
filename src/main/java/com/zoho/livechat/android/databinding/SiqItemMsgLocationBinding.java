/*
 * Binds the location message item layout, a ConstraintLayout root with a connector view and a
 * location image. bind finds the two children by id, casts the root, and throws with the name of
 * the first missing id, so a binding never holds a null view.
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

public final class SiqItemMsgLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final ImageView siqLocationImage;

  /**
   * Same object as rootView, filled in bind by casting the root.
   */
  @NonNull
  public final ConstraintLayout siqMsgLocation;

  private SiqItemMsgLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull ImageView siqLocationImage,
      @NonNull ConstraintLayout siqMsgLocation) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqLocationImage = siqLocationImage;
    this.siqMsgLocation = siqMsgLocation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMsgLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, since parent.addView is called on it.
   */
  @NonNull
  public static SiqItemMsgLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.siq_item_msg_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemMsgLocationBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error below.
    int id;
    // Example: if siq_location_image is absent, the connector lookup succeeds, id keeps
    // R.id.siq_location_image, and the error names that id.
    missingId: {
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      id = R.id.siq_location_image;
      ImageView siqLocationImage = ViewBindings.findChildViewById(rootView, id);
      if (siqLocationImage == null) {
        break missingId;
      }

      // The root is not a child, so it is taken by cast; a root of another type throws a
      // ClassCastException here.
      ConstraintLayout siqMsgLocation = (ConstraintLayout) rootView;

      return new SiqItemMsgLocationBinding((ConstraintLayout) rootView, connectorView,
          siqLocationImage, siqMsgLocation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
