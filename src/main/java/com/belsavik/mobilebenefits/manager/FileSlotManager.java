package com.belsavik.mobilebenefits.manager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A pool of numbered local file slots. A file attached to a form waits in a reserved slot until
 * the form is submitted; the lowest free slot is handed out first.
 */
public class FileSlotManager implements Serializable
{
    public static final int MAXIMUM_FILE_SLOTS = 10;

    private final List<FileSlot> reservedFileSlots = new ArrayList<>();

    public static FileSlotManager create()
    {
        return new FileSlotManager();
    }

    /**
     * Null when every slot is taken.
     */
    public FileSlot reserveNextAvailableFileSlot()
    {
        for (int number = 1; number <= MAXIMUM_FILE_SLOTS; number++)
        {
            FileSlot fileSlot = new FileSlot(number);
            if (!reservedFileSlots.contains(fileSlot))
            {
                reservedFileSlots.add(fileSlot);
                return fileSlot;
            }
        }
        return null;
    }

    public void unreserveFileSlot(FileSlot fileSlot)
    {
        reservedFileSlots.remove(fileSlot);
    }

    public void unreserveFileSlots(List<FileSlot> fileSlots)
    {
        if (fileSlots != null)
            reservedFileSlots.removeAll(fileSlots);
    }

    public List<FileSlot> getReservedFileSlots()
    {
        return new ArrayList<>(reservedFileSlots);
    }

    public static class FileSlot implements Serializable
    {
        private final int number;

        FileSlot(int number)
        {
            this.number = number;
        }

        public int getNumber()
        {
            return number;
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof FileSlot && ((FileSlot) other).number == number;
        }

        @Override
        public int hashCode()
        {
            return number;
        }
    }
}
