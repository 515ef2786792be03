package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This {@link ValidityCheck} validates whether a new value is a subset of the set of predefined
 * character lists.
 *
 */
public class ValidStringSubsetCheck extends ValidityCheck {
    // Logger tag to use
    private static final String LOG_TAG = "ValidStringSubsetCheck";


    /**
     * This enumerator describes different character sets.
     */
    public enum ValidStringSubsetType {
        // Note that new types should be handled in the constructor of ValidStringSubsetCheck as well

        IP_ADDRESS(0),
        /**
         * These numbers are what toInt() stores and fromInt() reads back. Existing constants must
         * keep their numbers, or stored values would map to other types.
         */
        DOMAIN(1),
        LETTERS(2),
        NUMBERS(3),
        DIALPAD(4),
        SPECIAL_CHARACTERS(5);

        // Logger tag to use
        private static final String LOG_TAG = "ValidStringSubsetType";

        /**
         * the default value
         */
        public static final ValidStringSubsetType DEFAULT_VALUE = LETTERS;

        /**
         * the integer value of the enumeration
         */
        private final int intValue;

        /**
         * the constructor
         *
         * @param intValue the integer value of the enumeration
         */
        ValidStringSubsetType(int intValue) {
            this.intValue = intValue;
        }

        /**
         * Converts this enum to an integer value (to be stored in the database)
         *
         * @return the integer value of the enumeration
         */
        public int toInt() {
            return this.intValue;
        }

        /**
         * Converts the given enum to an integer value (to be stored in the database)
         *
         * @param data the enumeration to convert, must not be null
         * @return the integer value of the enumeration
         */
        public static int toInt(ValidStringSubsetType data) {
            // A null argument throws NullPointerException.
            return data.intValue;
        }

