/*
 * Names each way an item reacts to a click; ResourceHelper derives one per item and looks its
 * behaviour up in a map.
 */
package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

public enum ListItemOnClickBehaviorType
{
    NextPage,
    MailTo,
    Tel,
    ContainsMediaType,
    NewReceipt,
    DownloadFile,
    ShowMessage,
    InputDatePicker,
    InputChooser,
    AddLinkedResource,
    ShowLocalImageFile,
    PostToUri,
    PostToUriWithConfirm,
    ExternalLink,
    UrlControl
}
