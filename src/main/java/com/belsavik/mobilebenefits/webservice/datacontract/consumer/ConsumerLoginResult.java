package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import android.net.Uri;

/**
 * The reply to a login, a post, an upload or a delete: a status, a message, an optional
 * follow-up link, the ID of an uploaded file, and on login the session's access token.
 */
public class ConsumerLoginResult
{
    public String status;
    public String message;
    public Link link;
    public String linkedResourceId;
    public String linkedResourceUriAsText;
    public String accessToken;
    private String finalizeUri;

    public String getStatus()
    {
        return status;
    }

    public String getMessage()
    {
        return message;
    }

    public boolean hasLinkUri()
    {
        return link != null && link.uri != null;
    }

    public Uri getLinkedResourceUri()
    {
        return linkedResourceUriAsText == null ? null : Uri.parse(linkedResourceUriAsText);
    }

    public String getFinalizeUri()
    {
        return finalizeUri;
    }

    public void setFinalizeUri(String finalizeUri)
    {
        this.finalizeUri = finalizeUri;
    }
}
