package com.belsavik.mobilebenefits.util;

/**
 * Files picked on this device.
 */
public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * A picked document's display name and content type.
     */
    public static class FileInfo
    {
        private final String fileName;
        private final String contentType;

        public FileInfo(String fileName, String contentType)
        {
            this.fileName = fileName;
            this.contentType = contentType;
        }

        public String getFileName()
        {
            return fileName;
        }

        public String getContentType()
        {
            return contentType;
        }
    }
}
