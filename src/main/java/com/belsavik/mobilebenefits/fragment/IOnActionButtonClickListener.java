package com.belsavik.mobilebenefits.fragment;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ListItem;

/**
 * Told when the action button of a list row is tapped.
 */
public interface IOnActionButtonClickListener
{
    void onActionButtonClick(ListItem listItem);
}
