/*
 * Binds a typing indicator made of three circle views inside a LinearLayout root. bind looks up
 * the circles by id in the order 1, 2, 3 and throws naming the first absent. It then reuses the
 * root as typingParent, so getRoot and typingParent return the same object.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemTypingStyle0Binding implements ViewBinding {
  /**
   * Same LinearLayout as typingParent.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as View, so the circles can be any view class in the layout.
   */
  @NonNull
  public final View siqTypingCircle1;

  @NonNull
  public final View siqTypingCircle2;

  @NonNull
  public final View siqTypingCircle3;

  @NonNull
  public final LinearLayout typingParent;

  private SiqItemTypingStyle0Binding(@NonNull LinearLayout rootView,
      @NonNull View siqTypingCircle1, @NonNull View siqTypingCircle2,
      @NonNull View siqTypingCircle3, @NonNull LinearLayout typingParent) {
    this.rootView = rootView;
    this.siqTypingCircle1 = siqTypingCircle1;
    this.siqTypingCircle2 = siqTypingCircle2;
    this.siqTypingCircle3 = siqTypingCircle3;
    this.typingParent = typingParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemTypingStyle0Binding inflate(@NonNull LayoutInflater inflater) {
    // Creates an unattached layout with no container for the root's layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemTypingStyle0Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.siq_item_typing_style0, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; the inflation above used parent only for layout params.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemTypingStyle0Binding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.siq_typing_circle1;
      View siqTypingCircle1 = ViewBindings.findChildViewById(rootView, id);
      if (siqTypingCircle1 == null) {
        break missingId;
      }

      id = R.id.siq_typing_circle2;
      View siqTypingCircle2 = ViewBindings.findChildViewById(rootView, id);
      if (siqTypingCircle2 == null) {
        break missingId;
      }

      id = R.id.siq_typing_circle3;
      View siqTypingCircle3 = ViewBindings.findChildViewById(rootView, id);
      if (siqTypingCircle3 == null) {
        break missingId;
      }

      // Root reused with no lookup; a root of another type throws ClassCastException here after
      // all three circles were found.
      LinearLayout typingParent = (LinearLayout) rootView;

      return new SiqItemTypingStyle0Binding((LinearLayout) rootView, siqTypingCircle1,
          siqTypingCircle2, siqTypingCircle3, typingParent);
    }
    // id is the circle that failed, e.g. siq_typing_circle2 when only the first circle exists.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
