/*
 * Applies colours from the ColorsBundle held by the AppConfigProvider singleton to toolbars,
 * bottom navigation, text, inputs, cards, buttons, switches and images. Every public method first
 * returns without changes when the provider reports no custom colours or the target is null, so
 * views keep their theme defaults. Otherwise each method reads the bundle again through
 * getInstance, and nothing is cached here. Where a colour depends on view state, a ColorStateList
 * pairs a state-specific colour with a fallback. tintCardViewState animates a card between two
 * bundle colours and relies on the card's current colour to decide whether to run.
 */
package com.belsavik.mobilebenefits.util;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.belsavik.mobilebenefits.bel.R;
import com.belsavik.mobilebenefits.config.AppConfigProvider;
import com.belsavik.mobilebenefits.webservice.datacontract.productinstance.ColorsBundle;

public class ThemeViewHelper {

    //region Toolbar

    public static void tintToolbar(Toolbar toolbar)
    {
        // This is the guard shared by every method: with custom colours off, nothing is touched. A
        // null view is also ignored instead of failing.
        if(!AppConfigProvider.getInstance().hasCustomColors() || toolbar == null) return;

        toolbar.setBackgroundColor(AppConfigProvider.getInstance().getColorsBundle().getTopBarBackground());
        toolbar.setTitleTextColor(AppConfigProvider.getInstance().getColorsBundle().getTopBarText());

        // Toolbars without a navigation icon return null here, and this check skips tinting them.
        if(toolbar.getNavigationIcon() != null)
        {
            // The navigation icon gets the same colour as the title text, so both read alike on
            // the custom bar background.
            toolbar.getNavigationIcon().setTint(AppConfigProvider.getInstance().getColorsBundle().getTopBarText());
        }
    }

    //endregion

    //region BottomNavigation View

