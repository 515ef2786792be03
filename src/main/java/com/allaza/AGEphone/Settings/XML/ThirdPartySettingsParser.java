/*
 * Parses a settings XML document rooted at ApplicationSettings, whose GlobalSettings and Profile
 * children hold the values, into a collection of global values and a collection of per-profile
 * values, each keyed by an indexed setting path. It plugs handlers into DistributedXMLParser:
 * registered handlers cover the root, GlobalSettings and Profile paths. Inside a GlobalSettings or
 * Profile element, the fallback for unregistered paths is swapped for a handler that treats every
 * nested element as a setting, and it is swapped back on the closing tag. That setting handler
 * tracks the current position in the shared temporaryProtocolData map, as a tag stack, an indexed
 * path with numeric list indices, a basic path with * for list entries, and per-level list
 * counters, pushed on each start tag and popped on each end tag. At each end tag the buffered text
 * is stored under the IndexedPath the settings accessor resolves for that position, and list nodes
 * also get a derived list-count entry.
 */
package com.allaza.AGEphone.Settings.XML;

import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.XML.XmlSettingsParser.XmlSettingsParserException;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * All parsing state lives in temporaryProtocolData rather than in fields, so the static helpers
 * below take that map and rely on the entries setupPathData creates for the current section;
 * values accumulate in the result built by createInitialResult.
 */
public class ThirdPartySettingsParser extends DistributedXMLParser<XMLGlobalSettingsAndProfileSettingsResult> {

    /**
     * Element names and the slash-joined paths the base parser reports for them; the section
     * handlers register against these path strings.
     */
    public static final String XML_TAG_ROOT_NODE = "ApplicationSettings";
    public static final String XML_PATH_PREFIX = XML_TAG_ROOT_NODE + "/";
    public static final String XML_TAG_GLOBALS = "GlobalSettings";
    public static final String XML_PATH_GLOBAL = XML_PATH_PREFIX + XML_TAG_GLOBALS;
    public static final String XML_TAG_PROFILE = "Profile";
    public static final String XML_PATH_PROFILE = XML_PATH_PREFIX + XML_TAG_PROFILE;
    /**
     * Read only on Profile elements and kept under DATA_IDENTIFIER_PROFILE_ID for the nested
     * settings.
     */
    public static final String XML_ATTRIBUTE_NAME_PROFILE_ID = "id";

    /**
     * Keys into temporaryProtocolData. This one holds the pending text of the current element, set
     * by handleValue and consumed and removed by handleEndTag.
     */
    public static final String DATA_IDENTIFIER_CURRENT_VALUE = "currentValue";
    /**
     * Stack of indexed tags, one per open element in the current section; list entries appear as
     * their number, not as *.
     */
    public static final String DATA_IDENTIFIER_INDEXED_PATH_STACK = "indexedPathStack";
    /**
     * Slash-joined indexed path, with list entries as numbers, e.g. GlobalSettings/L/0.
     */
    public static final String DATA_IDENTIFIER_INDEXED_PATH = "indexedPath";
    public static final String DATA_IDENTIFIER_BASIC_PATH = "basicPath";
    /**
     * Maps the stack position of each open list entry to its index; its size is the number of list
     * entries currently open, which the helpers use as the list nesting level.
     */
    public static final String DATA_IDENTIFIER_INDEXED_PATH_INDICES = "indexedPathIndices";
    /**
     * One counter per list nesting level holding the last index handed out at that level, or -1
     * when none; it survives closed entries so siblings keep counting, and is reset when the list
     * node closes.
     */
    public static final String DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY = "indexedPathIndexArray";
    /**
     * Boolean set by the enclosing section; handleEndTag routes values to the global or the
     * profile collection by it.
     */
    public static final String DATA_IDENTIFIER_IS_GLOBAL_SETTING = "isGlobalSetting";
    /**
     * Raw id string of the enclosing Profile, passed to ProfileUniqueIdentifier.getOrCreate for
     * each stored value.
     */
    public static final String DATA_IDENTIFIER_PROFILE_ID = "profileId";
    /**
     * SettingsAccessor for the whole parse, put in onStartParsing and removed in onEndParsing.
     */
    public static final String DATA_IDENTIFIER_SETTINGS_ACCESSOR = "settingsAccessor";

    private static final String LOG_TAG = "ThirdPartySettingsParser";

    /**
     * Global value collection used by this parser's result; its method forwards to the base
     * collection's addGlobalSetting so the handlers here can store values through
     * getGlobalValues().
     */
    public static class ThirdPartyGlobalSettingsCollection extends GlobalSettings.GlobalSettingsValueCollection {

