/*
 * Binds the message loading dialog layout to typed fields for a progress bar, an inner loading
 * layout, a background view and a text view. inflate builds the tree from
 * R.layout.item_message_loading_dialog and passes the root to bind. bind checks each child in
 * order and throws a NullPointerException naming the first one missing. layoutMessageLoadingDialog
 * is the root itself, so it and rootView hold the same object.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class ItemMessageLoadingDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind takes it from the root by cast, not by lookup.
   */
  @NonNull
  public final ConstraintLayout layoutMessageLoadingDialog;

  @NonNull
  public final ProgressBar loader;

  /**
   * A nested ConstraintLayout found below the root, distinct from layoutMessageLoadingDialog.
   */
  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final View modalBackground;

  @NonNull
  public final MobilistenTextView textLoadingMessages;

  private ItemMessageLoadingDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutMessageLoadingDialog, @NonNull ProgressBar loader,
      @NonNull ConstraintLayout loadingLayout, @NonNull View modalBackground,
      @NonNull MobilistenTextView textLoadingMessages) {
    this.rootView = rootView;
    this.layoutMessageLoadingDialog = layoutMessageLoadingDialog;
    this.loader = loader;
    this.loadingLayout = loadingLayout;
    this.modalBackground = modalBackground;
    this.textLoadingMessages = textLoadingMessages;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageLoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so the XML root's layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageLoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation; attaching is a separate step and needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.item_message_loading_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageLoadingDialogBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast comes before any id is set; that is allowed because nothing can break before the
      // first lookup, and a wrong root type surfaces as a ClassCastException rather than the
      // missing-view message.
      ConstraintLayout layoutMessageLoadingDialog = (ConstraintLayout) rootView;

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      ConstraintLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      // Lookups run in field order, so if loader is present but both modal_background and
      // text_loading_messages are absent, only modal_background is named.
      id = R.id.modal_background;
      View modalBackground = ViewBindings.findChildViewById(rootView, id);
      if (modalBackground == null) {
        break missingId;
      }

      id = R.id.text_loading_messages;
      MobilistenTextView textLoadingMessages = ViewBindings.findChildViewById(rootView, id);
      if (textLoadingMessages == null) {
        break missingId;
      }

      return new ItemMessageLoadingDialogBinding((ConstraintLayout) rootView,
          layoutMessageLoadingDialog, loader, loadingLayout, modalBackground, textLoadingMessages);
    }
    // The id left by the break is turned into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
