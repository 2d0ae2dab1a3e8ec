/*
 * Holds one colour string per themed part of the app and turns it into an ARGB int on demand. Each
 * getter calls Color.parseColor on its own field at every call, with nothing cached. A bad or
 * missing value therefore surfaces only when that getter is called, not when the bundle is loaded.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.productinstance;

import android.graphics.Color;

/**
 * The product instance's theme colours, as #RRGGBB or #AARRGGBB text; the getters give ARGB.
 */
public class ColorsBundle
{
    /**
     * Each field must hold text Color.parseColor accepts; nothing here supplies a default for a
     * null field.
     */
    public String actionButtonText;
    public String bottomBarBackground;
    public String bottomBarSelectedItem;
    public String bottomBarUnselectedItem;
    public String cardBackground;
    public String cardHeaderBackground;
    public String cardHeaderText;
    public String errorText;
    public String homeScreenActionButton;
    public String loginBackground;
    public String loginNewUserBackground;
    public String loginNewUserText;
    public String primaryText;
    public String raisedButtonDisabledBackground;
    public String raisedButtonDisabledText;
    public String raisedButtonEnabledBackground;
    public String raisedButtonEnabledText;
    public String secondaryText;
    public String tertiaryText;
    public String titleBarBackground;
    public String titleBarText;
    public String topBarBackground;
    public String topBarText;

    /**
     * Example: "#336699" parses to 0xFF336699, since the six-digit form gets full alpha, while
     * "#80336699" keeps alpha 0x80. Text that parseColor cannot read makes it throw
     * IllegalArgumentException.
     */
    public int getActionButtonText()
    {
        return Color.parseColor(actionButtonText);
    }

    public int getBottomBarBackground()
    {
        return Color.parseColor(bottomBarBackground);
    }

    public int getBottomBarSelectedItem()
    {
        return Color.parseColor(bottomBarSelectedItem);
    }

    public int getBottomBarUnselectedItem()
    {
        return Color.parseColor(bottomBarUnselectedItem);
    }

    public int getCardBackground()
    {
        return Color.parseColor(cardBackground);
    }

    public int getCardHeaderBackground()
    {
        return Color.parseColor(cardHeaderBackground);
    }

    public int getCardHeaderText()
    {
        return Color.parseColor(cardHeaderText);
    }

    public int getErrorText()
    {
        return Color.parseColor(errorText);
    }

    public int getHomeScreenActionButton()
    {
        return Color.parseColor(homeScreenActionButton);
    }

    public int getLoginBackground()
    {
        return Color.parseColor(loginBackground);
    }

    public int getLoginNewUserBackground()
    {
        return Color.parseColor(loginNewUserBackground);
    }

    public int getLoginNewUserText()
    {
        return Color.parseColor(loginNewUserText);
    }

    public int getPrimaryText()
    {
        return Color.parseColor(primaryText);
    }

    /**
     * Disabled and enabled raised buttons use separate fields, so each state needs both its
     * background and its text colour set.
     */
    public int getRaisedButtonDisabledBackground()
    {
        return Color.parseColor(raisedButtonDisabledBackground);
    }

    public int getRaisedButtonDisabledText()
    {
        return Color.parseColor(raisedButtonDisabledText);
    }

    public int getRaisedButtonEnabledBackground()
    {
        return Color.parseColor(raisedButtonEnabledBackground);
    }

    public int getRaisedButtonEnabledText()
    {
        return Color.parseColor(raisedButtonEnabledText);
    }

    public int getSecondaryText()
    {
        return Color.parseColor(secondaryText);
    }

    public int getTertiaryText()
    {
        return Color.parseColor(tertiaryText);
    }

    /**
     * The title bar and top bar have separate colour pairs; neither getter reads the other's
     * field.
     */
    public int getTitleBarBackground()
    {
        return Color.parseColor(titleBarBackground);
    }

    public int getTitleBarText()
    {
        return Color.parseColor(titleBarText);
    }

    public int getTopBarBackground()
    {
        return Color.parseColor(topBarBackground);
    }

    public int getTopBarText()
    {
        return Color.parseColor(topBarText);
    }
}