        /**
         * Converts the integer value (from the database) to its enumeration.
         * In case the value is invalid the default value is used instead and a a warning is logged.
         *
         * @param data the integer value
         * @return the enumeration that corresponds to the value
         */
        public static ValidStringSubsetType fromInt(int data) {
            // Iterate through all types
            for (ValidStringSubsetType validStringSubsetType : ValidStringSubsetType.values()) {
                // Check if the value corresponds to the current type's value
                if (data == validStringSubsetType.intValue) {
                    // Return the matching type
                    return validStringSubsetType;
                }
            }

            // The value did not match any type, use default instead
            ManagedLog.w(LOG_TAG, "fromInt() \"" + data + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
            // An unknown number never fails. For example, 9 is read as LETTERS, and only a warning
            // is logged.
            return DEFAULT_VALUE;
        }

        /**
         * Converts a string value to a valid enum type. If the string value does not specify a valid
         * enum value, the default value is returned instead.
         *
         * @param data the string to convert
         * @return the enum type represented by the string parameter, or the default value.
         */
        public static ValidStringSubsetType safeValueOf(String data) {
            // valueOf matches the exact constant name and is case-sensitive. An unknown name such
            // as "numbers", or null, throws; the exception is caught here, so LETTERS is returned
            // instead.
            ValidStringSubsetType safeValue = DEFAULT_VALUE;
            try {
                safeValue = valueOf(data);
            } catch (Exception ex) {
                // The value was invalid, use default value
                ManagedLog.w(LOG_TAG, "safeValueOf() \"" + data + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
            }
            return safeValue;
        }
    }

    // Is the list of valid values
    private Set<ValidStringSubsetType> validStringSubsetTypes;

    // Is the regular expression built from all valid character lists
    private String validRegularExpression;

    // Stores all valid character lists as string values (without brackets and commas)
    private List<String> validCharacterLists = new LinkedList<>();

    /**
     * Constructor
     *
     * @param validStringSubsetTypes must not be null
     */
    public ValidStringSubsetCheck(Set<ValidStringSubsetType> validStringSubsetTypes) {
        // Store the list of permitted values
        this.validStringSubsetTypes = validStringSubsetTypes;

        // Create the set of permitted characters
        validRegularExpression = "";

        // Create temporary list of permitted elements
        Set<String> characterList = new HashSet<>();

        // Add all permitted types including the respective character lists to {@code validRegularExpression}
        for (ValidStringSubsetType validStringSubsetType : validStringSubsetTypes) {
            // Each type appends its character-class content. The constructor later wraps the whole
            // string in one pair of brackets, so each piece is written as bracket content rather
            // than a standalone pattern.
            switch (validStringSubsetType) {
                case LETTERS:
                    // Add letters in upper case and lower case
                    validRegularExpression = validRegularExpression + "\\p{Alpha}";

                    // Add to temporary list of permitted elements
                    characterList.add("a-z");
                    characterList.add("A-Z");
                    break;
                case NUMBERS:
                    // Add numbers
                    validRegularExpression = validRegularExpression + "\\d";

                    // Add to temporary list of permitted elements
                    characterList.add("0-9");
                    break;
                // Inside the final brackets this allows digits plus the literal '*' and '#'.
                case DIALPAD:
                    // Add numbers and dialpad special characters
                    validRegularExpression = validRegularExpression + "\\d\\*\\#";

                    // Add to temporary list of permitted elements
                    characterList.add("0-9");
                    characterList.add("*");
                    characterList.add("#");
                    break;
                case IP_ADDRESS:
                    // Add characters of IPv4 and IPv6 addresses
                    validRegularExpression = validRegularExpression + "\\p{XDigit}\\.:\\[\\]";

                    // Add to temporary list of permitted elements
                    characterList.add("0-9");
                    characterList.add(".");
                    characterList.add(":");
                    characterList.add("[");
                    characterList.add("]");
                    break;
                // The nested [0-9a-zA-Z] forms a union with the outer class. The escaped '-' stays
                // a literal instead of forming a range.
                case DOMAIN:
                    // Add domain pattern and special characters
                    validRegularExpression = validRegularExpression + "[0-9a-zA-Z]\\.:\\-";

                    // Add to temporary list of permitted elements
                    characterList.add("0-9");
                    characterList.add("a-z");
                    characterList.add("A-Z");
                    characterList.add("-");
                    characterList.add(".");
                    characterList.add(":");
                    break;
                // \p{Punct} covers ASCII punctuation. The space in this piece allows blanks in the
                // value.
                case SPECIAL_CHARACTERS:
                    // Add all punctuation characters and additional special characters
                    validRegularExpression = validRegularExpression + "\\p{Punct} \\<\\>\\-\\!\\=\\+";

                    // Add to temporary list of permitted elements
                    characterList.add("!");
                    characterList.add("\"");
                    characterList.add("#");
                    characterList.add("%");
                    characterList.add("&");
                    characterList.add("'");
                    characterList.add("(");
                    characterList.add(")");
                    characterList.add("*");
                    characterList.add("+");
                    characterList.add(",");
                    characterList.add("-");
                    characterList.add(".");
                    characterList.add("/");
                    characterList.add(":");
                    characterList.add(";");
                    characterList.add("<");
                    characterList.add("=");
                    characterList.add(">");
                    characterList.add("?");
                    characterList.add("@");
                    characterList.add("[");
                    characterList.add("\\");
                    characterList.add("]");
                    characterList.add("_");
                    characterList.add("{");
                    characterList.add("}");
                    break;
                default:
                    // The ValidStringSubsetType case does not cover all ValidStringSubsetType enum values
                    throw new RuntimeException();
            }
        }

        // Finalize the regular expression
        validRegularExpression = "[" + validRegularExpression + "]*";

        // Transfer valid character list elements to final list and sort it
        validCharacterLists = new LinkedList<>(characterList);
        // This order only affects how the valid characters are shown in messages. For example,
        // {"-", "a-z", "0-9", "A-Z"} becomes "0-9", "A-Z", "a-z", "-".
        Collections.sort(validCharacterLists, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Only the first character decides the group, so every entry must be non-empty.
                // Each group has at most one entry ("0-9", "A-Z", "a-z"), which keeps the early
                // returns consistent.
                char firstCharLeft = lhs.charAt(0);
                char firstCharRight = rhs.charAt(0);

                // Digits before letters
                if (Character.isDigit(firstCharLeft))
                    return -1;
                if (Character.isDigit(firstCharRight))
                    return 1;

                // All upper case characters before lower case characters
                if (Character.isUpperCase(firstCharLeft))
                    return -1;
                if (Character.isUpperCase(firstCharRight))
                    return 1;
                if (Character.isLowerCase(firstCharLeft))
                    return -1;
                if (Character.isLowerCase(firstCharRight))
                    return 1;

                // The remaining punctuation entries sort by character code, e.g. "!" before "-"
                // before "[".
                return lhs.compareTo(rhs);
            }
        });
    }

    /**
     * This overloaded constructor of {@code ValidStringSubsetCheck} accepts a string representation
     * of {@code ValidStringSubsetType}s.
     * First, the string will be parsed and then the parameter type of the constructor will be
     * processed.
     *
     * @param validStringSubsetTypesString must not be null, in the format split by
     *                              {@link ValidityCheck#splitString(String)}
     */
    public ValidStringSubsetCheck(String validStringSubsetTypesString) {
        // Parse the string representation and call the other constructor with the result
        this(parseValidStringSubsetTypeString(validStringSubsetTypesString));
    }

