package com.allaza.AGEphone.Activity.Data.Contacts;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Contact group value. It has no setters, so fields change only through the constructors or the
 * Builder. The no-arg constructor gives an invalid group with an empty identifier.
 */
public class GroupData
{
    private static final String LOG_TAG = "GroupData";
    
    /**
     * Static identifier for this group if available
     */
    private GroupUniqueIdentifier uniqueIdentifier = new GroupUniqueIdentifier();
    
    /**
     * The name of this group
     */
    private String name;
    
    /**
     * The number of contacts that are part of this group
     */
    private int contactsInGroupCount;
    
    /**
     * Indicates whether this group is valid
     */
    private boolean isValid = false;
    
    /**
     * Constructor which returns an invalid group
     */
    public GroupData()
    {
    
    }

    /**
     * Unlike the no-arg constructor, a Builder that never got setUniqueIdentifier yields a null
     * identifier. Callers of getUniqueIdentifier must then handle null, and toString prints it as
     * null.
     */
    private GroupData(Builder builder)
    {
        uniqueIdentifier = builder.uniqueIdentifier;
        name = builder.name;
        contactsInGroupCount = builder.contactsInGroupCount;
        isValid = builder.isValid;
    }

    /**
     * Constructs a new group
     * 
     * @param uniqueIdentifier The static identifier of this group, if available
     * @param name The name of this group
     * @param contactsInGroupCount The number of contacts that are part of this group
     * @param isValid Indicates whether this group is valid
     */
    public GroupData(GroupUniqueIdentifier uniqueIdentifier, String name, int contactsInGroupCount, boolean isValid)
    {
        this.uniqueIdentifier = uniqueIdentifier;
        this.name = name;
        this.contactsInGroupCount = contactsInGroupCount;
        this.isValid = isValid;
    }
    
    public GroupUniqueIdentifier getUniqueIdentifier()
    {
        return uniqueIdentifier;
    }
    
    public String getName()
    {
        return name;
    }

    public int getContactsInGroupCount()
    {
        return contactsInGroupCount;
    }
    
    public boolean isValid()
    {
        return isValid;
    }
    
    @Override
    public String toString()
    {
        // Uses the identity hash from Object, so two groups with equal fields still print
        // differently.
        String groupString = "GroupData@" + super.hashCode() + "(";
        groupString += "valid: " + this.isValid;
        groupString += ", id: " + this.uniqueIdentifier;
        groupString += ", name: " + this.name;
        groupString += ", contactsInGroupCount: " + this.contactsInGroupCount;
        groupString += ")";
        
        return groupString;
    }
    
    /**
     * Class to contain the static identifier of a group
     */
    public static class GroupUniqueIdentifier
    {
        /**
         * The static identifier within the contacts database
         */
        private String internalIdentifier;
        
        /**
         * The empty identifier makes isValid() false. Only the default GroupData uses it.
         */
        private GroupUniqueIdentifier()
        {
            this.internalIdentifier = "";
        }
        
        public GroupUniqueIdentifier(String uniqueIdentifier)
        {
            this.internalIdentifier = uniqueIdentifier;
        }
        
        /**
         * Stores the URI's string form, so toUri() reparses it and round-trips the same URI.
         */
        public GroupUniqueIdentifier(Uri uniqueIdentifierUri)
        {
            this.internalIdentifier = uniqueIdentifierUri.toString();
        }
        
        @Override
        public String toString()
        {
            return this.internalIdentifier;
        }
        
        public Uri toUri()
        {
            return Uri.parse(this.internalIdentifier);
        }
        
        /**
         * TextUtils.isEmpty treats null and "" alike, so both count as invalid. This is separate
         * from the group's own isValid flag.
         */
        public boolean isValid()
        {
            return !TextUtils.isEmpty(this.internalIdentifier);
        }
    }

    /**
     * Defaults are an empty name, a count of 0, invalid, and a null identifier.
     */
    public static class Builder
    {
        private GroupUniqueIdentifier uniqueIdentifier = null;
        private String name = "";
        private int contactsInGroupCount = 0;
        private boolean isValid = false;

        public void setUniqueIdentifier(GroupUniqueIdentifier uniqueIdentifier)
        {
            this.uniqueIdentifier = uniqueIdentifier;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setContactsInGroupCount(int contactsInGroupCount)
        {
            this.contactsInGroupCount = contactsInGroupCount;
        }

        public void setIsValid(boolean isValid)
        {
            this.isValid = isValid;
        }

        public GroupData build()
        {
            return new GroupData(this);
        }
    }
}