        void addGlobalThirdPartySetting(@NonNull IndexedPath settingPath, @NonNull String rawValue) throws Exceptions.SettingConsistencyException {
            super.addGlobalSetting(settingPath, rawValue);
        }
    }

    /**
     * Profile value collection used by this parser's result; its method forwards to
     * addProfileSetting with the profile identifier and the setting path.
     */
    public static class ThirdPartyProfileSettingsCollection extends ProfileSettings.ProfileSettingsValueCollection {

        void addProfileThirdPartySetting(@NonNull ProfileUniqueIdentifier profileUniqueId, @NonNull IndexedPath settingSubPath, @NonNull String rawValue) throws Exceptions.SettingConsistencyException {
            super.addProfileSetting(profileUniqueId, settingSubPath, rawValue);
        }
    }

    /**
     * Implements every callback as a no-op so the root, GlobalSettings and Profile handlers
     * override only what they need; fillHandledPaths adds no paths unless overridden.
     */
    private static class ThirdPartySettingsParserXMLPathHandler implements DistributedXMLParser.XMLPathHandler<XMLGlobalSettingsAndProfileSettingsResult> {

        @Override
        public void handleStartDocument(@NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

        }

        @Override
        public void handleStartTag(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

        }

        @Override
        public void handleStartTagStarted(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

        }

        @Override
        public void handleAttributesFinished(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

        }

        @Override
        public void handleAttribute(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull String attributeName, @NonNull String attributeValue, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

        }

        @Override
        public void handleValue(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @Nullable String characters, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

        }

        @Override
        public void handleEndTag(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

        }

        @Override
        public void handleEndTagFinished(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

        }

        @Override
        public void handleEndDocument(@NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

        }

        @Override
        public void fillHandledPaths(@NonNull List<String> handledPaths) {

        }
    }

    /**
     * Starts each parse with empty third-party collections, which settingPathHandler.handleEndTag
     * fills.
     */
    @NonNull
    @Override
    protected XMLGlobalSettingsAndProfileSettingsResult createInitialResult() {
        return new XMLGlobalSettingsAndProfileSettingsResult(
                new ThirdPartyGlobalSettingsCollection(),
                new ThirdPartyProfileSettingsCollection());
    }

