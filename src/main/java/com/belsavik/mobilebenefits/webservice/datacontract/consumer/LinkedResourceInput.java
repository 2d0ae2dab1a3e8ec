package com.belsavik.mobilebenefits.webservice.datacontract.consumer;

import java.io.Serializable;
import java.util.List;

/**
 * A file input: where files are uploaded, where they may come from and how large they may be.
 */
public class LinkedResourceInput implements Serializable
{
    public String uri;
    public List<String> allowedDataSources;
    public List<String> allowedMimeTypes;
    public long maximalFileSize;
    public String fileSizeErrorMessage;
    public String fileUploadGenericErrorMessage;
}
