/*
 * Binds the image viewer layout to typed fields for its toolbar and ImagePager. inflate builds the
 * view tree from R.layout.fragment_image_viewer and hands the root to bind; bind can also be
 * called directly on a view inflated elsewhere. bind looks up each child among the root's
 * descendants and returns a holder whose fields never change. A missing child fails at once with a
 * NullPointerException naming the resource, and a root that is not a ConstraintLayout fails at the
 * cast.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.ImagePager;

public final class FragmentImageViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar siqChatimagesviewToolbar;

  @NonNull
  public final ImagePager siqImagepager;

  private FragmentImageViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Toolbar siqChatimagesviewToolbar, @NonNull ImagePager siqImagepager) {
    this.rootView = rootView;
    this.siqChatimagesviewToolbar = siqChatimagesviewToolbar;
    this.siqImagepager = siqImagepager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params against, so the XML root's
    // layout attributes are dropped and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params
    // from parent without adding it; the add is done separately so one path serves both cases, and
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_image_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImageViewerBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // id is set before each lookup so that a break leaves it naming the view just found missing;
    // the toolbar is checked first, so if both views are absent the toolbar's name is reported.
    missingId: {
      id = R.id.siq_chatimagesview_toolbar;
      Toolbar siqChatimagesviewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (siqChatimagesviewToolbar == null) {
        break missingId;
      }

      id = R.id.siq_imagepager;
      ImagePager siqImagepager = ViewBindings.findChildViewById(rootView, id);
      if (siqImagepager == null) {
        break missingId;
      }

      return new FragmentImageViewerBinding((ConstraintLayout) rootView, siqChatimagesviewToolbar,
          siqImagepager);
    }
    // getResourceName turns the integer id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
