/*
 * A contribution source account with a usability flag and error and success messages; toString
 * prints type then id.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.hsa;

import java.io.Serializable;

public class HsaContributionAccountDto implements Serializable
{
    public String accountId;
    public String accountType;
    public boolean isUsable;
    public String errorMessage;
    public String errorMessageType;
    public String successMessage;

    @Override
    public String toString()
    {
        return accountType + " " + accountId;
    }
}
