/*
 * Title and text of an item's message, read when a uri-less item gets the ShowMessage behaviour.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;

public class ListItemMessage implements Serializable
{
    public String title;
    public String text;
}
