/*
 * Holds typed references to the views of the dropdown widget message. inflate builds the views
 * from the layout resource, and bind looks up seven children. It casts the root partway through
 * and throws on the first lookup that fails. Each failure reports that id's resource name;
 * otherwise all the views go to the private constructor. siqChatCardTypeDropdown and the root are
 * the same object, and callers read the final fields instead of searching the tree.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemMsgWidgetDropdownBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final ImageView siqChatCardDropdownButton;

  @NonNull
  public final RelativeLayout siqChatCardDropdownButtonParent;

  /**
   * Declared as TextView, so the view behind this id may be any TextView subclass. Callers get
   * only TextView methods without a further cast.
   */
  @NonNull
  public final TextView siqChatCardDropdownEdittext;

  @NonNull
  public final LinearLayout siqChatCardDropdownParent;

  @NonNull
  public final ImageView siqChatCardImage;

  @NonNull
  public final ConstraintLayout siqChatCardTypeDropdown;

  @NonNull
  public final TextView siqDropdownTimetextview;

  /**
   * Only bind calls this, after every lookup has returned a view, so no field of a finished
   * binding is null.
   */
  private SiqItemMsgWidgetDropdownBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull ImageView siqChatCardDropdownButton,
      @NonNull RelativeLayout siqChatCardDropdownButtonParent,
      @NonNull TextView siqChatCardDropdownEdittext,
      @NonNull LinearLayout siqChatCardDropdownParent, @NonNull ImageView siqChatCardImage,
      @NonNull ConstraintLayout siqChatCardTypeDropdown,
      @NonNull TextView siqDropdownTimetextview) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardDropdownButton = siqChatCardDropdownButton;
    this.siqChatCardDropdownButtonParent = siqChatCardDropdownButtonParent;
    this.siqChatCardDropdownEdittext = siqChatCardDropdownEdittext;
    this.siqChatCardDropdownParent = siqChatCardDropdownParent;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardTypeDropdown = siqChatCardTypeDropdown;
    this.siqDropdownTimetextview = siqDropdownTimetextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMsgWidgetDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the views with no parent and no attach. The caller later adds getRoot to a container,
    // which supplies the layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false makes inflate return the layout's root, which bind expects. A true
    // attachToParent adds the view on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemMsgWidgetDropdownBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The six lookups before the root cast and the one after it share one exit, so any missing
    // child, even the last, leads to the same exception path.
    missingId: {
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_dropdown_button;
      ImageView siqChatCardDropdownButton = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardDropdownButton == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_dropdown_button_parent;
      RelativeLayout siqChatCardDropdownButtonParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardDropdownButtonParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_dropdown_edittext;
      TextView siqChatCardDropdownEdittext = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardDropdownEdittext == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_dropdown_parent;
      LinearLayout siqChatCardDropdownParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardDropdownParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_image;
      ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardImage == null) {
        break missingId;
      }

      // This cast runs before the final lookup. A root that is not a ConstraintLayout throws
      // ClassCastException even when siq_dropdown_timetextview is also missing, because that
      // lookup is never reached.
      ConstraintLayout siqChatCardTypeDropdown = (ConstraintLayout) rootView;

      id = R.id.siq_dropdown_timetextview;
      TextView siqDropdownTimetextview = ViewBindings.findChildViewById(rootView, id);
      if (siqDropdownTimetextview == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as siqChatCardTypeDropdown.
      return new SiqItemMsgWidgetDropdownBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardDropdownButton, siqChatCardDropdownButtonParent, siqChatCardDropdownEdittext,
          siqChatCardDropdownParent, siqChatCardImage, siqChatCardTypeDropdown,
          siqDropdownTimetextview);
    }
    // Reached only through a break, with id set to the lookup that failed. For example, a missing
    // siq_chat_card_dropdown_parent is reported after the four earlier lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