    /**
     * Caches the settings accessor and builds this parse's handler set. The section handlers
     * capture settingPathHandler and topLevelUnknownPathHandler so they can swap the
     * unhandled-path fallback on entry and exit.
     */
    @Override
    protected void onStartParsing(@NonNull Map<String, Object> temporaryProtocolData) {

        // getIndexedPath reads this back for every setting element.
        temporaryProtocolData.put(DATA_IDENTIFIER_SETTINGS_ACCESSOR, ApplicationBase.getSettingsAccessor());

        //Root node
        super.addPathHandler(new ThirdPartySettingsParserXMLPathHandler() {

            // The root element is only accepted: it adds no path state, and its children go to the
            // section handlers or to the current fallback.
            @Override
            public void fillHandledPaths(@NonNull List<String> handledPaths) {
                handledPaths.add(XML_TAG_ROOT_NODE);
            }
        });

        // Fallback for every element nested in GlobalSettings or a Profile, active only between
        // those sections' start and end tags. Start tags push path state, text is buffered, and
        // end tags store the value and pop, so pushes and pops must stay paired for the path
        // strings and counters to stay consistent.
        final DistributedXMLParser.XMLPathHandler<XMLGlobalSettingsAndProfileSettingsResult> settingPathHandler = new DistributedXMLParser.XMLPathHandler<XMLGlobalSettingsAndProfileSettingsResult>() {

            @Override
            public void handleStartDocument(@NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

            }

            @Override
            public void handleStartTag(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                // Still the parent's position, since the new tag has not been pushed yet.
                final IndexedPath indexedPath = ThirdPartySettingsParser.getIndexedPath(temporaryProtocolData);

                if (indexedPath.getBasicPath().isListNode()) {
                    if (!rawTagValue.equals(indexedPath.getBasicPath().getListEntryPathOrNull().getElementDefinition().getListEntryNodeName())) {
                        final String errorMessage = String.format("List entry name is unknown (%s, %s)", indexedPath.getPathAsString(), rawTagValue);
                        ManagedLog.w(LOG_TAG, errorMessage);
                        throw new XmlSettingsParserException(XmlSettingsParserException.XmlSettingsParserExceptionType.XML_ERROR, errorMessage);
                    }

                    ThirdPartySettingsParser.appendListEntryToIndexedPath(temporaryProtocolData);
                } else {
                    // Any other child is pushed under its own tag name in both the indexed and the
                    // basic path.
                    ThirdPartySettingsParser.appendToIndexedPath(rawTagValue, temporaryProtocolData);
                }
            }

            @Override
            public void handleStartTagStarted(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

            }

            @Override
            public void handleAttributesFinished(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

            }

            // Setting elements carry data only as text, so any attribute aborts the parse with
            // XML_ERROR.
            @Override
            public void handleAttribute(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull String attributeName, @NonNull String attributeValue, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                final String errorMessage = String.format("no attributes are allowed (%s, %s)", pathAsString, attributeName);
                ManagedLog.w(LOG_TAG, errorMessage);
                throw new XmlSettingsParserException(XmlSettingsParserException.XmlSettingsParserExceptionType.XML_ERROR, errorMessage);
            }

            @Override
            public void handleValue(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @Nullable String characters, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                // Overwrites any earlier buffered text; handleEndTag takes and removes it.
                temporaryProtocolData.put(ThirdPartySettingsParser.DATA_IDENTIFIER_CURRENT_VALUE, characters);
            }

            // Stores the buffered text of the closing element, then pops its path. The path is
            // resolved before popping, so the value and the list flags belong to the closing
            // element itself.
            @Override
            public void handleEndTag(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                // An element without text is stored as the empty string.
                String currentTagValue = "";

                // Removing the key means a parent that closes after its children sees none of
                // their text.
                if (temporaryProtocolData.containsKey(ThirdPartySettingsParser.DATA_IDENTIFIER_CURRENT_VALUE)) {
                    currentTagValue = (String) temporaryProtocolData.get(ThirdPartySettingsParser.DATA_IDENTIFIER_CURRENT_VALUE);
                    temporaryProtocolData.remove(ThirdPartySettingsParser.DATA_IDENTIFIER_CURRENT_VALUE);
                }

                // A null element definition here marks an intermediary node that only groups other
                // settings.
                final IndexedPath indexedPath = ThirdPartySettingsParser.getIndexedPath(temporaryProtocolData);
                final SettingsElementDefinition currentElementDefinition = indexedPath.getBasicPath().getElementDefinition();

                // Intermediary nodes may hold children but no text; any non-empty text is
                // rejected.
                if (currentElementDefinition == null) {
                    if (!TextUtils.isEmpty(currentTagValue)) {
                        final String errorMessage = String.format("intermediary node stores value (%s, %s)", rawTagValue, pathAsString);
                        ManagedLog.w(LOG_TAG, errorMessage);
                        throw new XmlSettingsParserException(XmlSettingsParserException.XmlSettingsParserExceptionType.XML_ERROR, errorMessage);
                    }
                } else {
                    // List counts are derived from the entries read, so an element that resolves
                    // to a count definition is rejected rather than stored.
                    if (currentElementDefinition.getIsListCount()) {
                        final String errorMessage = String.format("You are not allowed to specify a list count path manually (%s)", indexedPath.getPathAsString());
                        ManagedLog.w(LOG_TAG, errorMessage);
                        throw new XmlSettingsParserException(XmlSettingsParserException.XmlSettingsParserExceptionType.SETTINGS_INVALID_ERROR, errorMessage);
                    }

                    // Settings-layer exceptions from either add are rethrown as
                    // SETTINGS_INVALID_ERROR with the same message.
                    try {
                        if (ThirdPartySettingsParser.isGlobalSetting(temporaryProtocolData)) {
                            parsingResult.getGlobalValues().addGlobalThirdPartySetting(indexedPath, currentTagValue);
                        } else {
                            // The id comes from the enclosing Profile element's id attribute.
                            final String profileIdString = (String) temporaryProtocolData.get(ThirdPartySettingsParser.DATA_IDENTIFIER_PROFILE_ID);
                            final ProfileUniqueIdentifier profileUniqueId = ProfileUniqueIdentifier.getOrCreate(profileIdString);

                            parsingResult.getProfileValues().addProfileThirdPartySetting(profileUniqueId, indexedPath, currentTagValue);
                        }

                        // For a list node the count is written after all its entries have closed
                        // and before the pop below resets its counter slot to -1; doing it after
                        // the pop would always yield 0.
                        if (currentElementDefinition.getIsList()) {
                            int[] indexArray = (int[]) temporaryProtocolData.get(ThirdPartySettingsParser.DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY);
                            SparseIntArray indexArrayKeys = (SparseIntArray) temporaryProtocolData.get(ThirdPartySettingsParser.DATA_IDENTIFIER_INDEXED_PATH_INDICES);
                            // The counter slot for this list's entries is at index indices.size(),
                            // the number of list entries open around it, and holds the last index
                            // used. After entries 0, 1 and 2 it holds 2 and the count is 3. A slot
                            // never allocated, or reset to -1, gives 0.
                            final int listCountValue = indexArrayKeys.size() < indexArray.length ? indexArray[indexArrayKeys.size()] + 1 : 0;

                            // The count path takes the enclosing entries' list indices, so a list
                            // nested inside another list gets one count per parent entry.
                            int indexedPathListParentIndices[] = indexedPath.retrieveListIndices();
                            final IndexedPath listCountPath = indexedPath.getBasicPath().getListCountPathOrNull().createIndexedPath(indexedPathListParentIndices);
                            if (ThirdPartySettingsParser.isGlobalSetting(temporaryProtocolData)) {
                                parsingResult.getGlobalValues().addGlobalThirdPartySetting(listCountPath, String.valueOf(listCountValue));
                            } else {
                                final String profileIdString = (String) temporaryProtocolData.get(ThirdPartySettingsParser.DATA_IDENTIFIER_PROFILE_ID);
                                final ProfileUniqueIdentifier profileUniqueId = ProfileUniqueIdentifier.getOrCreate(profileIdString);

                                parsingResult.getProfileValues().addProfileThirdPartySetting(profileUniqueId, listCountPath, String.valueOf(listCountValue));
                            }
                        }
                    } catch (Exceptions.SettingBaseException ex) {
                        throw new XmlSettingsParserException(XmlSettingsParserException.XmlSettingsParserExceptionType.SETTINGS_INVALID_ERROR, ex.getMessage());
                    }
                }

                // The pop variant follows the closing element: a list entry trims * from the basic
                // path and drops its index key, a list node resets the counter of its entries, and
                // an element that is both does both.
                if (indexedPath.getBasicPath().isListEntry() && indexedPath.getBasicPath().isListNode()) {
                    ThirdPartySettingsParser.removeListEntryAndNodeLastIndexedPathTag(temporaryProtocolData);
                } else if (indexedPath.getBasicPath().isListEntry()) {
                    ThirdPartySettingsParser.removeListEntryLastIndexedPathTag(temporaryProtocolData);
                } else if (indexedPath.getBasicPath().isListNode()) {
                    ThirdPartySettingsParser.removeListNodeLastIndexedPathTag(temporaryProtocolData);
                } else {
                    ThirdPartySettingsParser.removeLastIndexedPathTag(temporaryProtocolData);
                }
            }

            @Override
            public void handleEndTagFinished(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

            }

            @Override
            public void handleEndDocument(@NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

            }

            @Override
            public void fillHandledPaths(@NonNull List<String> handledPaths) {

            }
        };

        // Fallback outside the two sections: any unregistered element, attribute, text or end tag
        // raises FORMAT_ERROR. Callbacks not overridden keep EmptyXMLPathHandler's behaviour.
        final DistributedXMLParser.XMLPathHandler<XMLGlobalSettingsAndProfileSettingsResult> topLevelUnknownPathHandler = new DistributedXMLParser<XMLGlobalSettingsAndProfileSettingsResult>.EmptyXMLPathHandler<XMLGlobalSettingsAndProfileSettingsResult>() {

            @Override
            public void handleStartTag(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                throw new XmlSettingsParserException(XmlSettingsParserException.XmlSettingsParserExceptionType.FORMAT_ERROR);
            }

            @Override
            public void handleAttribute(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull String attributeName, @NonNull String attributeValue, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                throw new XmlSettingsParserException(XmlSettingsParserException.XmlSettingsParserExceptionType.FORMAT_ERROR);
            }

            @Override
            public void handleValue(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @Nullable String characters, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                throw new XmlSettingsParserException(XmlSettingsParserException.XmlSettingsParserExceptionType.FORMAT_ERROR);
            }

            @Override
            public void handleEndTag(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                throw new XmlSettingsParserException(XmlSettingsParserException.XmlSettingsParserExceptionType.FORMAT_ERROR);
            }
        };

        //Globals
        super.addPathHandler(new ThirdPartySettingsParserXMLPathHandler() {

            // Matches only ApplicationSettings/GlobalSettings.
            @Override
            public void fillHandledPaths(@NonNull List<String> handledPaths) {

                handledPaths.add(XML_PATH_GLOBAL);
            }

            // setupPathData must run first, because appendToIndexedPath reads the stack and paths
            // it creates. GlobalSettings becomes the first segment with no leading slash, so
            // setting paths look like GlobalSettings/X/Y.
            @Override
            public void handleStartTag(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                //Setup
                ThirdPartySettingsParser.setupPathData(temporaryProtocolData);

                //Append
                ThirdPartySettingsParser.appendToIndexedPath(XML_TAG_GLOBALS, temporaryProtocolData);

                //Global
                ThirdPartySettingsParser.setIsGlobalSetting(true, temporaryProtocolData);

                //Replace unknown path handlers
                ThirdPartySettingsParser.super.removeUnhandledPathHandler(topLevelUnknownPathHandler);
                // Until the matching end tag, every nested element goes to settingPathHandler
                // instead of raising a format error.
                ThirdPartySettingsParser.super.addUnhandledPathHandler(settingPathHandler);
            }

            // Drops all path state at once, so the GlobalSettings segment pushed at start needs no
            // pop; the next section starts from a fresh setupPathData.
            @Override
            public void handleEndTag(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                //Teardown
                ThirdPartySettingsParser.tearDownPathData(temporaryProtocolData);
                temporaryProtocolData.remove(ThirdPartySettingsParser.DATA_IDENTIFIER_IS_GLOBAL_SETTING);

                //Remove settings handler
                ThirdPartySettingsParser.super.removeUnhandledPathHandler(settingPathHandler);
                // Content after this section, outside any section, fails again with FORMAT_ERROR.
                ThirdPartySettingsParser.super.addUnhandledPathHandler(topLevelUnknownPathHandler);
            }
        });

        //Profile
        super.addPathHandler(new ThirdPartySettingsParserXMLPathHandler() {

            // Matches ApplicationSettings/Profile; several Profile elements each get their own
            // path state.
            @Override
            public void fillHandledPaths(@NonNull List<String> handledPaths) {

                handledPaths.add(XML_PATH_PROFILE);
            }

            // Same setup as GlobalSettings but with the segment Profile and the global flag false,
            // so setting paths look like Profile/X and values go to the profile collection.
            @Override
            public void handleStartTag(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                //Setup
                ThirdPartySettingsParser.setupPathData(temporaryProtocolData);

                //Global
                ThirdPartySettingsParser.setIsGlobalSetting(false, temporaryProtocolData);

                //Append
                ThirdPartySettingsParser.appendToIndexedPath(XML_TAG_PROFILE, temporaryProtocolData);

                //Replace unknown path handlers
                ThirdPartySettingsParser.super.removeUnhandledPathHandler(topLevelUnknownPathHandler);
                ThirdPartySettingsParser.super.addUnhandledPathHandler(settingPathHandler);
            }

            // Only the id attribute is kept; other attributes on Profile are ignored.
            @Override
            public void handleAttribute(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull String attributeName, @NonNull String attributeValue, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                if (attributeName.equals(XML_ATTRIBUTE_NAME_PROFILE_ID)) {
                    temporaryProtocolData.put(ThirdPartySettingsParser.DATA_IDENTIFIER_PROFILE_ID, attributeValue);
                }
            }

            // Clears the id and flag together with the path state so a following section cannot
            // inherit them.
            @Override
            public void handleEndTag(@NonNull String rawTagValue, @NonNull List<String> pathStack, @NonNull String pathAsString, @NonNull Map<String, Object> temporaryProtocolData, @NonNull XMLGlobalSettingsAndProfileSettingsResult parsingResult) {

                //Profile Id
                temporaryProtocolData.remove(ThirdPartySettingsParser.DATA_IDENTIFIER_PROFILE_ID);

                //Global
                temporaryProtocolData.remove(ThirdPartySettingsParser.DATA_IDENTIFIER_IS_GLOBAL_SETTING);

                //Teardown
                ThirdPartySettingsParser.tearDownPathData(temporaryProtocolData);

                //Remove settings handler
                ThirdPartySettingsParser.super.removeUnhandledPathHandler(settingPathHandler);
                // Restores the strict fallback for whatever follows this Profile.
                ThirdPartySettingsParser.super.addUnhandledPathHandler(topLevelUnknownPathHandler);
            }
        });

        //Fallback top-level
        super.addUnhandledPathHandler(topLevelUnknownPathHandler);

        // Delegates only after every handler is registered and the top-level fallback is
        // installed.
        super.onStartParsing(temporaryProtocolData);
    }

