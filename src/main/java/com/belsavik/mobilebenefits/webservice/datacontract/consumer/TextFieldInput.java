/*
 * A text field's numeric bounds, length limit and hint, with its entered value kept private behind
 * a getter and setter.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;

public class TextFieldInput implements Serializable
{
    public double minValue;
    public double maxValue;
    public int maxLength;
    public String hint;
    private String value;

    public String getValue()
    {
        return value;
    }

    /**
     * Null clears the field; it is then posted empty.
     */
    public void setValue(String value)
    {
        this.value = value;
    }
}
