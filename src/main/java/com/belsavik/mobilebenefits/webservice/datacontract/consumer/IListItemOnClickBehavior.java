/*
 * A row's click action; ListItem.executeOnClickBehavior passes in the row itself.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

public interface IListItemOnClickBehavior
{
    void execute(ListItem listItem);
}
