package com.belsavik.mobilebenefits.util;

/**
 * Checks free text, such as transaction notes, against a set of characters the screen forbids.
 */
public final class CharacterValidator
{
    private CharacterValidator()
    {
    }

    /**
     * True when text holds any character of charSet. A null text or set contains nothing.
     */
    public static boolean containsSpecialChars(String text, String charSet)
    {
        if (text == null || charSet == null)
            return false;
        for (int i = 0; i < text.length(); i++)
            if (charSet.indexOf(text.charAt(i)) >= 0)
                return true;
        return false;
    }
}
