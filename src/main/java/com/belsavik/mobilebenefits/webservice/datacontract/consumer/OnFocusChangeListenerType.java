/*
 * Keys for the focus listeners setListsBehaviors looks up per item.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

public enum OnFocusChangeListenerType
{
    ClaimOptionsDescriptionTextField
}
