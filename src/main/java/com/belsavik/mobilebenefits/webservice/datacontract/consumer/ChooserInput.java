/*
 * A chooser input; its value set holds the choices and the one picked.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;

public class ChooserInput implements Serializable
{
    public ChooserInputValueSet valueSet;
}
