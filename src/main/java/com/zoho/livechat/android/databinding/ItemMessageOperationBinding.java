/*
 * Binds one message operation row: an icon, a label and the row's root. inflate builds the tree
 * from R.layout.item_message_operation and passes the root to bind. bind finds the image and the
 * text among the root's descendants and fails with a NullPointerException naming the first one
 * absent. messageOperationParent is the root itself, so it and rootView hold the same object.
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
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class ItemMessageOperationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageOperation;

  /**
   * Same object as rootView; bind casts the root rather than looking this up.
   */
  @NonNull
  public final ConstraintLayout messageOperationParent;

  @NonNull
  public final MobilistenTextView textOperation;

  private ItemMessageOperationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageOperation, @NonNull ConstraintLayout messageOperationParent,
      @NonNull MobilistenTextView textOperation) {
    this.rootView = rootView;
    this.imageOperation = imageOperation;
    this.messageOperationParent = messageOperationParent;
    this.textOperation = textOperation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageOperationBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so layout attributes on the XML root are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build the root's layout params, and the explicit add below runs only
    // when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_message_operation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageOperationBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // image_operation is checked first, so if both children are absent its name is the one
      // reported.
      id = R.id.image_operation;
      ImageView imageOperation = ViewBindings.findChildViewById(rootView, id);
      if (imageOperation == null) {
        break missingId;
      }

      // The root is bound by cast because the child search never examines the root itself; no
      // break follows, so id still holds the image id.
      ConstraintLayout messageOperationParent = (ConstraintLayout) rootView;

      id = R.id.text_operation;
      MobilistenTextView textOperation = ViewBindings.findChildViewById(rootView, id);
      if (textOperation == null) {
        break missingId;
      }

      return new ItemMessageOperationBinding((ConstraintLayout) rootView, imageOperation,
          messageOperationParent, textOperation);
    }
    // getResourceName converts the id left by the break into its package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
