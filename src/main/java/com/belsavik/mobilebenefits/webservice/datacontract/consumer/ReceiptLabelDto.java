package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

/**
 * The label of a stored receipt, posted as JSON.
 */
public class ReceiptLabelDto
{
    public String label;

    public ReceiptLabelDto(String label)
    {
        this.label = label;
    }
}
