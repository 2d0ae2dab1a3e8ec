package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;

/**
 * One choice: the value that is posted and the text that is shown.
 */
public class ChooserInputValue implements Serializable
{
    public String value;
    public String text;
}
