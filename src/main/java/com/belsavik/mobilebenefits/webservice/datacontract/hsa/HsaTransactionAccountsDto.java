package com.belsavik.mobilebenefits.webservice.datacontract.hsa;

import java.io.Serializable;
import java.util.List;

/**
 * The member's HSA accounts for a distribution (from a funded account to another account) or a
 * contribution (from another account to a funded account).
 */
public class HsaTransactionAccountsDto implements Serializable
{
    public String analyticsScreenName;
    public String screenTitle;
    public String toolbarTitle;
    public boolean isHSAContributionAllowed;
    public boolean isHSADistributionAllowed;
    public String hsaContributionErrorMessage;
    public String hsaDistributionErrorMessage;
    public List<HsaContributionAccountDto> contributionFromAccounts;
    public List<HsaDistributionAccountDto> distributionToAccounts;
    public List<FundedAccountDto> fundedAccounts;
}
