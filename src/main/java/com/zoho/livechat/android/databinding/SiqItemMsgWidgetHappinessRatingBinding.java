/*
 * Holds typed references to the views of the siq_item_msg_widget_happiness_rating layout, so
 * callers skip repeated id lookups. Either inflate overload inflates that layout and passes the
 * result to bind. bind resolves each required child by id in a fixed order and stops with a
 * NullPointerException at the first one that is absent. The private constructor only stores what
 * bind found, so a returned instance has every field set. The root ConstraintLayout is exposed
 * twice, through getRoot and the siqChatCardTypeRatingHappy field, and both refer to the same
 * object.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

/**
 * Instances come only from bind, either directly or through inflate. Fields are final and set
 * once, so they keep pointing at the views found at bind time even if the tree is changed later.
 */
public final class SiqItemMsgWidgetHappinessRatingBinding implements ViewBinding {
    /**
     * Typed as plain View, so only base View methods are available without a cast, and bind
     * accepts any view class found under R.id.connector_view.
     */
    public final View connectorView;

    public final ImageView siqChatCardHappinessImage;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final LinearLayout siqChatCardHappinessParent;

    /**
     * <p>Text view for the time.</p>
     */
    public final TextView siqChatCardHappinessTimetextview;

    /**
     * The fields for levels 1 to 5 follow one pattern: an icon, a LinearLayout container and a
     * text view, found under siq_chat_card_levelN_icon, _parent and _text. Adding a level needs a
     * field, a lookup in bind and a constructor parameter, all kept in matching order.
     */
    public final ImageView siqChatCardLevel1Icon;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final LinearLayout siqChatCardLevel1Parent;

    public final TextView siqChatCardLevel1Text;

    public final ImageView siqChatCardLevel2Icon;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final LinearLayout siqChatCardLevel2Parent;

    public final TextView siqChatCardLevel2Text;

    public final ImageView siqChatCardLevel3Icon;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final LinearLayout siqChatCardLevel3Parent;

    public final TextView siqChatCardLevel3Text;

    public final ImageView siqChatCardLevel4Icon;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final LinearLayout siqChatCardLevel4Parent;

    public final TextView siqChatCardLevel4Text;

    public final ImageView siqChatCardLevel5Icon;

    /**
     * <p>Provides layout container for a set of child views.</p>
     */
    public final LinearLayout siqChatCardLevel5Parent;

    public final TextView siqChatCardLevel5Text;

    /**
     * <p>Root view of the layout.</p>
     */
    private final ConstraintLayout rootView;

