/*
 * A funded HSA account: whether contributions and distributions are allowed, an error message and
 * type for each direction, and each direction's form URL. toString joins type and id, e.g. "HSA"
 * and "42" give "HSA 42".
 */
package com.belsavik.mobilebenefits.webservice.datacontract.hsa;

import java.io.Serializable;

public class FundedAccountDto implements Serializable
{
    public String accountId;
    public String accountType;
    public boolean isHSAContributionAllowed;
    public boolean isHSADistributionAllowed;
    public String contributionErrorMessage;
    public String contributionErrorMessageType;
    public String distributionErrorMessage;
    public String distributionErrorMessageType;
    public String contributionFormUrl;
    public String distributionFormUrl;

    @Override
    public String toString()
    {
        return accountType + " " + accountId;
    }
}
