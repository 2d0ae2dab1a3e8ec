package com.belsavik.mobilebenefits.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over the file slots of a form, uploaded one at a time. It records whether each upload
 * succeeded and collects the IDs the service gives the uploaded files.
 */
public class FileSlotPostManager
{
    private final List<FileSlotManager.FileSlot> fileSlots;
    private final List<String> linkedResourceIds = new ArrayList<>();
    private int currentFileNumber;
    private boolean hasUnsuccessfulUpload;

    private FileSlotPostManager(List<FileSlotManager.FileSlot> fileSlots)
    {
        this.fileSlots = new ArrayList<>(fileSlots);
    }

    public static FileSlotPostManager create(List<FileSlotManager.FileSlot> fileSlots)
    {
        return new FileSlotPostManager(fileSlots);
    }

    /**
     * Moves on to the next slot; null when every slot has had its turn.
     */
    public FileSlotManager.FileSlot getNextFileSlot()
    {
        if (currentFileNumber >= fileSlots.size())
            return null;
        return fileSlots.get(currentFileNumber++);
    }

    /**
     * The 1-based number of the slot getNextFileSlot gave last.
     */
    public int getCurrentFileNumber()
    {
        return currentFileNumber;
    }

    public int getFileCount()
    {
        return fileSlots.size();
    }

    public void setCurrentUploadSuccessful(boolean successful)
    {
        hasUnsuccessfulUpload |= !successful;
    }

    public boolean hasUnsuccessfulUpload()
    {
        return hasUnsuccessfulUpload;
    }

    public void addLinkedResourceId(String linkedResourceId)
    {
        linkedResourceIds.add(linkedResourceId);
    }

    public List<String> getLinkedResourceIds()
    {
        return linkedResourceIds;
    }

    /**
     * Stops the loop: the remaining slots are not uploaded and the upload counts as failed.
     */
    public void abortUpload()
    {
        hasUnsuccessfulUpload = true;
        currentFileNumber = fileSlots.size();
    }
}
