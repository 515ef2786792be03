/*
 * Immutable key/value pair whose constructor refuses a null key or value. Equality and hash cover
 * both fields, so two instances with the same key but different values are distinct in a set or
 * map.
 */
package com.allaza.AGEphone.Settings.Database.UpgradeInformation;

import com.google.common.base.Objects;

/**
 * One key/value pair of the upgrade information table, e.g. key "Version" with the app version
 * code that last wrote the settings.
 */
public class UpgradeInformation
{
    private final String key;
    private final String value;

    public UpgradeInformation(final String key, final String value)
    {
        // Either null throws before any field is set, so the getters never return null.
        if ((key == null) || (value == null))
        {
            throw new NullPointerException();
        }

        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        // Guava's Objects.hashCode combines both fields, which matches equals below.
        return Objects.hashCode(key, value);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        UpgradeInformation other = (UpgradeInformation) obj;
        return Objects.equal(key, other.key) && Objects.equal(value, other.value);
    }
}
