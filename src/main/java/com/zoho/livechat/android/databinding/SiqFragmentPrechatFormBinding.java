/*
 * Binds the pre-chat form layout, whose root must be a CoordinatorLayout. inflate builds it from
 * R.layout.siq_fragment_prechat_form, and bind finds the form container, the submit button and its
 * label, failing on the first that is absent. The private constructor sets all three fields once,
 * each non-null.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

/**
 * Binding for the pre-chat form fragment layout.
 */
public final class SiqFragmentPrechatFormBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the inflated view itself, cast in bind, not one of the looked-up
   * children.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Container for form field views.
   */
  @NonNull
  public final LinearLayout siqFormLayout;

  /**
   * Submit button.
   */
  @NonNull
  public final RelativeLayout siqSubmitButton;

  /**
   * Submit button label.
   */
  @NonNull
  public final TextView siqSubmitButtonText;

  private SiqFragmentPrechatFormBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout siqFormLayout, @NonNull RelativeLayout siqSubmitButton,
      @NonNull TextView siqSubmitButtonText) {
    this.rootView = rootView;
    this.siqFormLayout = siqFormLayout;
    this.siqSubmitButton = siqSubmitButton;
    this.siqSubmitButtonText = siqSubmitButtonText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqFragmentPrechatFormBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqFragmentPrechatFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so inflate returns the layout root, which
    // bind needs to cast. Attaching, if asked for, happens next through addView, which needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.siq_fragment_prechat_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqFragmentPrechatFormBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in order and id is updated before each one, so a break leaves id naming the
      // first missing view. For example, a missing submit button stops the method before the label
      // is searched.
      id = R.id.siq_form_layout;
      LinearLayout siqFormLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqFormLayout == null) {
        break missingId;
      }

      id = R.id.siq_submit_button;
      RelativeLayout siqSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (siqSubmitButton == null) {
        break missingId;
      }

      id = R.id.siq_submit_button_text;
      TextView siqSubmitButtonText = ViewBindings.findChildViewById(rootView, id);
      if (siqSubmitButtonText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a CoordinatorLayout.
      return new SiqFragmentPrechatFormBinding((CoordinatorLayout) rootView, siqFormLayout,
          siqSubmitButton, siqSubmitButtonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
