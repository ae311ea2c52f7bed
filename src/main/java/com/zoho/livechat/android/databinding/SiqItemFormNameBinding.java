/*
 * Holds typed references to the views of the siq_item_form_name layout: the root row, the label
 * and its mandatory marker, the input containers, the text box and the error text. Both inflate
 * methods create the view tree and pass it to bind. bind can also be called on a tree that is
 * already inflated. bind returns a binding only after every required child is found and throws
 * otherwise, so a binding never holds a null view. All fields are final and are set once in the
 * private constructor.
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

public final class SiqItemFormNameBinding implements ViewBinding {
  /**
   * This is the same object as siqFormName. It is kept as its own field so getRoot can return it
   * as the binding's root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout siqFormName;

  @NonNull
  public final TextView siqNameInputError;

  @NonNull
  public final FrameLayout siqNameInputParent;

  @NonNull
  public final TextView siqNameLabel;

  @NonNull
  public final TextView siqNameLabelMandatory;

  @NonNull
  public final EditText siqNameText;

  @NonNull
  public final LinearLayout siqNameTextParent;

  private SiqItemFormNameBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout siqFormName, @NonNull TextView siqNameInputError,
      @NonNull FrameLayout siqNameInputParent, @NonNull TextView siqNameLabel,
      @NonNull TextView siqNameLabelMandatory, @NonNull EditText siqNameText,
      @NonNull LinearLayout siqNameTextParent) {
    this.rootView = rootView;
    this.siqFormName = siqFormName;
    this.siqNameInputError = siqNameInputError;
    this.siqNameInputParent = siqNameInputParent;
    this.siqNameLabel = siqNameLabel;
    this.siqNameLabelMandatory = siqNameLabelMandatory;
    this.siqNameText = siqNameText;
    this.siqNameTextParent = siqNameTextParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemFormNameBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent layout params and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemFormNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Passing parent still lets the inflater build layout
    // params for that parent's type, and the add happens below only on request. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.siq_item_form_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemFormNameBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // The root itself is the form-name view, so it is cast rather than looked up. A root that is
      // not a RelativeLayout fails here with a ClassCastException.
      RelativeLayout siqFormName = (RelativeLayout) rootView;

      // Each lookup sets id before searching the root's descendants, so a break leaves id naming
      // the view that was not found. The checks run in a fixed order and the first missing view is
      // the one reported.
      id = R.id.siq_name_input_error;
      TextView siqNameInputError = ViewBindings.findChildViewById(rootView, id);
      if (siqNameInputError == null) {
        break missingId;
      }

      id = R.id.siq_name_input_parent;
      FrameLayout siqNameInputParent = ViewBindings.findChildViewById(rootView, id);
      if (siqNameInputParent == null) {
        break missingId;
      }

      id = R.id.siq_name_label;
      TextView siqNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (siqNameLabel == null) {
        break missingId;
      }

      id = R.id.siq_name_label_mandatory;
      TextView siqNameLabelMandatory = ViewBindings.findChildViewById(rootView, id);
      if (siqNameLabelMandatory == null) {
        break missingId;
      }

      id = R.id.siq_name_text;
      EditText siqNameText = ViewBindings.findChildViewById(rootView, id);
      if (siqNameText == null) {
        break missingId;
      }

      id = R.id.siq_name_text_parent;
      LinearLayout siqNameTextParent = ViewBindings.findChildViewById(rootView, id);
      if (siqNameTextParent == null) {
        break missingId;
      }

      return new SiqItemFormNameBinding((RelativeLayout) rootView, siqFormName, siqNameInputError,
          siqNameInputParent, siqNameLabel, siqNameLabelMandatory, siqNameText, siqNameTextParent);
    }
    // For example, if siq_name_label is absent, the first two lookups succeed and id is
    // R.id.siq_name_label. getResourceName turns it into a package:id/siq_name_label string that
    // is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
