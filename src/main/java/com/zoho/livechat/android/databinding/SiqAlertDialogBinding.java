/*
 * Binds the siq_alert_dialog layout, whose root is a ConstraintLayout, to a holder exposing two
 * MobilistenTextView buttons plus title and subtitle TextViews. A caller gets the holder either
 * from inflate, which inflates and then delegates, or from bind on a view it already has. bind
 * checks the four children in order (negative button, positive button, subtitle, title) and stops
 * at the first missing one with a NullPointerException naming it.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class SiqAlertDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MobilistenTextView siqNegativeButton;

  @NonNull
  public final MobilistenTextView siqPositiveButton;

  @NonNull
  public final TextView siqSubTitleTextView;

  @NonNull
  public final TextView siqTitleTextView;

  private SiqAlertDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MobilistenTextView siqNegativeButton,
      @NonNull MobilistenTextView siqPositiveButton, @NonNull TextView siqSubTitleTextView,
      @NonNull TextView siqTitleTextView) {
    this.rootView = rootView;
    this.siqNegativeButton = siqNegativeButton;
    this.siqPositiveButton = siqPositiveButton;
    this.siqSubTitleTextView = siqSubTitleTextView;
    this.siqTitleTextView = siqTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout params; the explicit addView below is the sole
    // attach and fails on a null parent.
    View root = inflater.inflate(R.layout.siq_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqAlertDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.siq_negative_button;
      // The generic lookup casts to the declared type, so a view with this id of another class
      // raises ClassCastException, not the missing-view error.
      MobilistenTextView siqNegativeButton = ViewBindings.findChildViewById(rootView, id);
      if (siqNegativeButton == null) {
        break missingId;
      }

      id = R.id.siq_positive_button;
      MobilistenTextView siqPositiveButton = ViewBindings.findChildViewById(rootView, id);
      if (siqPositiveButton == null) {
        break missingId;
      }

      id = R.id.siq_sub_title_text_view;
      TextView siqSubTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (siqSubTitleTextView == null) {
        break missingId;
      }

      id = R.id.siq_title_text_view;
      TextView siqTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (siqTitleTextView == null) {
        // Leaving the block with id set to siq_title_text_view makes that name appear in the
        // exception message.
        break missingId;
      }

      // The root cast comes after all four lookups, so a wrong root type is reported only once
      // every child exists.
      return new SiqAlertDialogBinding((ConstraintLayout) rootView, siqNegativeButton,
          siqPositiveButton, siqSubTitleTextView, siqTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