    /**
     * Removes the accessor stored in onStartParsing before the base class finishes.
     */
    @Override
    protected void onEndParsing(@NonNull Map<String, Object> temporaryProtocolData) {

        temporaryProtocolData.remove(ThirdPartySettingsParser.DATA_IDENTIFIER_SETTINGS_ACCESSOR);

        super.onEndParsing(temporaryProtocolData);
    }

    /**
     * Creates empty path state for one section: both path strings empty, an empty tag stack, no
     * open list entries, and a zero-length counter array.
     */
    protected static void setupPathData(
            @NonNull Map<String, Object> temporaryProtocolData) {

        //Basic path
        temporaryProtocolData.put(DATA_IDENTIFIER_BASIC_PATH, "");
        temporaryProtocolData.put(DATA_IDENTIFIER_INDEXED_PATH, "");

        //Stack
        temporaryProtocolData.put(DATA_IDENTIFIER_INDEXED_PATH_STACK, new Stack<String>());

        //Indices
        temporaryProtocolData.put(DATA_IDENTIFIER_INDEXED_PATH_INDICES, new SparseIntArray());
        // Zero length means no list level has been seen; appendListEntryToIndexedPath adds slots
        // when an entry opens at a new level.
        temporaryProtocolData.put(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY, new int[0]);
    }

