package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

/**
 * Binding for the e-mail input card layout, holding the input box, error text, send button and
 * time text.
 */
public final class SiqItemMsgWidgetInputEmailBinding implements ViewBinding {
    public final View connectorView;

    public final ImageView siqChatCardImage;

    /**
     * <p>edit text widget for the e-mail input box</p>
     */
    public final EditText siqChatCardInputEmailEdittext;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final LinearLayout siqChatCardInputEmailParent;

    /**
     * <p>text view widget for the input error</p>
     */
    public final TextView siqChatCardInputErrorview;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final RelativeLayout siqChatCardInputSendButton;

    /**
     * <p>Root view of the layout.</p>
     */
    private final ConstraintLayout rootView;

    /**
     * <p>The root view, bound under its own id.</p>
     */
    public final ConstraintLayout siqChatCardTypeInputEmail;

    /**
     * <p>Text view for the time.</p>
     */
    public final TextView siqInputEmailTimetextview;

    /**
     * <p>The layout is inflated with parent supplying its LayoutParams,
     * but is not attached by the inflater. If attachToParent is true, the
     * inflated view is then added to parent, which must not be null
     * in that case.
     *
     * @param inflater           The LayoutInflater used to inflate the view.
     * @param parent  Optional parent used for the layout params.
     * @param attachToParent  Whether to add the inflated view to parent.
     *
     * @return The instance of the inflated layout.
     */
    public static SiqItemMsgWidgetInputEmailBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent supplies LayoutParams only; attaching happens through the explicit addView
        // when requested.
        View view = inflater.inflate(R.layout.siq_item_msg_widget_input_email, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(view);
        }
        return SiqItemMsgWidgetInputEmailBinding.bind(view);
    }

    /**
     * <p>Inflates the layout without a parent.</p>
     *
     * @param inflater The LayoutInflater used to inflate the view.
     * @return The instance of the inflated layout.
     */
    public static SiqItemMsgWidgetInputEmailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * <p>Binds the View to the corresponding XML Layout/ Widget.</p>
     *
     * @param rootView The view to be bound.
     * @return The instance of the bound layout.
     */
    public static SiqItemMsgWidgetInputEmailBinding bind(View rootView) {
        int id;
        // Exiting this block by break means a required view was not found; id then holds that
        // view's id.
        missingId: {
            id = R.id.connector_view;
            View connectorView = ViewBindings.findChildViewById(rootView, id);
            if (connectorView == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_image;
            ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardImage == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_input_email_edittext;
            EditText siqChatCardInputEmailEdittext = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardInputEmailEdittext == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_input_email_parent;
            LinearLayout siqChatCardInputEmailParent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardInputEmailParent == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_input_errorview;
            TextView siqChatCardInputErrorview = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardInputErrorview == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_input_send_button;
            RelativeLayout siqChatCardInputSendButton = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardInputSendButton == null) {
                break missingId;
            }

            // The root itself is used for this field; a non-ConstraintLayout root throws
            // ClassCastException here.
            ConstraintLayout siqChatCardTypeInputEmail = (ConstraintLayout) rootView;

            // Looked up after the root cast; a missing time text view is still reported by name
            // below.
            id = R.id.siq_input_email_timetextview;
            TextView siqInputEmailTimetextview = ViewBindings.findChildViewById(rootView, id);
            if (siqInputEmailTimetextview == null) {
                break missingId;
            }

            // The root is passed as both rootView and siqChatCardTypeInputEmail, so both fields
            // refer to one view.
            return new SiqItemMsgWidgetInputEmailBinding((ConstraintLayout) rootView, connectorView,
                    siqChatCardImage, siqChatCardInputEmailEdittext, siqChatCardInputEmailParent,
                    siqChatCardInputErrorview, siqChatCardInputSendButton, siqChatCardTypeInputEmail,
                    siqInputEmailTimetextview);
        }
        // The id is resolved to its resource name so the message shows which view was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * <p>Returns the root view of this binding.</p>
     *
     * @return The root view.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Only bind() calls this, after every view has been found.
     */
    private SiqItemMsgWidgetInputEmailBinding(@NonNull ConstraintLayout rootView,
            @NonNull View connectorView, @NonNull ImageView siqChatCardImage,
            @NonNull EditText siqChatCardInputEmailEdittext,
            @NonNull LinearLayout siqChatCardInputEmailParent,
            @NonNull TextView siqChatCardInputErrorview,
            @NonNull RelativeLayout siqChatCardInputSendButton,
            @NonNull ConstraintLayout siqChatCardTypeInputEmail,
            @NonNull TextView siqInputEmailTimetextview) {
        this.rootView = rootView;
        this.connectorView = connectorView;
        this.siqChatCardImage = siqChatCardImage;
        this.siqChatCardInputEmailEdittext = siqChatCardInputEmailEdittext;
        this.siqChatCardInputEmailParent = siqChatCardInputEmailParent;
        this.siqChatCardInputErrorview = siqChatCardInputErrorview;
        this.siqChatCardInputSendButton = siqChatCardInputSendButton;
        this.siqChatCardTypeInputEmail = siqChatCardTypeInputEmail;
        this.siqInputEmailTimetextview = siqInputEmailTimetextview;
    }
}
