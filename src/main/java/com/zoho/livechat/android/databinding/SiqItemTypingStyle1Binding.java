/*
 * Binds a typing indicator of three circle views plus a text label inside a LinearLayout root.
 * bind resolves the circles and then the text by id, throwing with the first absent id. It reuses
 * the root as typingParent, so getRoot and typingParent return the same object.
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

public final class SiqItemTypingStyle1Binding implements ViewBinding {
  /**
   * Shared with typingParent; both fields are the root cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View siqTypingCircle1;

  @NonNull
  public final View siqTypingCircle2;

  @NonNull
  public final View siqTypingCircle3;

  /**
   * Looked up last of the children, so a layout with all circles but no label reports
   * siq_typing_text.
   */
  @NonNull
  public final TextView siqTypingText;

  @NonNull
  public final LinearLayout typingParent;

  private SiqItemTypingStyle1Binding(@NonNull LinearLayout rootView,
      @NonNull View siqTypingCircle1, @NonNull View siqTypingCircle2,
      @NonNull View siqTypingCircle3, @NonNull TextView siqTypingText,
      @NonNull LinearLayout typingParent) {
    this.rootView = rootView;
    this.siqTypingCircle1 = siqTypingCircle1;
    this.siqTypingCircle2 = siqTypingCircle2;
    this.siqTypingCircle3 = siqTypingCircle3;
    this.siqTypingText = siqTypingText;
    this.typingParent = typingParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemTypingStyle1Binding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout with no container and leaves it detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemTypingStyle1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params from parent while the add
    // stays optional; adding requires parent to be non-null.
    View root = inflater.inflate(R.layout.siq_item_typing_style1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemTypingStyle1Binding bind(@NonNull View rootView) {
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

      id = R.id.siq_typing_text;
      TextView siqTypingText = ViewBindings.findChildViewById(rootView, id);
      if (siqTypingText == null) {
        break missingId;
      }

      // No lookup: a root that is not a LinearLayout throws ClassCastException here instead of the
      // missing-view error.
      LinearLayout typingParent = (LinearLayout) rootView;

      return new SiqItemTypingStyle1Binding((LinearLayout) rootView, siqTypingCircle1,
          siqTypingCircle2, siqTypingCircle3, siqTypingText, typingParent);
    }
    // Reached only by break, so id is the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