    /**
     * Parses a string representation of {@code ValidStringSubsetType}s to a Set of
     * {@code ValidStringSubsetType}s using a string representation used by {@link ValidityCheck#splitString(String)}.
     * @param validStringSubsetTypesString must not be null, in the format split by
     *                              {@link ValidityCheck#splitString(String)}
     * @return a Set of ValidStringSubsetTypes
     */
    private static Set<ValidStringSubsetType> parseValidStringSubsetTypeString(String validStringSubsetTypesString) {
        // Create an empty ValidStringSubsetTypes set
        Set<ValidStringSubsetType> validStringSubsetTypes = new HashSet<>();

        // Split the string into single ValidStringSubsetTypes
        String[] splittedString = ValidityCheck.splitString(validStringSubsetTypesString);

        // Parse and store each ValidStringSubsetTypes
        for (String singleStringValue : splittedString) {
            // Unknown or misspelled names become LETTERS instead of failing, so they change the
            // permitted characters.
            ValidStringSubsetType singleValidStringSubsetType = ValidStringSubsetType.safeValueOf(singleStringValue);
            // Duplicates collapse in the set, so "NUMBERS" given twice adds its characters once.
            validStringSubsetTypes.add(singleValidStringSubsetType);
        }

        // An empty input string yields whatever splitString returns; each part is then parsed
        // independently.
        return validStringSubsetTypes;
    }

    /**
     * Checks whether the string setting value {@code value} is valid in the context of the chosen value ({@code validStringSubsetTypes}).
     *
     * @param indexedPath the local variable {@code indexedPath} from {@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)}
     *          or {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)}, depending on {@code isProfileSetting}
     * @param value the local variable {@code value} from {@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)}
     *          or {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)}, depending on {@code isProfileSetting}
     * @param isProfileSetting specifies whether the current validity check is done for a profile or
     *          global setting. This is used to distinguish between the calling methods
     *          {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)} or
     *          {@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)}.
     * @param profileUniqueId is the profile to check. It is null if a global setting should be checked
     *                        ({@code isProfileSetting} is false).
     * @throws ValidityCheckFailedException if the string setting value {@code value} contains characters
     *          that are not permitted by {@code validStringSubsetTypes}
     *
     */
    private void checkValidity(IndexedPath indexedPath, String value, boolean isProfileSetting, ProfileUniqueIdentifier profileUniqueId) throws ValidityCheckFailedException {
        // Validate the string parameter against the regular expression, the validity result is stored in {@code isValid}.
        boolean isValid = value.matches(validRegularExpression);

        // Log and raise an error if this value does not match the regex
        if (!isValid) {
            // Generate user error message
            String message = StringFormatter.getString(R.string.valid_string_subset_check_failed);

            // Create a set of invalid characters
            Set<String> invalidCharactersSet = new HashSet<>();
            // The set only prevents duplicates. The list keeps the order in which invalid
            // characters first appear, so the message lists them in input order.
            List<String> invalidCharacterList = new LinkedList<>();

            // Generate list of invalid characters
            for (int i = 0; i < value.length(); i++) {
                // Get the next single character
                String singleCharacter = Character.toString(value.charAt(i));

                // Add single invalid characters only once
                if (!invalidCharactersSet.contains(singleCharacter)) {
                    // Add the character if it is invalid
                    if (!Pattern.matches(validRegularExpression, singleCharacter)) {

                        // Each character is tested on its own against the full pattern. Because
                        // the pattern ends in '*', any single permitted character matches it.
                        invalidCharactersSet.add(singleCharacter);

                        // Add to final list of invalid characters
                        invalidCharacterList.add(singleCharacter);
                    }
                }
            }

            // Generate list of only invalid characters
            String invalidCharacters = " ";
            // For the value "ab#%" with only LETTERS permitted, this produces " # % ", with a
            // leading space and a space after each character.
            for (String singleInvalidCharacter : invalidCharacterList) {
                // Add the next element
                invalidCharacters = invalidCharacters + singleInvalidCharacter + " ";
            }

            // Only the invalid characters are shown when there are some and they do not outnumber
            // the valid-character entries. For example, 2 invalid characters against 5 entries
            // gives the short form. Otherwise the full list of valid characters is appended.
            if (!(invalidCharactersSet.isEmpty()) && invalidCharactersSet.size() <= validCharacterLists.size()) {
                // Show only the invalid characters
                message = String.format("%s (%s)", message, invalidCharacters);
            } else {
                // No single invalid character was found although the value is invalid
                if(invalidCharactersSet.isEmpty()) {
                    // Error log
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Parsing for invalid characters failed");
                }

                // Generate list of valid characters (to be used in a user error message)
                String validCharacters = " ";
                // Entries are shown as stored, so ranges appear as "0-9" or "a-z" rather than
                // single characters.
                for (String singleCharacter : validCharacterLists) {
                    // Add the next element
                    validCharacters = validCharacters + singleCharacter + " ";
                }

                // Use a longer user error message
                String additionalValidCharactersMessage = StringFormatter.getString(R.string.valid_string_subset_check_failed_valid_characters);
                // The longer message places the valid-character list on its own line after the
                // basic message.
                message = String.format("%s\n%s %s", message, additionalValidCharactersMessage, validCharacters);
            }

            // The unique key required for the ValidityCheckFailedException
            UniqueKey uniqueKey;
            // The exception key must say whether the failure belongs to a profile setting or a
            // global setting. Profile keys also carry the profile id, which is null for global
            // checks.
            if (isProfileSetting) {
                uniqueKey = new ProfileUniqueKey(profileUniqueId, indexedPath);
            } else {
                uniqueKey = new GlobalUniqueKey(indexedPath);
            }

            // Generate a log error message
            String internalErrorMessage = String.format("%s (%s)", message, value);

            // Create and throw an exception for validity check failures
            throw new ValidityCheckFailedException(this, uniqueKey, value, message, internalErrorMessage);
        }
    }


