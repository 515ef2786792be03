/*
 * Wraps a map of keys to untyped values and offers typed reads that fall back to a caller-supplied
 * default. When a key is absent or its value has another type, the read logs a warning through
 * ManagedLog and returns that default.
 */
package com.allaza.AGEphone.Helper;

import java.util.HashMap;
import java.util.Map;

public class ObjectMap<Key>
{
    private final Map<Key, Object> map;

    public ObjectMap()
    {
        map = new HashMap<>();
    }

    /**
     * A non-null map is used directly, not copied, so writes through getMap and through the
     * caller's reference are seen by both. A null argument gives a fresh empty map.
     */
    public ObjectMap(final Map<Key, Object> inputMap)
    {
        if(inputMap == null)
        {
            this.map = new HashMap<>();
        }
         else
        {
            this.map = inputMap;
        }
    }

    public Map<Key, Object> getMap()
    {
        return map;
    }

    public boolean getBooleanValue(final Key key, final boolean defaultValue)
    {
        final Object valueObject = map.get(key);
        // A key stored with a null value is treated the same as a missing key.
        if(valueObject == null)
        {
            ManagedLog.w(LOG_TAG, "getBooleanValue() Key \"" + key + "\" not found. Using default value " + defaultValue);
            return defaultValue;
        }
        else if(!(valueObject instanceof Boolean))
        {
            ManagedLog.w(LOG_TAG, "getIntegerValue() Object at key \"" + key + "\" is not of type Boolean. Using default value " + defaultValue);
            return defaultValue;
        }
        else
        {
            return (Boolean)valueObject;
        }
    }

    /**
     * The type check is exact: a stored Long 5 is not an Integer and yields defaultValue, while an
     * Integer is unboxed and returned.
     */
    public int getIntegerValue(final Key key, final int defaultValue)
    {
        final Object valueObject = map.get(key);
        if(valueObject == null)
        {
            ManagedLog.w(LOG_TAG, "getIntegerValue() Key \"" + key + "\" not found. Using default value " + defaultValue);
            return defaultValue;
        }
        else if(!(valueObject instanceof Integer))
        {
            ManagedLog.w(LOG_TAG, "getIntegerValue() Object at key \"" + key + "\" is not of type Integer. Using default value " + defaultValue);
            return defaultValue;
        }
        else
        {
            return (Integer)valueObject;
        }
    }

    /**
     * defaultValue may itself be null, and then it is returned as is on a miss.
     */
    public String getStringValue(final Key key, final String defaultValue)
    {
        final Object valueObject = map.get(key);
        if(valueObject == null)
        {
            ManagedLog.w(LOG_TAG, "getStringValue() Key \"" + key + "\" not found. Using default value " + defaultValue);
            return defaultValue;
        }
        else if(!(valueObject instanceof String))
        {
            ManagedLog.w(LOG_TAG, "getIntegerValue() Object at key \"" + key + "\" is not of type String. Using default value " + defaultValue);
            return defaultValue;
        }
        else
        {
            return (String)valueObject;

        }
    }

    private static final String LOG_TAG = "ObjectMap";
}
