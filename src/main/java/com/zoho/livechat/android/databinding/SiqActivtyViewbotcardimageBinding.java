/*
 * Binds the siq_activty_viewbotcardimage layout, a FrameLayout root holding a toolbar and a
 * ZoomableImageView, to a holder with final references to them. The inflate overloads produce the
 * root view and pass it to bind. bind resolves the toolbar first, then the image view, and throws
 * on the first one missing, so the holder never carries a null view.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.customviews.ZoomableImageView;

public final class SiqActivtyViewbotcardimageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar botcardimageviewtoolbar;

  @NonNull
  public final ZoomableImageView botcardimageviewzoom;

  private SiqActivtyViewbotcardimageBinding(@NonNull FrameLayout rootView,
      @NonNull Toolbar botcardimageviewtoolbar,
      @NonNull ZoomableImageView botcardimageviewzoom) {
    this.rootView = rootView;
    this.botcardimageviewtoolbar = botcardimageviewtoolbar;
    this.botcardimageviewzoom = botcardimageviewzoom;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqActivtyViewbotcardimageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params are not shaped by any container and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqActivtyViewbotcardimageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the attach happens below, which needs a
    // non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.siq_activty_viewbotcardimage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqActivtyViewbotcardimageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.botcardimageviewtoolbar;
      Toolbar botcardimageviewtoolbar = ViewBindings.findChildViewById(rootView, id);
      if (botcardimageviewtoolbar == null) {
        break missingId;
      }

      id = R.id.botcardimageviewzoom;
      // Reached only when the toolbar was found; if this lookup fails, id already names
      // botcardimageviewzoom for the error below.
      ZoomableImageView botcardimageviewzoom = ViewBindings.findChildViewById(rootView, id);
      if (botcardimageviewzoom == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast after both children were found.
      return new SiqActivtyViewbotcardimageBinding((FrameLayout) rootView,
          botcardimageviewtoolbar, botcardimageviewzoom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