    /**
     * @param indexedPath The indexed path of the global setting whose value should be checked
     * @param value The new value for the specified global setting
     * @param settingsAccess is used to access other settings than the one specified in
     *                       {@code indexedPath} in the context of the new {@code value}.
     * @param globalSettings the global settings in the context of which the validity check is done.
     *                       This should be used to access all values of other settings.
     * @throws ValidityCheckFailedException if the value contains characters that are not permitted
     */
    @Override
    public void checkGlobalSettingValidity(IndexedPath indexedPath, String value, ValidityCheckSettingsAccessInterface settingsAccess, GlobalSettings.GlobalSettingsValueCollection globalSettings) throws ValidityCheckFailedException {
        // Validation
        if (indexedPath == null || value == null || settingsAccess == null || globalSettings == null) {
            // All four arguments are required even though only indexedPath and value are used by
            // the check.
            throw new NullPointerException();
        }

        // Check validity
        checkValidity(indexedPath, value, false, null);
    }

    /**
     * @param profileUniqueId is the unique id of the profile the setting belongs to
     * @param indexedPath The indexed path of the profile setting whose value should be checked
     * @param value The new value for the specified profile setting
     * @param settingsAccess is used to access profile settings in the context of the profile of the
     *                       setting and the new {@code value}.
     * @param profileSettings are used to access all values of profile settings than the setting specified
     *                        by {@code indexedPath} in the profile specified by {@code profileUniqueId} in
     *                        the context of the new {@code value}.
     * @throws ValidityCheckFailedException if the value contains characters that are not permitted
     */
    @Override
    public void checkProfileSettingValidity(ProfileUniqueIdentifier profileUniqueId, IndexedPath indexedPath, String value, ValidityCheckSettingsAccessInterface settingsAccess, ProfileSettings.ProfileSettingsValueCollection profileSettings) throws ValidityCheckFailedException {
        // Validation
        if (profileUniqueId == null || indexedPath == null || value == null || settingsAccess == null || profileSettings == null) {
            // All five arguments are required even though only the profile id, indexedPath and
            // value are used by the check.
            throw new NullPointerException();
        }

        // Check validity
        checkValidity(indexedPath, value, true, profileUniqueId);
    }

    /**
     * Writes a string representation of this object to the system log using the specified log level
     *
     * @param logLevel The log level to use
     * @param prefix   The prefix which should be used in front of each line
     */
    @Override
    public void printToLog(ManagedLog.LogLevel logLevel, String prefix) {
        // Generate list of valid values
        String validValues = "";
        // The type names are joined with " | ", e.g. "LETTERS | NUMBERS", in the set's iteration
        // order.
        boolean addSeparation = false;
        for (ValidStringSubsetType validStringSubsetType : validStringSubsetTypes) {
            // Add separation if necessary
            String separationString = addSeparation ? " | " : "";

            // Add the next element
            validValues = validValues + separationString + validStringSubsetType.toString();

            // Use separation from now on
            addSeparation = true;
        }

        // Types are logged by name rather than as the regular expression built from them.
        ManagedLog.println(logLevel, LOG_TAG, prefix + String.format("value characters have to be one of {%s}", validValues));
    }
}
