package com.belsavik.mobilebenefits;

/**
 * What the loading view says while a screen loads or a form is submitted.
 */
public enum FormSubmitType
{
    Loading,
    LoggingIn,
    SubmittingReceipt,
    SubmittingReceiptWithCount,
    SubmittingDocumentWithCount
}