    public static void tintBottomNavigation(BottomNavigationView bottomNavigation)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || bottomNavigation == null) return;

        // A ColorStateList uses the first state set that matches. The empty set matches
        // everything, so it must come last. A checked item therefore gets the selected colour and
        // every other item the unselected one.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked}, // checked
                new int[] { } // default
        };

        int[] colors = new int[] {
                AppConfigProvider.getInstance().getColorsBundle().getBottomBarSelectedItem(),  // Color for selected
                AppConfigProvider.getInstance().getColorsBundle().getBottomBarUnselectedItem() // Color for unselected
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        // One state list drives both the labels and the icons, so each item's text and icon always
        // change colour together.
        bottomNavigation.setItemTextColor(colorStateList);
        bottomNavigation.setItemIconTintList(colorStateList);
        bottomNavigation.setBackgroundColor(AppConfigProvider.getInstance().getColorsBundle().getBottomBarBackground());
    }

    //endregion

    //region TextView

    public static void tintActionText(TextView textView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textView  == null) return;

        textView.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getActionButtonText());
    }

    /**
     * An active view gets the action-button text colour and an inactive one the primary text
     * colour. Calling it again with the new flag switches the colour.
     */
    public static void tintTextViewState(TextView textView, boolean isActive)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textView  == null) return;

        textView.setTextColor(isActive ? AppConfigProvider.getInstance().getColorsBundle().getActionButtonText() : AppConfigProvider.getInstance().getColorsBundle().getPrimaryText());
    }

    public static void tintErrorText(TextView textView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textView  == null) return;

        textView.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getErrorText());
    }

    /**
     * This applies the same bundle colour as tintActionText.
     */
    public static void tintAccentText(TextView textView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textView  == null) return;

        textView.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getActionButtonText());
    }

    public static void tintTextViewWithContext(TextView textView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textView  == null) return;

        // Unlike tintActionText, the bundle value passes through ColorStateHelper.resolveColor
        // with the view's context before it is set.
        textView.setTextColor(ColorStateHelper.resolveColor(textView.getContext(), AppConfigProvider.getInstance().getColorsBundle().getActionButtonText()));
    }

    public static void tintCardHeader(TextView textView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textView  == null) return;

        // Both the background and the text are set, so a header never pairs the custom text colour
        // with the theme's default background.
        textView.setBackgroundColor(AppConfigProvider.getInstance().getColorsBundle().getCardHeaderBackground());
        textView.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getCardHeaderText());
    }

    public static void tintTitleBar(TextView textView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textView  == null) return;

        textView.setBackgroundColor(AppConfigProvider.getInstance().getColorsBundle().getTitleBarBackground());
        textView.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getTitleBarText());
    }

    public static void tintPrimaryText(TextView textView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textView  == null) return;

        textView.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getPrimaryText());
    }

    public static void tintSecondaryText(TextView textView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textView  == null) return;

        textView.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getSecondaryText());
    }

    public static void tintTertiaryText(TextView textView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textView  == null) return;

        textView.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getTertiaryText());
    }

    //endregion

    //region TextInputLayout

    public static void tintTextInputLayout(TextInputLayout textInputLayout)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || textInputLayout  == null) return;

        //region Focused color

        textInputLayout.setBoxStrokeColor(AppConfigProvider.getInstance().getColorsBundle().getActionButtonText());

        //endregion

        //region Hint Text color

        int[][] textStates = new int[][] {
                new int[] { android.R.attr.state_focused}, // focused
                new int[] {-android.R.attr.state_focused} // not focused
        };

        // When focused, the hint uses the action-button colour, which matches the focused box
        // stroke set above. When not focused, it uses a fixed resource colour that the bundle does
        // not control.
        int[] textColors = new int[] {
                AppConfigProvider.getInstance().getColorsBundle().getActionButtonText(),  // Color for focused
                ContextCompat.getColor(textInputLayout.getContext(), R.color.textinputlayout_hinttextcolornotfocused) // Color for not focused
        };

        ColorStateList textColorStateList = new ColorStateList(textStates, textColors);

        textInputLayout.setDefaultHintTextColor(textColorStateList);

        //endregion

        //region Error Text Color
        int[][] errorStates = new int[][] {
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] { } // default
        };

        // The disabled state comes first, so a disabled field shows the resource colour. An
        // enabled field falls through to the empty default set and gets the bundle's error colour.
        int[] errorColors = new int[] {
                ContextCompat.getColor(textInputLayout.getContext(), R.color.textinputlayout_errortextcolordisabled),
                AppConfigProvider.getInstance().getColorsBundle().getErrorText() // Color for enabled

        };

        ColorStateList errorColorStateList = new ColorStateList(errorStates, errorColors);

        textInputLayout.setErrorTextColor(errorColorStateList);
        //endregion
    }

    //endregion

    //region Coordinator Layout / ConstraintLayout

    public static void tintViewBackground(View view)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || view  == null) return;

        // A new ColorDrawable replaces the whole background drawable, not just its colour.
        view.setBackground(new ColorDrawable(AppConfigProvider.getInstance().getColorsBundle().getCardBackground()));
    }

    public static void tintLoginBackground(View view)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || view  == null) return;

        view.setBackgroundColor(AppConfigProvider.getInstance().getColorsBundle().getLoginBackground());
    }

    public static void tintNewUserBackground(View view)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || view  == null) return;

        view.setBackgroundColor(AppConfigProvider.getInstance().getColorsBundle().getLoginNewUserBackground());
    }

    //endregion

    //region MaterialCardView

    public static void tintCardView(MaterialCardView cardView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || cardView  == null) return;

        cardView.setCardBackgroundColor(AppConfigProvider.getInstance().getColorsBundle().getCardBackground());
    }
    public static void tintCardViewInverse(MaterialCardView cardView) {
        if (!AppConfigProvider.getInstance().hasCustomColors() || cardView == null) return;

        // The inactive path animates from the action-button colour back to the login background.
        // It only has an effect when the card currently shows the action-button colour.
        tintCardViewState(cardView, false);
    }


    /**
     * Animates a card between two bundle colours. Active goes from the login background to the
     * action-button colour, and inactive goes back.
     */
    public static void tintCardViewState(MaterialCardView cardView, boolean isActive)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || cardView  == null) return;

        ColorsBundle bundle = AppConfigProvider.getInstance().getColorsBundle();
        int startColor = isActive ? bundle.getLoginBackground() :  bundle.getActionButtonText();
        int endColor = isActive ? AppConfigProvider.getInstance().getColorsBundle().getActionButtonText() : AppConfigProvider.getInstance().getColorsBundle().getLoginBackground();

        // The card's current colour acts as the state. When it is not the start colour, the card
        // is either already at the target or was coloured by something else, and nothing happens.
        // For example, once an active animation has ended at the action colour, a second active
        // call returns here.
        if(cardView.getCardBackgroundColor().getDefaultColor() != startColor) return;

        if(isActive) {
            // translationZ is set, not added, so repeated calls do not stack. With an elevation of
            // 6, active lifts the card by 3 and inactive lowers it by 2.
            cardView.setTranslationZ(cardView.getElevation() * 0.5f);
        } else {
            cardView.setTranslationZ(-cardView.getElevation() * 0.33f);
        }

        // ofArgb blends the channels over 300 ms. The last frame leaves the card exactly at
        // endColor, which the start-colour check above depends on for the next call.
        ValueAnimator valueAnimator = ValueAnimator.ofArgb(startColor, endColor);
        valueAnimator.setDuration(300);

        valueAnimator.addUpdateListener(animation -> {
            int color = (int) animation.getAnimatedValue();
            cardView.setCardBackgroundColor(color);
        });

        valueAnimator.start();
    }

    //endregion

    //region CheckBox

    public static void tintCheckBox(CheckBox checkbox)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || checkbox  == null) return;

        // The checkbox label uses the bundle's error-text colour.
        checkbox.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getErrorText());
    }

    //endregion

    //region Drawable tint

    public static void tintDrawable(Drawable drawable)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || drawable  == null) return;

        // SRC_ATOP keeps the drawable's own alpha shape and replaces its visible colour with the
        // action-button colour.
        drawable.setColorFilter(AppConfigProvider.getInstance().getColorsBundle().getActionButtonText(), PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintMenuIcons(Menu menu)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || menu  == null) return;

        // Every menu item is visited. Items without an icon are skipped, and each icon gets the
        // bottom bar's selected-item colour.
        for(int i = 0; i < menu.size(); i++)
        {
            Drawable icon = menu.getItem(i).getIcon();

            if(icon != null)
            {
                icon.setTint(AppConfigProvider.getInstance().getColorsBundle().getBottomBarSelectedItem());
            }
        }
    }

    public static void tintImageFilter(ImageView imageView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || imageView  == null) return;

        // With only a colour given, ImageView applies it in SRC_ATOP mode, which has the same
        // effect as tintDrawable applied to the view.
        imageView.setColorFilter(AppConfigProvider.getInstance().getColorsBundle().getActionButtonText());
    }

    //endregion

    //region ImageView

    public static void tintImageViewTint(ImageView imageView)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || imageView  == null) return;

        // A single-colour list applies the home-screen action-button colour in every state.
        imageView.setImageTintList(ColorStateList.valueOf(AppConfigProvider.getInstance().getColorsBundle().getHomeScreenActionButton()));
    }

    //endregion

    //region Button

    public static void tintMaterialButton(MaterialButton button)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || button  == null) return;

        button.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getActionButtonText());
    }

    public static void tintButtonIcon(MaterialButton button)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || button  == null) return;

        button.setIconTint(ColorStateList.valueOf(AppConfigProvider.getInstance().getColorsBundle().getActionButtonText()));
    }

    public static void tintRaisedButton(MaterialButton button)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || button  == null) return;

        // The first argument is the raw enabled colour, and the second is the disabled colour
        // after ColorStateHelper.resolveColor with the button's context. The text colours below
        // follow the same pattern.
        ColorStateList colorStateList = ColorStateHelper.createColorStateList(
                AppConfigProvider.getInstance().getColorsBundle().getRaisedButtonEnabledBackground(),
                ColorStateHelper.resolveColor(button.getContext(), AppConfigProvider.getInstance().getColorsBundle().getRaisedButtonDisabledBackground()));

        // The state list is applied as the background tint, so the button's shape and ripple stay
        // in place while the fill changes with its enabled state.
        ViewCompat.setBackgroundTintList(button, colorStateList);

        ColorStateList textColorState = ColorStateHelper.createColorStateList(
                AppConfigProvider.getInstance().getColorsBundle().getRaisedButtonEnabledText(),
                ColorStateHelper.resolveColor(button.getContext(), AppConfigProvider.getInstance().getColorsBundle().getRaisedButtonDisabledText()));


        button.setTextColor(textColorState);
    }

    public static void tintNewUserButtonText(MaterialButton button)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || button  == null) return;

        button.setTextColor(AppConfigProvider.getInstance().getColorsBundle().getLoginNewUserText());
    }

    //endregion

    //region FAB

    public static void tintFloatingButton(FloatingActionButton fab)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || fab  == null) return;

        // The floating button uses the same enabled and disabled background colours as
        // tintRaisedButton, but its icon colour is left alone.
        ColorStateList colorStateList = ColorStateHelper.createColorStateList(
                AppConfigProvider.getInstance().getColorsBundle().getRaisedButtonEnabledBackground(),
                ColorStateHelper.resolveColor(fab.getContext(), AppConfigProvider.getInstance().getColorsBundle().getRaisedButtonDisabledBackground()));

        ViewCompat.setBackgroundTintList(fab, colorStateList);
    }

    //endregion

    //region ListView

    public static void tintListView(ListView listView) {
        if(!AppConfigProvider.getInstance().hasCustomColors() || listView  == null) return;

        listView.setBackgroundColor(AppConfigProvider.getInstance().getColorsBundle().getCardBackground());
    }

    //endregion

    //region Switch

    public static void tintSwitch(SwitchCompat switchCompat)
    {
        if(!AppConfigProvider.getInstance().hasCustomColors() || switchCompat == null) return;

        ColorsBundle bundle = AppConfigProvider.getInstance().getColorsBundle();

        Drawable thumbDrawable = switchCompat.getThumbDrawable();
        Drawable wrappedThumbDrawable = DrawableCompat.wrap(thumbDrawable);

        // A checked thumb gets the action-button colour. Every other state falls through to a
        // fixed resource colour.
        DrawableCompat.setTintList(wrappedThumbDrawable, new ColorStateList(new int[][] {new int[] {android.R.attr.state_checked}, new int[] {}}, new int[] {bundle.getActionButtonText(), ContextCompat.getColor(switchCompat.getContext(), R.color.investmentsautoinvest_switchthumbdisabled)}));

        Drawable trackDrawable = switchCompat.getTrackDrawable();
        Drawable wrappedTrackDrawable = DrawableCompat.wrap(trackDrawable);

        // A checked track uses the action-button colour with alpha set to 127 out of 255, about
        // half opacity. For example, 0xFF2196F3 becomes 0x7F2196F3.
        DrawableCompat.setTintList(wrappedTrackDrawable, new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}}, new int[]{ColorUtils.setAlphaComponent(bundle.getActionButtonText(), 127), ContextCompat.getColor(switchCompat.getContext(), R.color.investmentsautoinvest_switchtrackdisabled)}));
    }

    //endregion

    //region AppCompatImage

    public static void tintAppCompatImage(AppCompatImageView appImageView) {
        if(!AppConfigProvider.getInstance().hasCustomColors() || appImageView  == null) return;

        // SRC_ATOP recolours the image's opaque pixels with the action-button colour and leaves
        // its transparent areas clear.
        appImageView.setColorFilter(AppConfigProvider.getInstance().getColorsBundle().getActionButtonText(), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    //endregion
}
