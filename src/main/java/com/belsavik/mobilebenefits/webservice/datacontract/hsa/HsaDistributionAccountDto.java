package com.belsavik.mobilebenefits.webservice.datacontract.hsa;

/**
 * A distribution target; an empty formUrl falls back to the funded account's form.
 */
public class HsaDistributionAccountDto extends HsaContributionAccountDto
{
    public String formUrl;
}
