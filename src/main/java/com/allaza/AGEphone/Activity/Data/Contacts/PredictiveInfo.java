package com.allaza.AGEphone.Activity.Data.Contacts;

import android.graphics.Bitmap;

import com.allaza.AGEphone.Helper.PendingOperation;

/**
 * One predictive-dial suggestion, built from a contact and one of its numbers.
 */
public class PredictiveInfo
{

    private String name = "";
    private int relevance = 0;
    private String number = "";
    private PendingOperation<Bitmap> pictureOperation = null;
    
    /**
     * contact and number must be non-null. The picture load starts here, not when the picture is
     * first asked for.
     */
    public PredictiveInfo(ContactData contact, String number, int relevance)
    {
        this.name = contact.generateDisplayName();
        this.relevance = relevance;
        // Dashes are dropped, e.g. "03-1234-5678" becomes "0312345678"; other separators stay.
        this.number = number.replace("-", "");
        this.pictureOperation = contact.loadContactPictureOrDefault();
    }

    public String getName()
    {
        return name;
    }

    public int getRelevance()
    {
        return relevance;
    }

    public String getNumber()
    {
        return number;
    }

    /**
     * Returns the operation that was started at construction time through the contact's
     * "loadContactPictureOrDefault" method
     *
     * @return The pending operation delivering the contact's picture (or the default picture)
     */
    public PendingOperation<Bitmap> getPictureOperation()
    {
        return this.pictureOperation;
    }
}