    /**
     * Removes every key that setupPathData put.
     */
    protected static void tearDownPathData(
            @NonNull Map<String, Object> temporaryProtocolData) {

        //Basic path
        temporaryProtocolData.remove(DATA_IDENTIFIER_BASIC_PATH);
        temporaryProtocolData.remove(DATA_IDENTIFIER_INDEXED_PATH);

        //Stack
        temporaryProtocolData.remove(DATA_IDENTIFIER_INDEXED_PATH_STACK);

        //Indices
        temporaryProtocolData.remove(DATA_IDENTIFIER_INDEXED_PATH_INDICES);
        temporaryProtocolData.remove(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY);
    }

    protected static void appendListEntryToIndexedPath(
            @NonNull Map<String, Object> temporaryProtocolData) {

        @SuppressWarnings("unchecked")
        final Stack<String> stack = (Stack<String>) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_STACK);
        int[] indicesArray = (int[]) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY);

        Object indicesObj = temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_INDICES);
        final SparseIntArray indices = (SparseIntArray) indicesObj;

        // The array needs a slot at index indices.size(), hence a length of size plus one.
        final int indicesSize = indices.size() + 1;

        // Grows by exactly the missing slots, copying existing counters, and stores the new array
        // in the map because other helpers read it from there.
        if (indicesArray.length < indicesSize) {
            int newSize = indicesSize;
            int[] newArray = new int[newSize];

            for (int i = 0; i < indicesArray.length; i++) {
                newArray[i] = indicesArray[i];
            }

            // -1 is the no-entry-yet marker; both this method and the list-count calculation add
            // one to it.
            for (int i = indicesArray.length; i < newSize; i++) {
                newArray[i] = -1;
            }

            temporaryProtocolData.put(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY, newArray);

            indicesArray = newArray;
        }

        // indices.size() has not changed yet, so this reads the counter of the new entry's own
        // level.
        final int newListIndex = indicesArray[indices.size()] + 1;

        // The indexed path gets the number while the basic path gets *, so all entries of a list
        // share one basic path and one element definition.
        appendToIndexedPath(String.valueOf(newListIndex), "*", temporaryProtocolData);

        // Keyed by the stack position of the entry just pushed; on close, removeLastIndexedPathTag
        // deletes stack.size() after popping, which is that same position.
        indices.put(stack.size() - 1, newListIndex);
        // After the put, indices.size() has grown by one, so size minus one is again this entry's
        // level.
        indicesArray[indices.size() - 1] = newListIndex;
    }

    /**
     * Plain element: the same tag goes into both paths.
     */
    protected static void appendToIndexedPath(
            @NonNull String pathTag,
            @NonNull Map<String, Object> temporaryProtocolData) {

        appendToIndexedPath(pathTag, pathTag, temporaryProtocolData);
    }

    /**
     * Pushes indexedPathTag and extends both path strings; the first tag of a section gets no
     * leading slash. The stack keeps only the indexed tag, so removal must be told whether the
     * basic tag was *.
     */
    protected static void appendToIndexedPath(
            @NonNull String indexedPathTag,
            @NonNull String basicPathTag,
            @NonNull Map<String, Object> temporaryProtocolData) {

        //Stack
        @SuppressWarnings("unchecked")
        final Stack<String> stack = (Stack<String>) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_STACK);

        //Indexed path
        String currentPath = (String) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH);
        String currentBasicPath = (String) temporaryProtocolData.get(DATA_IDENTIFIER_BASIC_PATH);
        String newPath;
        String newBasicPath;

        if (stack.isEmpty()) {
            newPath = indexedPathTag;
            newBasicPath = basicPathTag;
        } else {
            newPath = currentPath + "/" + indexedPathTag;
            newBasicPath = currentBasicPath + "/" + basicPathTag;
        }

        stack.add(indexedPathTag);

        temporaryProtocolData.put(DATA_IDENTIFIER_INDEXED_PATH, newPath);
        temporaryProtocolData.put(DATA_IDENTIFIER_BASIC_PATH, newBasicPath);
    }

    /**
     * Closes an entry that is itself a list: drops its * and index key and resets the counter of
     * its own entries.
     */
    protected static void removeListEntryAndNodeLastIndexedPathTag(
            @NonNull Map<String, Object> temporaryProtocolData) {

        removeLastIndexedPathTag(true, true, temporaryProtocolData);
    }

    /**
     * Closes a list entry that is not itself a list.
     */
    protected static void removeListEntryLastIndexedPathTag(
            @NonNull Map<String, Object> temporaryProtocolData) {

        removeLastIndexedPathTag(true, false, temporaryProtocolData);
    }

    /**
     * Closes a list node that is not an entry of another list.
     */
    protected static void removeListNodeLastIndexedPathTag(
            @NonNull Map<String, Object> temporaryProtocolData) {

        removeLastIndexedPathTag(false, true, temporaryProtocolData);
    }

    /**
     * Pops the path first, then updates list bookkeeping. The reset uses indices.size() before
     * this entry's key is deleted: a node that is not an entry, at nesting L, resets level L, its
     * entries; a node that is an entry at L counts itself, so the reset hits L+1, its own
     * children.
     */
    protected static void removeLastIndexedPathTag(
            boolean isListEntry,
            boolean isListNode,
            @NonNull Map<String, Object> temporaryProtocolData) {

        removeLastIndexedPathTag(isListEntry, temporaryProtocolData);

        //Stack
        @SuppressWarnings("unchecked")
        final Stack<String> stack = (Stack<String>) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_STACK);
        int[] indicesArray = (int[]) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY);

        Object indicesObj = temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_INDICES);
        final SparseIntArray indices = (SparseIntArray) indicesObj;

        //List
        if (isListNode && indices.size() < indicesArray.length) {
            // The next list at this level starts again at index 0; the bound check skips levels
            // that never got a slot.
            indicesArray[indices.size()] = -1;
        }

        //Indices
        if (isListEntry) {
            // After the pop, stack.size() equals the position recorded when this entry was pushed,
            // so exactly its key is removed.
            indices.delete(stack.size());
        }
    }

    /**
     * Closes an element that is neither a list entry nor a list node.
     */
    protected static void removeLastIndexedPathTag(
            @NonNull Map<String, Object> temporaryProtocolData) {

        removeLastIndexedPathTag(false, temporaryProtocolData);
    }

    protected static void removeLastIndexedPathTag(
            boolean isListEntry,
            @NonNull Map<String, Object> temporaryProtocolData) {

        //Stack
        @SuppressWarnings("unchecked")
        final Stack<String> stack = (Stack<String>) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_STACK);

        //Indexed path
        String currentPath = (String) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH);
        String currentBasicPath = (String) temporaryProtocolData.get(DATA_IDENTIFIER_BASIC_PATH);

        //Actual removal
        String lastTag = stack.pop();

        //Path
        String newPath;
        String newBasicPath;

        // Popping the last tag returns both paths to empty, matching the no-slash rule for a
        // section's first tag.
        if (stack.isEmpty()) {
            newPath = "";
            newBasicPath = "";
        } else {
            newPath = currentPath.substring(0, currentPath.length() - (lastTag.length() + 1));
            if (isListEntry) {
                newBasicPath = currentBasicPath.substring(0, currentBasicPath.length() - 2); //*
            } else {
                newBasicPath = currentBasicPath.substring(0, currentBasicPath.length() - (lastTag.length() + 1)); //last tag
            }
        }

        temporaryProtocolData.put(DATA_IDENTIFIER_INDEXED_PATH, newPath);
        temporaryProtocolData.put(DATA_IDENTIFIER_BASIC_PATH, newBasicPath);
    }

    /**
     * Resolves the current position through the accessor from onStartParsing, passing the basic
     * path, the counter array and the number of open list entries; settings-layer errors are
     * rethrown as XML_ERROR.
     */
    @NonNull
    protected static IndexedPath getIndexedPath(@NonNull Map<String, Object> temporaryProtocolData) {

        final String path = (String) temporaryProtocolData.get(DATA_IDENTIFIER_BASIC_PATH);
        Object indicesObj = temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_INDICES);
        SparseIntArray indices = (SparseIntArray) indicesObj;
        int[] indicesArray = (int[]) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY);

        final SettingsAccessor settingsAccessor = (SettingsAccessor) temporaryProtocolData.get(DATA_IDENTIFIER_SETTINGS_ACCESSOR);

        try {
            return settingsAccessor.getIndexedPath(path, indicesArray, indices.size());
        } catch (Exceptions.SettingBaseException e) {
            throw new XmlSettingsParserException(XmlSettingsParserException.XmlSettingsParserExceptionType.XML_ERROR, e.getMessage());
        }
    }

    /**
     * Set at each section start and removed at its end.
     */
    protected static void setIsGlobalSetting(
            @NonNull Boolean isGlobalSetting,
            @NonNull Map<String, Object> temporaryProtocolData) {

        temporaryProtocolData.put(DATA_IDENTIFIER_IS_GLOBAL_SETTING, isGlobalSetting);
    }

    /**
     * Read only from settingPathHandler.handleEndTag, which runs inside a section, where the flag
     * has been set.
     */
    @NonNull
    protected static Boolean isGlobalSetting(@NonNull Map<String, Object> temporaryProtocolData) {

        return (Boolean) temporaryProtocolData.get(DATA_IDENTIFIER_IS_GLOBAL_SETTING);
    }

    /**
     * Writes the whole path state to the debug log after the prefix, e.g. stack [GlobalSettings,
     * L, 0], indices {[2->0]} and counters [0].
     */
    private static void printPathDataStateToLog(
            @NonNull String prefix,
            @NonNull Map<String, Object> temporaryProtocolData) {

        //Stack
        @SuppressWarnings("unchecked")
        final Stack<String> stack = (Stack<String>) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_STACK);

        //Indexed path
        String currentPath = (String) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH);
        String currentBasicPath = (String) temporaryProtocolData.get(DATA_IDENTIFIER_BASIC_PATH);

        //Lists
        SparseIntArray indexedPathIndices = (SparseIntArray) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_INDICES);
        int[] indexedPathIndexArray = (int[]) temporaryProtocolData.get(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY);

        //Stack string
        StringBuilder stackString = new StringBuilder();
        stackString.append("[");
        for (int i = 0; i < stack.size(); i++) {
            if (i > 0) {
                stackString.append(", ");
            }

            stackString.append(stack.get(i));
        }
        stackString.append("]");

        //Indexed path string
        StringBuilder indexedPathIndicesString = new StringBuilder();
        indexedPathIndicesString.append("{");
        // Walks the SparseIntArray by position, taking each key with keyAt and then its value.
        for (int i = 0; i < indexedPathIndices.size(); i++) {
            if (i > 0) {
                indexedPathIndicesString.append(", ");
            }

            int key = indexedPathIndices.keyAt(i);
            int value = indexedPathIndices.get(key);

            indexedPathIndicesString.append("[").append(String.valueOf(key)).append("->").append(String.valueOf(value)).append("]");
        }
        indexedPathIndicesString.append("}");

        //Indexed path array string
        StringBuilder indexedPathIndexArrayString = new StringBuilder();
        indexedPathIndexArrayString.append("[");

        for (int i = 0; i < indexedPathIndexArray.length; i++) {
            if (i > 0) {
                indexedPathIndexArrayString.append(", ");
            }

            int value = indexedPathIndexArray[i];

            indexedPathIndexArrayString.append(String.valueOf(value));
        }
        indexedPathIndexArrayString.append("]");

        //Print to log

        ManagedLog.d(LOG_TAG, prefix);
        ManagedLog.d(LOG_TAG, "%s, %s, %s, %s, %s", stackString, currentPath, currentBasicPath, indexedPathIndicesString, indexedPathIndexArrayString);
    }
}
