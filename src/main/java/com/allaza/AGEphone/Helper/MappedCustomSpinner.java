/*
 * Keeps a spinner's displayed items and a parallel array of underlying values aligned by index, so
 * a selection can be read or set through either side. initializeSpinner must run before
 * initializeAdapter, which installs the adapter on that spinner. initializeAdapter checks that
 * both arrays have the same length, stores the mapped array and wraps the displayed one in an
 * ArrayAdapter. Every later lookup goes through the spinner's selected position.
 */
package com.allaza.AGEphone.Helper;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomSpinner;

import java.util.Objects;

public class MappedCustomSpinner<X, Y>
{
    private CustomSpinner spinner;
    private ArrayAdapter<Y> arrayAdapter;

    private X[] mappedObjects;

    public MappedCustomSpinner(){}

    public void initializeSpinner(final CustomSpinner inputSpinner)
    {
        spinner = Objects.requireNonNull(inputSpinner);
    }

    /**
     * Equal lengths keep index i of both arrays describing the same entry. With objects {1, 2} and
     * displayed {"One", "Two"}, selecting "Two" makes getSelectedMappedItem return 2.
     */
    public void initializeAdapter(final Context context, final int resource, final int dropDownLayout, final X[] objects, final Y[] displayedObjects)
    {
        if(context == null || objects == null || displayedObjects == null)
            throw new NullPointerException();

        if(objects.length != displayedObjects.length)
            throw new RuntimeException(String.format("mapped and displayed object sizes differ (%d != %d", objects.length, displayedObjects.length));

        // Kept by reference, so later changes to the caller's array change what
        // getSelectedMappedItem returns.
        mappedObjects = objects;

        // create adapter
        arrayAdapter = new ArrayAdapter<>(context, resource, displayedObjects);
        arrayAdapter.setDropDownViewResource(dropDownLayout);
        spinner.setAdapter(arrayAdapter);
    }

    public CustomSpinner getSpinner()
    {
        return spinner;
    }

    public ArrayAdapter<Y> getAdapter()
    {
        return arrayAdapter;
    }

    /**
     * Needs a current selection; the spinner's position indexes straight into the mapped array.
     */
    public X getSelectedMappedItem()
    {
        final int currentSelectedItemPosition = spinner.getSelectedItemPosition();
        return mappedObjects[currentSelectedItemPosition];
    }

    public Y getSelectedDisplayedItem()
    {
        final int currentSelectedItemPosition = spinner.getSelectedItemPosition();
        return arrayAdapter.getItem(currentSelectedItemPosition);
    }
    /**
     * The first equal entry wins. If nothing matches, the exception carries the object's string
     * form and the selection is left unchanged.
     */
    public void setSelectedItemPositionByMappedObject(final X selectedObject) throws IndexOutOfBoundsException
    {
        for(int i=0; i<mappedObjects.length; i++)
        {
            if(mappedObjects[i].equals(selectedObject))
            {
                setSelectedItemPosition(i);
                return;
            }
        }

        throw new IndexOutOfBoundsException(String.valueOf(selectedObject));
    }

    /**
     * Searches the adapter's current items rather than the mapped array; a miss throws without a
     * message.
     */
    public void setSelectedItemPositionByDisplayedObject(final Y selectedObject) throws IndexOutOfBoundsException
    {
        for(int i=0; i<arrayAdapter.getCount(); i++)
        {
            if(arrayAdapter.getItem(i).equals(selectedObject))
            {
                setSelectedItemPosition(i);
                return;
            }
        }

        throw new IndexOutOfBoundsException();
    }

    public void setSelectedItemPosition(final int itemPosition)
    {
        spinner.setSelectionSilent(itemPosition);
    }
}
