package com.belsavik.mobilebenefits;

/**
 * The kind of screen a navigation opens, which decides the activity that hosts it.
 */
public enum FragmentType
{
    Generic,
    HsaInvestments,
    HsaTransactionAccounts,
    InvestmentsDashboard,
    ReceiptOrganizer
}