    /**
     * <p>The root view, bound under its own id.</p>
     */
    public final ConstraintLayout siqChatCardTypeRatingHappy;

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
    public static SiqItemMsgWidgetHappinessRatingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the view. When a parent is given, it
        // only lets the root's layout_ attributes become LayoutParams.
        View view = inflater.inflate(R.layout.siq_item_msg_widget_happiness_rating, parent, false);
        // With a null parent this branch would throw, so attaching requires a non-null
        // parent.
        if (attachToParent) {
            parent.addView(view);
        }
        // Binding runs after any attachment. If a required view is missing, the
        // NullPointerException is thrown while the inflated view is already inside parent.
        return SiqItemMsgWidgetHappinessRatingBinding.bind(view);
    }

    /**
     * <p>Inflates the layout without a parent.</p>
     *
     * @param inflater The LayoutInflater used to inflate the view.
     * @return The instance of the inflated layout.
     */
    public static SiqItemMsgWidgetHappinessRatingBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflater has no ViewGroup to build LayoutParams from. The root's
        // layout_ attributes are therefore dropped until the view is added somewhere with its own
        // params.
        return inflate(inflater, null, false);
    }

    /**
     * <p>Binds the View to the corresponding XML Layout/ Widget.</p>
     *
     * @param rootView The view to be bound.
     * @return The instance of the bound layout.
     */
    public static SiqItemMsgWidgetHappinessRatingBinding bind(View rootView) {
        // Declared outside the labeled block so that the throw after the block can read the id
        // that was being looked up when the block was left.
        int id;
        // Each failed lookup breaks out of this block and skips the return, so reaching the code
        // after it means exactly one id is reported: the first missing one in lookup order. For
        // example, if both level3_text and level5_icon are absent, lookup stops at level3_text and
        // the later ids are never checked.
        missingId: {
            id = R.id.connector_view;
            // findChildViewById returns null when no view with this id exists under rootView. A
            // view of a class other than the declared type would instead fail with
            // ClassCastException on assignment.
            View connectorView = ViewBindings.findChildViewById(rootView, id);
            if (connectorView == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_happiness_image;
            ImageView siqChatCardHappinessImage = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardHappinessImage == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_happiness_parent;
            LinearLayout siqChatCardHappinessParent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardHappinessParent == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_happiness_timetextview;
            TextView siqChatCardHappinessTimetextview = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardHappinessTimetextview == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level1_icon;
            ImageView siqChatCardLevel1Icon = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel1Icon == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level1_parent;
            LinearLayout siqChatCardLevel1Parent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel1Parent == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level1_text;
            TextView siqChatCardLevel1Text = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel1Text == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level2_icon;
            ImageView siqChatCardLevel2Icon = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel2Icon == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level2_parent;
            LinearLayout siqChatCardLevel2Parent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel2Parent == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level2_text;
            TextView siqChatCardLevel2Text = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel2Text == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level3_icon;
            ImageView siqChatCardLevel3Icon = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel3Icon == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level3_parent;
            LinearLayout siqChatCardLevel3Parent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel3Parent == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level3_text;
            TextView siqChatCardLevel3Text = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel3Text == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level4_icon;
            ImageView siqChatCardLevel4Icon = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel4Icon == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level4_parent;
            LinearLayout siqChatCardLevel4Parent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel4Parent == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level4_text;
            TextView siqChatCardLevel4Text = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel4Text == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level5_icon;
            ImageView siqChatCardLevel5Icon = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel5Icon == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level5_parent;
            LinearLayout siqChatCardLevel5Parent = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel5Parent == null) {
                break missingId;
            }

            id = R.id.siq_chat_card_level5_text;
            TextView siqChatCardLevel5Text = ViewBindings.findChildViewById(rootView, id);
            if (siqChatCardLevel5Text == null) {
                break missingId;
            }

            // The root is not looked up by id but cast directly. A root that is not a
            // ConstraintLayout therefore passes every child check and then fails here with
            // ClassCastException.
            ConstraintLayout siqChatCardTypeRatingHappy = (ConstraintLayout) rootView;

            // Arguments are positional and several share a type, so their order must match the
            // constructor's parameter list. Otherwise views end up in the wrong fields without a
            // compile error.
            return new SiqItemMsgWidgetHappinessRatingBinding((ConstraintLayout) rootView, connectorView,
                    siqChatCardHappinessImage, siqChatCardHappinessParent, siqChatCardHappinessTimetextview,
                    siqChatCardLevel1Icon, siqChatCardLevel1Parent, siqChatCardLevel1Text, siqChatCardLevel2Icon,
                    siqChatCardLevel2Parent, siqChatCardLevel2Text, siqChatCardLevel3Icon, siqChatCardLevel3Parent,
                    siqChatCardLevel3Text, siqChatCardLevel4Icon, siqChatCardLevel4Parent, siqChatCardLevel4Text,
                    siqChatCardLevel5Icon, siqChatCardLevel5Parent, siqChatCardLevel5Text, siqChatCardTypeRatingHappy);
        }
        // getResourceName turns the numeric id into the package:type/entry form, ending for
        // example in id/siq_chat_card_level3_text, so the message names the layout view rather
        // than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers of bind and inflate never receive a
        // partially filled binding.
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
        // The covariant return type lets callers use ConstraintLayout methods on the root without
        // a cast, while code written against ViewBinding still sees a View.
        return rootView;
    }

    /**
     * Private, so bind is the only caller. bind reaches this point only after every lookup
     * succeeded, which is what makes the NonNull annotations hold.
     */
    private SiqItemMsgWidgetHappinessRatingBinding(@NonNull ConstraintLayout rootView,
            @NonNull View connectorView, @NonNull ImageView siqChatCardHappinessImage,
            @NonNull LinearLayout siqChatCardHappinessParent,
            @NonNull TextView siqChatCardHappinessTimetextview, @NonNull ImageView siqChatCardLevel1Icon,
            @NonNull LinearLayout siqChatCardLevel1Parent, @NonNull TextView siqChatCardLevel1Text,
            @NonNull ImageView siqChatCardLevel2Icon, @NonNull LinearLayout siqChatCardLevel2Parent,
            @NonNull TextView siqChatCardLevel2Text, @NonNull ImageView siqChatCardLevel3Icon,
            @NonNull LinearLayout siqChatCardLevel3Parent, @NonNull TextView siqChatCardLevel3Text,
            @NonNull ImageView siqChatCardLevel4Icon, @NonNull LinearLayout siqChatCardLevel4Parent,
            @NonNull TextView siqChatCardLevel4Text, @NonNull ImageView siqChatCardLevel5Icon,
            @NonNull LinearLayout siqChatCardLevel5Parent, @NonNull TextView siqChatCardLevel5Text,
            @NonNull ConstraintLayout siqChatCardTypeRatingHappy) {
        // Plain assignments with no checks of their own. Fields are non-null only because bind
        // verified each view before calling.
        this.rootView = rootView;
        this.connectorView = connectorView;
        this.siqChatCardHappinessImage = siqChatCardHappinessImage;
        this.siqChatCardHappinessParent = siqChatCardHappinessParent;
        this.siqChatCardHappinessTimetextview = siqChatCardHappinessTimetextview;
        this.siqChatCardLevel1Icon = siqChatCardLevel1Icon;
        this.siqChatCardLevel1Parent = siqChatCardLevel1Parent;
        this.siqChatCardLevel1Text = siqChatCardLevel1Text;
        this.siqChatCardLevel2Icon = siqChatCardLevel2Icon;
        this.siqChatCardLevel2Parent = siqChatCardLevel2Parent;
        this.siqChatCardLevel2Text = siqChatCardLevel2Text;
        this.siqChatCardLevel3Icon = siqChatCardLevel3Icon;
        this.siqChatCardLevel3Parent = siqChatCardLevel3Parent;
        this.siqChatCardLevel3Text = siqChatCardLevel3Text;
        this.siqChatCardLevel4Icon = siqChatCardLevel4Icon;
        this.siqChatCardLevel4Parent = siqChatCardLevel4Parent;
        this.siqChatCardLevel4Text = siqChatCardLevel4Text;
        this.siqChatCardLevel5Icon = siqChatCardLevel5Icon;
        this.siqChatCardLevel5Parent = siqChatCardLevel5Parent;
        this.siqChatCardLevel5Text = siqChatCardLevel5Text;
        this.siqChatCardTypeRatingHappy = siqChatCardTypeRatingHappy;
    }
}
