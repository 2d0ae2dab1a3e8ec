package com.belsavik.mobilebenefits.activity;

/**
 * The summary of a percent-to-percent transfer. It has no fragment of its own: the screen shows as
 * any screen does, its fund lists with the percents entered, and its action submits it.
 */
public class InvestmentsTransferPercentToPercentTransactionSummaryActivity extends ScreenActivity {
}
