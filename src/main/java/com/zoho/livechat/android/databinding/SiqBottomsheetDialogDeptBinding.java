/*
 * Binds the siq_bottomsheet_dialog_dept layout, a LinearLayout root holding one RecyclerView, to a
 * holder with final references to both. The inflate overloads inflate and then call bind. bind
 * fails fast if the RecyclerView's id is absent.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqBottomsheetDialogDeptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView siqDeptBottomsheet;

  private SiqBottomsheetDialogDeptBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView siqDeptBottomsheet) {
    this.rootView = rootView;
    this.siqDeptBottomsheet = siqDeptBottomsheet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqBottomsheetDialogDeptBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqBottomsheetDialogDeptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; with attachToParent true, a null parent makes the addView below
    // throw.
    View root = inflater.inflate(R.layout.siq_bottomsheet_dialog_dept, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqBottomsheetDialogDeptBinding bind(@NonNull View rootView) {
    // With only one required child, the error is raised inline, so no labeled block is needed to
    // carry the failing id.
    int id = R.id.siq_dept_bottomsheet;
    RecyclerView siqDeptBottomsheet = ViewBindings.findChildViewById(rootView, id);
    if (siqDeptBottomsheet == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root cast runs only after the child was found; a non-LinearLayout root throws
    // ClassCastException here.
    return new SiqBottomsheetDialogDeptBinding((LinearLayout) rootView, siqDeptBottomsheet);
  }
}
