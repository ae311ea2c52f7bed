package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

/**
 * Binding for the image card layout, including the file provider row, the image action and the
 * links and actions list.
 */
public final class SiqItemMsgWidgetImageBinding implements ViewBinding {
    public final View connectorView;

    public final CardView siqCardviewBackground;

    /**
     * <p>image view widget for showing image</p>
     */
    public final ImageView siqChatCardImage;

    /**
     * <p>List view for links and actions</p>
     */
    public final RecyclerView siqChatCardLinksActionlist;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final LinearLayout siqChatCardLinksActionlistParent;

    /**
     * <p>Root view of the layout.</p>
     */
    private final ConstraintLayout rootView;

    /**
     * <p>The root view, bound under its own id.</p>
     */
    public final ConstraintLayout siqChatCardTypeImage;

    public final ImageView siqChatFileproviderIcon;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final LinearLayout siqChatFileproviderParent;

    public final TextView siqChatFileproviderText;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final LinearLayout siqChatFileproviderTextParent;

    public final TextView siqChatFileproviderTitle;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final RelativeLayout siqChatFileproviderTitleParent;

    public final ImageView siqImageAction;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final RelativeLayout siqImageActionParent;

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
    public static SiqItemMsgWidgetImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching; the parent only supplies LayoutParams, and the addView below
        // attaches it when asked.
        View view = inflater.inflate(R.layout.siq_item_msg_widget_image, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this
            // call throws.
            parent.addView(view);
        }
        return SiqItemMsgWidgetImageBinding.bind(view);
    }

    /**
     * <p>Inflates the layout without a parent.</p>
     *
     * @param inflater The LayoutInflater used to inflate the view.
     * @return The instance of the inflated layout.
     */
    public static SiqItemMsgWidgetImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * <p>Binds the View to the corresponding XML Layout/ Widget.</p>
     *
     * @param rootView The view to be bound.
     * @return The instance of the bound layout.
     */
    public static SiqItemMsgWidgetImageBinding bind(View rootView) {
        int id;
        // A break anywhere in this block skips the return and leads to the exception naming the id
        // in id.
        missingId: {
            id = R.id.connector_view;
            // Lookups stop at the first null, so the reported id is the first missing one in this
            // order.
            View connectorView = ViewBindings.findChildViewById(rootView, id);
            if (connectorView == null) {
                break missingId;
            }

            id = R.id.siq_cardview_background;
            CardView siqCardviewBackground = ViewBindings.findChildViewById(rootView, id);
            if (siqCardviewBackground == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_image;
            ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardImage == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_links_actionlist;
            RecyclerView siqChatCardLinksActionlist = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLinksActionlist == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_links_actionlist_parent;
            LinearLayout siqChatCardLinksActionlistParent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLinksActionlistParent == null) {
                break missingId;
            }

            // This line sets no id, so it is skipped over by the error path; a failed cast throws
            // ClassCastException instead of the missing-view exception.
            ConstraintLayout siqChatCardTypeImage = (ConstraintLayout) rootView;

            // Lookups resume after the root cast; from here id again tracks the view being
            // searched.
            id = R.id.siq_chat_fileprovider_icon;
            ImageView siqChatFileproviderIcon = ViewBindings.findChildViewById(rootView, id);
            if (siqChatFileproviderIcon == null) {
                break missingId;
            }

            id = R.id.siq_chat_fileprovider_parent;
            LinearLayout siqChatFileproviderParent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatFileproviderParent == null) {
                break missingId;
            }

            id = R.id.siq_chat_fileprovider_text;
            TextView siqChatFileproviderText = ViewBindings.findChildViewById(rootView, id);
            if (siqChatFileproviderText == null) {
                break missingId;
            }

            id = R.id.siq_chat_fileprovider_text_parent;
            LinearLayout siqChatFileproviderTextParent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatFileproviderTextParent == null) {
                break missingId;
            }

            id = R.id.siq_chat_fileprovider_title;
            TextView siqChatFileproviderTitle = ViewBindings.findChildViewById(rootView, id);
            if (siqChatFileproviderTitle == null) {
                break missingId;
            }

            id = R.id.siq_chat_fileprovider_title_parent;
            RelativeLayout siqChatFileproviderTitleParent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatFileproviderTitleParent == null) {
                break missingId;
            }

            id = R.id.siq_image_action;
            ImageView siqImageAction = ViewBindings.findChildViewById(rootView, id);
            if (siqImageAction == null) {
                break missingId;
            }

            id = R.id.siq_image_action_parent;
            RelativeLayout siqImageActionParent = ViewBindings.findChildViewById(rootView, id);
            if (siqImageActionParent == null) {
                break missingId;
            }

            // The root is passed both as rootView and as siqChatCardTypeImage, so the two fields
            // hold the same view.
            return new SiqItemMsgWidgetImageBinding((ConstraintLayout) rootView, connectorView,
                    siqCardviewBackground, siqChatCardImage, siqChatCardLinksActionlist,
                    siqChatCardLinksActionlistParent, siqChatCardTypeImage, siqChatFileproviderIcon,
                    siqChatFileproviderParent, siqChatFileproviderText, siqChatFileproviderTextParent,
                    siqChatFileproviderTitle, siqChatFileproviderTitleParent, siqImageAction,
                    siqImageActionParent);
        }
        // The resource name of the last looked-up id makes the failure message point at the
        // missing view.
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
     * Reached only from bind() after all lookups succeed, so no argument is null.
     */
    private SiqItemMsgWidgetImageBinding(@NonNull ConstraintLayout rootView,
            @NonNull View connectorView, @NonNull CardView siqCardviewBackground,
            @NonNull ImageView siqChatCardImage, @NonNull RecyclerView siqChatCardLinksActionlist,
            @NonNull LinearLayout siqChatCardLinksActionlistParent,
            @NonNull ConstraintLayout siqChatCardTypeImage,
            @NonNull ImageView siqChatFileproviderIcon,
            @NonNull LinearLayout siqChatFileproviderParent,
            @NonNull TextView siqChatFileproviderText,
            @NonNull LinearLayout siqChatFileproviderTextParent,
            @NonNull TextView siqChatFileproviderTitle,
            @NonNull RelativeLayout siqChatFileproviderTitleParent,
            @NonNull ImageView siqImageAction, @NonNull RelativeLayout siqImageActionParent) {
        this.rootView = rootView;
        this.connectorView = connectorView;
        this.siqCardviewBackground = siqCardviewBackground;
        this.siqChatCardImage = siqChatCardImage;
        this.siqChatCardLinksActionlist = siqChatCardLinksActionlist;
        this.siqChatCardLinksActionlistParent = siqChatCardLinksActionlistParent;
        this.siqChatCardTypeImage = siqChatCardTypeImage;
        this.siqChatFileproviderIcon = siqChatFileproviderIcon;
        this.siqChatFileproviderParent = siqChatFileproviderParent;
        this.siqChatFileproviderText = siqChatFileproviderText;
        this.siqChatFileproviderTextParent = siqChatFileproviderTextParent;
        this.siqChatFileproviderTitle = siqChatFileproviderTitle;
        this.siqChatFileproviderTitleParent = siqChatFileproviderTitleParent;
        this.siqImageAction = siqImageAction;
        this.siqImageActionParent = siqImageActionParent;
    }
}
