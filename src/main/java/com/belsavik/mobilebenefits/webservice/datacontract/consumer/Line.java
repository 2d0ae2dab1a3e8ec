package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;

/**
 * One text line of a list item: a name (label or text), an optional value (amount, URI or value)
 * and an optional image tag.
 */
public class Line implements Serializable
{
    public String name;
    public String value;
    public String valueImageTag;

    public Line()
    {
    }

    public Line(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
