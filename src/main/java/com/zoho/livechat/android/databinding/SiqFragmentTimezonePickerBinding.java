/*
 * Binds the timezone picker layout: a LinearLayout root holding a Toolbar and a RecyclerView.
 * inflate builds the tree from R.layout.siq_fragment_timezone_picker, and bind resolves both
 * children. An instance is created only when both are found, so its fields are never null.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

/**
 * Timezone picker fragment with a toolbar and a list of timezones.
 */
public final class SiqFragmentTimezonePickerBinding implements ViewBinding {
  /**
   * The inflated root itself. bind casts it, so any other root type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Top toolbar of the timezone picker screen.
   */
  @NonNull
  public final Toolbar siqDialogToolbar;

  /**
   * RecyclerView with the timezones.
   */
  @NonNull
  public final RecyclerView siqTimezoneList;

  private SiqFragmentTimezonePickerBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar siqDialogToolbar, @NonNull RecyclerView siqTimezoneList) {
    this.rootView = rootView;
    this.siqDialogToolbar = siqDialogToolbar;
    this.siqTimezoneList = siqTimezoneList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqFragmentTimezonePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqFragmentTimezonePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent to get layout params, but without attaching, so the returned view is
    // the layout root. With attachToParent true, the root is then added through addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.siq_fragment_timezone_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqFragmentTimezonePickerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The toolbar is checked first. If it is absent, the break leaves id on siq_dialog_toolbar
      // and the list is never searched.
      id = R.id.siq_dialog_toolbar;
      Toolbar siqDialogToolbar = ViewBindings.findChildViewById(rootView, id);
      if (siqDialogToolbar == null) {
        break missingId;
      }

      id = R.id.siq_timezone_list;
      RecyclerView siqTimezoneList = ViewBindings.findChildViewById(rootView, id);
      if (siqTimezoneList == null) {
        break missingId;
      }

      return new SiqFragmentTimezonePickerBinding((LinearLayout) rootView, siqDialogToolbar,
          siqTimezoneList);
    }
    // The id is turned into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
