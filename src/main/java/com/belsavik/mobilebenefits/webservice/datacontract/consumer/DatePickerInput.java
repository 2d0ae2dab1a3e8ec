/*
 * A date input: Input posts the held date's toString and shows it formatted, and a null date
 * counts as empty.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;

public class DatePickerInput implements Serializable
{
    private SimpleDate value;

    public SimpleDate getSimpleDate()
    {
        return value;
    }

    public void setSimpleDate(SimpleDate simpleDate)
    {
        this.value = simpleDate;
    }
}
