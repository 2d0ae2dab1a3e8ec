package com.belsavik.mobilebenefits.request;

import android.net.Uri;

/**
 * Request addresses the app builds itself.
 */
public final class RequestUris
{
    private RequestUris()
    {
    }

    public static final class ReceiptOrganizer
    {
        private ReceiptOrganizer()
        {
        }

        /**
         * The address that attaches the receipt picked in the organizer to the pending receipt
         * upload: the upload's address naming the picked receipt.
         */
        public static Uri buildPostUri(Uri selectedListItemUri, Uri postReceiptUri)
        {
            return postReceiptUri.buildUpon()
                    .appendQueryParameter("selectedReceiptUri", selectedListItemUri.toString())
                    .build();
        }
    }
}
