/*
 * Registers setting definitions in two separate maps, one for global settings and one for profile
 * settings, each keyed by the definition's basic path string. Lookups, read-only iteration and
 * validity checks go through these maps; the check methods reduce an indexed path to its basic
 * path, find the matching definition and let it run its data type and custom checks. The same path
 * may be registered once in each map.
 */
package com.allaza.AGEphone.Settings.ElementDefinitions;

import com.allaza.AGEphone.Helper.UnmodifiableIterator;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class SettingsElementDefinitionCollection
{
    private static final String LOG_TAG = SettingsElementDefinitionCollection.class.getSimpleName();
    /**
     * The check methods look entries up by BasicPath.getPathAsString, which
     * SettingsElementDefinition.setBasicPath requires to equal the getBasicPathString used as key
     * here.
     */
    private Map<String, SettingsElementDefinition> globalDefinitions = new HashMap<String, SettingsElementDefinition>();
    private Map<String, SettingsElementDefinition> profileDefinitions = new HashMap<String, SettingsElementDefinition>();

    public void addGlobalSettingsElementDefinition(SettingsElementDefinition definition)
    {
        Objects.requireNonNull(definition, "Definition cannot be null");

        // Duplicates are only checked within the global map; a path already held as a profile
        // definition is still accepted here.
        if (globalDefinitions.containsKey(definition.getBasicPathString()))
        {
            throw new RuntimeException(String.format("Definition was defined multiple times \n(%s)", definition.getBasicPathString()));
        }
        globalDefinitions.put(definition.getBasicPathString(), definition);
    }

    public void addProfileSettingsElementDefinition(SettingsElementDefinition definition)
    {
        Objects.requireNonNull(definition, "Definition cannot be null");

        if (profileDefinitions.containsKey(definition.getBasicPathString()))
        {
            throw new RuntimeException(String.format("Definition was defined multiple times \n(%s)", definition.getBasicPathString()));
        }
        profileDefinitions.put(definition.getBasicPathString(), definition);
    }

    /**
     * Unlike the add methods, an existing definition with the same path is silently overwritten.
     */
    public void addOrReplaceGlobalSettingsElementDefinition(SettingsElementDefinition definition)
    {
        Objects.requireNonNull(definition, "Definition cannot be null");

        globalDefinitions.put(definition.getBasicPathString(), definition);
    }

    public void addOrReplaceProfileSettingsElementDefinition(SettingsElementDefinition definition)
    {
        Objects.requireNonNull(definition, "Definition cannot be null");

        profileDefinitions.put(definition.getBasicPathString(), definition);
    }


    public SettingsElementDefinition getSettingsElementDefinition(String settingPath)
    {
        // Global definitions take precedence: if a path exists in both maps, this method never
        // returns the profile one; null means neither map has it.
        SettingsElementDefinition result = globalDefinitions.get(settingPath);

        if (result == null)
        {
            result = profileDefinitions.get(settingPath);
        }

        return result;
    }

    public SettingsElementDefinition getGlobalSettingsElementDefinition(String settingPath)
    {
        return globalDefinitions.get(settingPath);
    }

    public SettingsElementDefinition getProfileSettingsElementDefinition(String settingPath)
    {
        return profileDefinitions.get(settingPath);
    }

    public Iterable<SettingsElementDefinition> getGlobalDefinitionIterator()
    {
        // Each call to iterator() wraps a fresh iterator over the live map values, so later
        // additions appear in the next iteration, the order is whatever the HashMap gives, and
        // changing the map during an iteration can make the iterator fail with
        // ConcurrentModificationException.
        return new Iterable<SettingsElementDefinition>()
        {
            @Override
            public Iterator<SettingsElementDefinition> iterator()
            {
                // Return unmodifiable iterator so the map cannot be changed through it
                return new UnmodifiableIterator<SettingsElementDefinition>(globalDefinitions.values().iterator());
            }
        };
    }

    public Iterable<SettingsElementDefinition> getProfileDefinitionIterator()
    {
        return new Iterable<SettingsElementDefinition>()
        {
            @Override
            public Iterator<SettingsElementDefinition> iterator()
            {
                // Return unmodifiable iterator so the map cannot be changed through it
                return new UnmodifiableIterator<SettingsElementDefinition>(profileDefinitions.values().iterator());
            }
        };
    }

    public void checkGlobalElementValidity(final IndexedPath indexedPath,
                                           final String value,
                                           SettingsAccessor settingsAccessor,
                                           final GlobalSettings.GlobalSettingsValueCollection globalSettingsValueCollection)
            throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
    {
        // The definition is found by the basic path of the indexed path, not by the indexed path
        // itself.
        BasicPath basicPath = indexedPath.getBasicPath();
        SettingsElementDefinition elementDefinition = globalDefinitions.get(basicPath.getPathAsString());
        if (elementDefinition == null)
        {
            // A path missing from the global map fails here even if it is defined as a profile
            // setting.
            throw new Exceptions.SettingNotFoundException(new GlobalUniqueKey(indexedPath), "Path is not defined as global setting", String.format("Path is not defined as global setting (%s)", basicPath.getPathAsString()));
        }
        else
        {
            // setting matches a definition
            elementDefinition.checkGlobalSettingValidity(indexedPath, value, settingsAccessor, globalSettingsValueCollection);
        }
    }

    public void checkProfileElementValidity(final ProfileUniqueIdentifier profileUniqueIdentifier,
                                            final IndexedPath indexedPath,
                                            final String value,
                                            SettingsAccessor settingsAccessor,
                                            final ProfileSettings.ProfileSettingsValueCollection profileSettingsValueCollection)
            throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
    {
        BasicPath basicPath = indexedPath.getBasicPath();
        SettingsElementDefinition elementDefinition = profileDefinitions.get(basicPath.getPathAsString());
        if (elementDefinition == null)
        {
            // The key combines the profile identifier with the indexed path.
            throw new Exceptions.SettingNotFoundException(new ProfileUniqueKey(profileUniqueIdentifier, indexedPath), "Path is not defined as profile setting", String.format("Path is not defined as profile setting (%s)", basicPath.getPathAsString()));
        }
        else
        {
            // setting matches a definition
            elementDefinition.checkProfileSettingValidity(profileUniqueIdentifier, indexedPath, value, settingsAccessor, profileSettingsValueCollection);
        }
    }
}
