package com.belsavik.mobilebenefits.manager;

import com.belsavik.mobilebenefits.FormSubmitType;

/**
 * The loading text a screen's form is submitted under.
 */
public final class FormSubmitTypeResolver
{
    private FormSubmitTypeResolver()
    {
    }

    public static FormSubmitType resolve(String screenContent)
    {
        return "Login".equals(screenContent) ? FormSubmitType.LoggingIn : FormSubmitType.Loading;
    }
}
