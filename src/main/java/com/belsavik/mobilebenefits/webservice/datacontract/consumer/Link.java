package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

/**
 * A follow-up screen named by a post result.
 */
public class Link
{
    public String uri;
    public String screenTitle;
}
