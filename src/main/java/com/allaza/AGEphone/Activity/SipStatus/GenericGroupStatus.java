package com.allaza.AGEphone.Activity.SipStatus;

import android.util.SparseIntArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Array of groups plus an id-to-index map. The map is transient and is rebuilt whenever data
 * changes or the object is deserialized.
 */
public abstract class GenericGroupStatus<Group extends SipGroup> implements Serializable {

    private static final long serialVersionUID = 3288231939707024727L;

    protected int   count;  // number of entries in data
    protected Group[] data;     // here we store our actual data



    /**
     * SparseIntArray is not Serializable, so it is rebuilt in readObject instead of being written.
     */
    protected transient SparseIntArray idToDataMapping;

    /**
     * Called from the constructor, before subclass fields are set. It must return a new
     * zero-length array without using them.
     */
    abstract Group[] createEmptyDataArray();

    /** Constructor. */
    protected GenericGroupStatus()
    {
        count = 0;
        idToDataMapping = new SparseIntArray();

        // the generic type Group cannot be instantiated directly, so subclasses provide the empty array
        data = createEmptyDataArray();
        // Length 0 is required so that data agrees with count = 0.
        if(data.length != 0) {
            throw new RuntimeException();
        }
    }

    /** Resets the data structure to it's default values. */
    protected void reset()
    {
        updateStatus(createEmptyDataArray());
    }


    /** Update data structure, using the provided data. */
    protected void updateStatus(Group[] data)
    {
        // count, data and the map must change together. If two entries share an id, the later
        // index wins.
        this.count = data.length;
        this.data = data;

        updateIdToDataMapping();
    }

    /** Get the data object with the specified id, or null if not found. */
    public Group getData(int id)
    {
        // -1 marks a missing id, and getData then returns null.
        int index = idToDataMapping.get(id, -1);
        Group data = null;

        if (index != -1)
        {
            try
            {
                // Catches ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException,
                // and returns null instead.
                data = this.data[index];
            } catch (IndexOutOfBoundsException e) {}
        }

        return data;
    }

    public Group[] getData()
    {
        // Returns the internal array, so changes to it bypass the id map.
        return data;
    }

    private void updateIdToDataMapping()
    {
        idToDataMapping.clear();
        for (int i = 0; i < count; i++)
        {
            int id = data[i].getId();
            idToDataMapping.put(id, i);
        }
    }


    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
        // standard deserialization
        s.defaultReadObject();

        // initialize Variables
        idToDataMapping = new SparseIntArray();
        // Has to run after defaultReadObject, which restores count and data.
        updateIdToDataMapping();
    }
}
