package com.belsavik.mobilebenefits.manager;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.belsavik.mobilebenefits.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's local file store (the temporary capture file, the files of the file slots and
 * downloads, all in one cache folder) and the loading overlay of the activity it was got for.
 */
public class LoadingOverlayManager
{
    private static final String FOLDER = "mobilebenefits";
    private static final String TEMPORARY_FILE = "temporary";
    private static final String DOWNLOAD_FILE = "download";

    private final Context context;
    private final File folder;

    private LoadingOverlayManager(Context context)
    {
        this.context = context;
        this.folder = new File(context.getCacheDir(), FOLDER);
        folder.mkdirs();
    }

    public static LoadingOverlayManager getInstance(Context context)
    {
        return new LoadingOverlayManager(context);
    }

    /**
     * False when the file could not be written.
     */
    public static boolean writeFile(File file, byte[] bytes)
    {
        try (FileOutputStream outputStream = new FileOutputStream(file))
        {
            outputStream.write(bytes);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Saves the bytes under a name with the content type's extension; null on failure.
     */
    public File saveDownloadedFile(byte[] bytes, String contentType)
    {
        String extension = contentType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType.split(";")[0].trim());
        File file = new File(folder, extension == null ? DOWNLOAD_FILE : DOWNLOAD_FILE + "." + extension);
        return bytes != null && writeFile(file, bytes) ? file : null;
    }

    public File getTemporaryFile()
    {
        return new File(folder, TEMPORARY_FILE);
    }

    public void deleteTemporaryFiles()
    {
        File[] files = folder.listFiles((dir, name) -> name.startsWith(TEMPORARY_FILE) || name.startsWith(DOWNLOAD_FILE));
        if (files != null)
            for (File file : files)
                file.delete();
    }

    public File getFileForFileSlot(FileSlotManager.FileSlot fileSlot, FileSlotManager fileSlotManager)
    {
        return new File(folder, "fileslot" + fileSlot.getNumber());
    }

    public void deleteFileForFileSlot(FileSlotManager fileSlotManager, FileSlotManager.FileSlot fileSlot)
    {
        getFileForFileSlot(fileSlot, fileSlotManager).delete();
    }

    public void deleteAllFiles()
    {
        File[] files = folder.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }

    /**
     * Removes the loading overlay of the activity this manager was got for.
     */
    public void hide()
    {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).hideLoadingIndicator();
    }
}
