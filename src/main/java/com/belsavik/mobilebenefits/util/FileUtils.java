package com.belsavik.mobilebenefits.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.belsavik.mobilebenefits.manager.LoadingOverlayManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files picked on this device.
 */
public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * Reads a document picked through the storage access framework (a content URI): its name, its
     * MIME type and its bytes.
     */
    public static class ContentUriAccessor
    {
        public static String getFileName(Context context, Uri uri)
        {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null))
            {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                    return cursor.getString(0);
            }
            return uri.getLastPathSegment();
        }

        public static String getMimeType(Context context, Uri uri)
        {
            return context.getContentResolver().getType(uri);
        }

        /**
         * Copies the document into destination; null when it can't be read.
         */
        public static File copyToFile(Context context, Uri uri, File destination)
        {
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(destination))
            {
                if (inputStream == null)
                    return null;
                byte[] buffer = new byte[8192];
                for (int count; (count = inputStream.read(buffer)) != -1; )
                    outputStream.write(buffer, 0, count);
                return destination;
            }
            catch (IOException | SecurityException e)
            {
                return null;
            }
        }

        /**
         * Copies the document into the app's temporary file; null when it can't be read.
         */
        public static File copyToCacheFile(Context context, Uri uri)
        {
            return copyToFile(context, uri, LoadingOverlayManager.getInstance(context).getTemporaryFile());
        }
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
