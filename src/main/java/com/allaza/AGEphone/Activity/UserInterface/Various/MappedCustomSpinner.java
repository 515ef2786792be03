package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomSpinner;

import java.util.Arrays;
import java.util.Objects;

/**
 * Pairs each displayed item with the mapped object at the same index, so spinner position i stands
 * for mappedObjects[i].
 */
public class MappedCustomSpinner<X,Y> implements AdapterView.OnItemSelectedListener
{
    private OnMappedItemSelectionChangedListener<X, Y> onMappedItemSelectionChangedListener = null;

    /**
     * Spinner for which the items are displayed in a pop-up window.
     */
    private CustomSpinner spinner;
    private ArrayAdapter<Y> arrayAdapter;

    /**
     * Objects that we internally map to displayed objects.
     */
    private X[] mappedObjects;

    /**
     * Initializes the spinner.
     */
    public void initializeSpinner( CustomSpinner spinner )
    {
        if (spinner == null)
            throw new NullPointerException();

        // Must be called before initializeAdapter, which sets the adapter on this spinner.
        this.spinner = spinner;
    }

    /**
     * Initializes the adapter.
     * @param context Context of the activity.
     * @param mappedObjects Mapped objects to display as strings in the Spinner.
     * @param displayedObjects Displayed representation of the objects, which are shown in the spinner. The size of this array must be equal to that of the mappedObjects.
     */
    public void initializeAdapter( Context context, X[] mappedObjects, Y[] displayedObjects )
    {
        // Uses the platform's standard spinner item and drop-down layouts.
        initializeAdapter( context, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, mappedObjects, displayedObjects );
    }

    /**
     * Initializes the adapter.
     * @param context Context of the activity.
     * @param layoutDisplayedObjectItem Resource that identifies the item layout of the displayed objects.
     * @param layoutDropDownItem Resource that identifies the item layout of the dropdown objects.
     * @param mappedObjects Mapped objects to display as strings in the Spinner.
     * @param displayedObjects Displayed representation of the objects, which are shown in the spinner. The size of this array must be equal to that of the mappedObjects.
     */
    public void initializeAdapter( Context context, int layoutDisplayedObjectItem, int layoutDropDownItem, X[] mappedObjects, Y[] displayedObjects )
    {
        if (context == null || mappedObjects == null || displayedObjects == null)
        {
            throw new NullPointerException();
        }
        // Equal lengths keep every adapter position a valid index into mappedObjects. Empty arrays
        // pass this check.
        if( mappedObjects.length != displayedObjects.length )
        {
            throw new RuntimeException( String.format( "mapped and displayed object sizes differ (%d != %d)", mappedObjects.length, displayedObjects.length ) );
        }
        for( Y item : displayedObjects)
        {
            // Nulls are rejected so that lookups by displayed object can call equals on every
            // entry.
            Objects.requireNonNull(item);
        }

        // Stored by reference, not copied; index i must stay aligned with adapter position i.
        this.mappedObjects = mappedObjects;
        arrayAdapter = new ArrayAdapter<Y>(context, layoutDisplayedObjectItem, displayedObjects);
        arrayAdapter.setDropDownViewResource(layoutDropDownItem);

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
    
    public X getSelectedMappedItem()
    {
        // Needs a current selection; without one the spinner reports -1, which is out of range
        // here.
        return mappedObjects[ spinner.getSelectedItemPosition() ];
    }
    
    public Y getSelectedDisplayedItem()
    {
        return arrayAdapter.getItem( spinner.getSelectedItemPosition() );
    }
    
    public X[] getMappedItems()
    {
        // Shallow copy, so callers cannot reorder or replace entries of the internal mapping.
        return Arrays.copyOf( mappedObjects, mappedObjects.length );
    }
    
    /**
     * arrayToFill must hold at least getCount() elements, or writing past its end throws
     * ArrayIndexOutOfBoundsException. Extra slots are left untouched.
     */
    public Y[] getDisplayedItems(Y[] arrayToFill) throws IndexOutOfBoundsException
    {
        for(int i=0; i<arrayAdapter.getCount(); i++)
        {
            arrayToFill[i] = arrayAdapter.getItem(i);
        }
        
        return arrayToFill;
    }
    
    public void setSelectedItemPositionByMappedObject( X selectionToSet ) throws IndexOutOfBoundsException
    {
        for( int i=0; i < mappedObjects.length; i++ )
        {
            // The first match wins when objects repeat. A null argument matches a null entry
            // through ==.
            if  (
                    (mappedObjects[i] != null && mappedObjects[i].equals( selectionToSet )) ||
                    (mappedObjects[i] == selectionToSet)
                )
            {
                setSelectedItemPosition( i );
                return;
            }
        }
        // No match was found; the exception message carries the requested object's text.
        throw new IndexOutOfBoundsException(String.valueOf(selectionToSet));
    }

    public void setSelectedItemPositionByDisplayedObject( Y selectionToSet ) throws IndexOutOfBoundsException
    {
        for( int i=0; i < arrayAdapter.getCount(); i++ )
        {
            // Entries were required non-null when the adapter was built. A null argument matches
            // nothing and ends in the exception.
            if( arrayAdapter.getItem(i).equals( selectionToSet ) )
            {
                setSelectedItemPosition( i );
                return;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    public void setSelectedItemPosition( int itemPositionToSet )
    {
        spinner.setSelectionSilent( itemPositionToSet );
    }

    public void setEnabled( boolean enabled )
    {
        spinner.setEnabled( enabled );
    }
    
    /**
     * Configure a listener for adapter item selection changes.
     */
    public void setOnMappedItemSelectionChangedListener( OnMappedItemSelectionChangedListener<X, Y> listener )
    {
        // Detaches only when a listener was set and is now being cleared.
        if( onMappedItemSelectionChangedListener != null && listener == null )
        {
            spinner.setOnItemSelectedListener( null );
        }
        onMappedItemSelectionChangedListener = listener;
        if( onMappedItemSelectionChangedListener != null )
        {
            // This object is registered, not the given listener, so that positions are turned into
            // the displayed and mapped item pair.
            spinner.setOnItemSelectedListener( this );
        }
    }
    
    /**
     * Listener for changes in the selection of a mapped item.
     */
    public interface OnMappedItemSelectionChangedListener<X,Y>
    {
        /**
         * Called if a different item is selected.
         */
        void onItemSelectionChanged(Y selectedDisplayedItem, X selectedMappedItem);
    }
    

    /**
     * Callback method to be invoked when an item in this view has been selected.
     *
     * Implementers can call getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param parent The AdapterView where the selection happened
     * @param view The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id The row id of the item that is selected
     */
    @Override
    public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
    {
        // Read once so the null check and the call use the same reference.
        OnMappedItemSelectionChangedListener<X, Y> listener = onMappedItemSelectionChangedListener;
        if( listener != null )
        {
            // Both items come from the spinner's current position; the position argument is not
            // used.
            listener.onItemSelectionChanged( getSelectedDisplayedItem(), getSelectedMappedItem());
        }
    }

    /**
     * Callback method to be invoked when the selection disappears from this
     * view.
     *
     * @param parent The AdapterView that now contains no selected item.
     */
    @Override
    public void onNothingSelected( AdapterView<?> parent )
    {
        // Nothing to do here.
    }
}
