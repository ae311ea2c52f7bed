/*
 * Holds typed references to the views of the siq_item_form_phone layout: the root row, the label
 * and its mandatory marker, the input containers, the phone text box and the error text. A view
 * tree comes either from one of the inflate methods or from the caller, and bind checks that every
 * required child exists before building the binding. If any child is missing, bind throws instead
 * of returning a partial binding. The fields are final and assigned once.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemFormPhoneBinding implements ViewBinding {
  /**
   * This is the same object as siqFormPhone, stored separately so getRoot can return it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout siqFormPhone;

  @NonNull
  public final TextView siqPhoneInputError;

  @NonNull
  public final FrameLayout siqPhoneInputParent;

  @NonNull
  public final TextView siqPhoneLabel;

  @NonNull
  public final TextView siqPhoneLabelMandatory;

  @NonNull
  public final EditText siqPhoneText;

  @NonNull
  public final LinearLayout siqPhoneTextParent;

  private SiqItemFormPhoneBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout siqFormPhone, @NonNull TextView siqPhoneInputError,
      @NonNull FrameLayout siqPhoneInputParent, @NonNull TextView siqPhoneLabel,
      @NonNull TextView siqPhoneLabelMandatory, @NonNull EditText siqPhoneText,
      @NonNull LinearLayout siqPhoneTextParent) {
    this.rootView = rootView;
    this.siqFormPhone = siqFormPhone;
    this.siqPhoneInputError = siqPhoneInputError;
    this.siqPhoneInputParent = siqPhoneInputParent;
    this.siqPhoneLabel = siqPhoneLabel;
    this.siqPhoneLabelMandatory = siqPhoneLabelMandatory;
    this.siqPhoneText = siqPhoneText;
    this.siqPhoneTextParent = siqPhoneTextParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemFormPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates with no parent, so the root is neither attached nor given parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemFormPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. The parent is used only to build matching
    // layout params, and the add below happens only when attachToParent is true, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.siq_item_form_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemFormPhoneBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // The root is itself the phone row and is cast, not searched for. A root of another type
      // throws ClassCastException before any lookup runs.
      RelativeLayout siqFormPhone = (RelativeLayout) rootView;

      // id is set before each lookup so that, after a break, it still names the child that could
      // not be found. Lookups search only below the root.
      id = R.id.siq_phone_input_error;
      TextView siqPhoneInputError = ViewBindings.findChildViewById(rootView, id);
      if (siqPhoneInputError == null) {
        break missingId;
      }

      id = R.id.siq_phone_input_parent;
      FrameLayout siqPhoneInputParent = ViewBindings.findChildViewById(rootView, id);
      if (siqPhoneInputParent == null) {
        break missingId;
      }

      id = R.id.siq_phone_label;
      TextView siqPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (siqPhoneLabel == null) {
        break missingId;
      }

      id = R.id.siq_phone_label_mandatory;
      TextView siqPhoneLabelMandatory = ViewBindings.findChildViewById(rootView, id);
      if (siqPhoneLabelMandatory == null) {
        break missingId;
      }

      id = R.id.siq_phone_text;
      EditText siqPhoneText = ViewBindings.findChildViewById(rootView, id);
      if (siqPhoneText == null) {
        break missingId;
      }

      id = R.id.siq_phone_text_parent;
      LinearLayout siqPhoneTextParent = ViewBindings.findChildViewById(rootView, id);
      if (siqPhoneTextParent == null) {
        break missingId;
      }

      return new SiqItemFormPhoneBinding((RelativeLayout) rootView, siqFormPhone,
          siqPhoneInputError, siqPhoneInputParent, siqPhoneLabel, siqPhoneLabelMandatory,
          siqPhoneText, siqPhoneTextParent);
    }
    // For example, if siq_phone_text is missing, the first four lookups pass and id holds
    // R.id.siq_phone_text. The message then ends with its package:id/siq_phone_text resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
