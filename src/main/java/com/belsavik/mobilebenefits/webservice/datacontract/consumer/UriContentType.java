package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;

/**
 * A media type the item's URI can be fetched as.
 */
public class UriContentType implements Serializable
{
    public String mediaType;

    public UriContentType()
    {
    }

    public UriContentType(String mediaType)
    {
        this.mediaType = mediaType;
    }
}
