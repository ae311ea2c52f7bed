/*
 * Binds a small LinearLayout holding two TextViews, siqImagesender and siqImagesenttime, from
 * R.layout.siq_image_preview_bottom. bind fails with a NullPointerException naming the first one
 * that is absent, so a built instance always holds both.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqImagePreviewBottomBinding implements ViewBinding {
  /**
   * The inflated root, cast in bind; any other root type throws ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView siqImagesender;

  @NonNull
  public final TextView siqImagesenttime;

  private SiqImagePreviewBottomBinding(@NonNull LinearLayout rootView,
      @NonNull TextView siqImagesender, @NonNull TextView siqImagesenttime) {
    this.rootView = rootView;
    this.siqImagesender = siqImagesender;
    this.siqImagesenttime = siqImagesenttime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqImagePreviewBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqImagePreviewBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the layout root. A true attachToParent
    // adds it afterwards and requires a non-null parent.
    View root = inflater.inflate(R.layout.siq_image_preview_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqImagePreviewBottomBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // If siq_imagesender is absent, the break leaves id on it and siq_imagesenttime is never
      // searched.
      id = R.id.siq_imagesender;
      TextView siqImagesender = ViewBindings.findChildViewById(rootView, id);
      if (siqImagesender == null) {
        break missingId;
      }

      id = R.id.siq_imagesenttime;
      // Searches only below rootView, never rootView itself, and yields null when nothing matches.
      TextView siqImagesenttime = ViewBindings.findChildViewById(rootView, id);
      if (siqImagesenttime == null) {
        break missingId;
      }

      return new SiqImagePreviewBottomBinding((LinearLayout) rootView, siqImagesender,
          siqImagesenttime);
    }
    // getResourceName gives the package:type/name form of id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
