package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;
import java.util.List;

/**
 * The choices of a chooser input and the one picked (its index, -1 for none).
 */
public class ChooserInputValueSet implements Serializable
{
    public List<ChooserInputValue> values;
    public int selectedIndex = -1;

    public ChooserInputValue getSelectedValue()
    {
        return values != null && selectedIndex >= 0 && selectedIndex < values.size() ? values.get(selectedIndex) : null;
    }
}
