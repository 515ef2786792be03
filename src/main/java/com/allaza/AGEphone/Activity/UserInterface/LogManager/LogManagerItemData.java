/*
 * Wraps one log file and its checked state for the log list, formats its size and modification
 * time for display, and orders items by name length and then by path. It is Parcelable so that a
 * selection can be stored in Bundle arguments, as LogManager does for the delete dialog.
 */
package com.allaza.AGEphone.Activity.UserInterface.LogManager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogManagerItemData implements Parcelable, Comparable<LogManagerItemData>
{
    /**
     * Shows whole kilobytes with grouping; for example, 1,536,000 bytes / 1024 = 1500, shown as
     * "1,500 KB".
     */
    private final static Format FORMAT_KB = new DecimalFormat("#,##0 KB");

    private final File file;

    private boolean isChecked = false;

    /**
     * The US locale keeps the pattern's digits and separators the same whatever the device
     * language is.
     */
    private static final Format FORMAT_TIMESTAMP = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);

    public LogManagerItemData(File file, boolean isChecked)
    {
        this.file = file;
        this.isChecked = isChecked;
    }

    public LogManagerItemData()
    {
        // An item with an empty path and unchecked, used as a placeholder until real data is
        // bound.
        this(new File(""), false);
    }

    public String getName()
    {
        return file.getName();
    }

    public long getSize()
    {
        return file.length();
    }

    public File getFile()
    {
        return file;
    }

    public String getSizeTextInKb()
    {
        // Integer division truncates: 1023 bytes shows "0 KB" and 2047 bytes shows "1 KB".
        return FORMAT_KB.format(file.length() / 1024);
    }

    public String getTimestampString()
    {
        // For a file that no longer exists, lastModified returns 0, so the epoch time is shown.
        return FORMAT_TIMESTAMP.format(file.lastModified());
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean state)
    {
        isChecked = state;
    }

    // ////////////////////////////////////////////////
    // Comparable
    // ////////////////////////////////////////////////

    @Override
    public int compareTo(LogManagerItemData another)
    {
        // Sorting by name length first puts shorter names first, so "log9.txt" (8 characters)
        // comes before "log10.txt" (9). Equal lengths fall back to comparing full paths; the
        // checked flag is ignored.
        if (this.getName().length() == another.getName().length())
        {
            return file.compareTo(another.file);
        }
        else
        {
            return this.getName().length() - another.getName().length();
        }
    }

    // ////////////////////////////////////////////////
    // Parcelable
    // ////////////////////////////////////////////////

    public static final Parcelable.Creator<LogManagerItemData> CREATOR = new Parcelable.Creator<LogManagerItemData>()
    {
        public LogManagerItemData createFromParcel(Parcel in)
        {
            // The read order must match writeToParcel: the file as a Serializable first, then the
            // checked flag as 0 or 1.
            File file = (File) in.readSerializable();
            boolean isChecked = (in.readInt() == 0) ? false : true;

            return new LogManagerItemData(file, isChecked);
        }

        public LogManagerItemData[] newArray(int size)
        {
            return new LogManagerItemData[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeSerializable(file);
        dest.writeInt(isChecked ? 1 : 0);
    }
}
