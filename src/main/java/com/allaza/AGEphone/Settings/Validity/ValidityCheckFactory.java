/*
 * Builds a ValidityCheck from a textual rule made of a check type name and a value string. Each
 * type name maps to one check class, and the value is parsed to suit it: split at '|' by
 * ValidityCheck.splitString into a set of strings, integers or enum names, read as a single
 * integer, or read as a boolean flag. Invalid input ends in an exception rather than a null
 * result.
 */
package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.HashSet;
import java.util.Set;

public class ValidityCheckFactory {
    // Use these constants to specify which check type has to be created.
    // The parameter checkValue inside createValidityCheck()
    // has to obey the rules implied by these constants.
    public static final String CHECK_TYPE_VALID_STRING_VALUES = "validStringValues";
    public static final String CHECK_TYPE_VALID_INTEGER_VALUES = "validIntegerValues";
    public static final String CHECK_TYPE_VALID_STRING_SUBSETS = "validStringSubsets";
    public static final String CHECK_TYPE_MAX_STRING_LENGTH = "maxStringLength";
    public static final String CHECK_TYPE_MIN_STRING_LENGTH = "minStringLength";
    public static final String CHECK_TYPE_EXACT_STRING_LENGTH = "exactStringLength";
    public static final String CHECK_TYPE_MAX_INTEGER_VALUE = "maxIntegerValue";
    public static final String CHECK_TYPE_MIN_INTEGER_VALUE = "minIntegerValue";
    public static final String CHECK_TYPE_VALID_STRING_SYNTAX = "validStringSyntax";
    public static final String CHECK_TYPE_VALID_INTEGER_RANGES = "validIntegerRanges";
    public static final String CHECK_TYPE_UNIQUE_IN_LIST = "uniqueInList";
    public static final String CHECK_TYPE_STRING_MUST_MATCH_EXISTING_PROFILE = "stringMustMatchExistingProfile";


    private static final String LOG_TAG = ValidityCheckFactory.class.getName();

    /**
     * This method creates ValidityCheck objects depending on the given check type.
     * @param checkType Specifies the type of ValidityCheck to be created.
     *              Uses definitions from this class.
     * @param settingPath Path of the setting the validity check is connected to
     * @param checkValue Value determining the nature of the check
     * @return The created ValidityCheck.
     */
    public static ValidityCheck createValidityCheck(String checkType, String settingPath, String checkValue) {
        // settingPath is not checked here; only the uniqueInList case uses it.
        if ((checkType == null) || (checkValue == null)) {
            throw new NullPointerException();
        }

        // Every case below either assigns this variable or throws, so the method never returns
        // null.
        ValidityCheck newValidityCheck = null;

        switch (checkType) {
            case CHECK_TYPE_VALID_STRING_VALUES: {
                // E.g. "on|off" yields {"on", "off"}; duplicate pieces collapse into one entry in
                // the set.
                final String[] stringPossibilities = ValidityCheck.splitString(checkValue);
                final Set<String> validValues = new HashSet<>();
                for (String possibility: stringPossibilities) {
                    validValues.add(possibility);
                }
                newValidityCheck = new ValidStringValueCheck(validValues);
                break;
            }
            case CHECK_TYPE_VALID_INTEGER_VALUES: {
                final String[] numericalPossibilities = ValidityCheck.splitString(checkValue);
                final Set<Integer> validIntegerValues = new HashSet<>();
                for (String possibility : numericalPossibilities) {
                    // Integer.parseInt does not trim, so any piece that is not a plain integer
                    // throws NumberFormatException; e.g. "1| 2" fails on " 2".
                    validIntegerValues.add(Integer.parseInt(possibility));
                }
                newValidityCheck = new ValidIntegerValueCheck(validIntegerValues);
                break;
            }
            case CHECK_TYPE_VALID_STRING_SUBSETS: {
                final String[] stringPossibilities = ValidityCheck.splitString(checkValue);
                final Set<ValidStringSubsetCheck.ValidStringSubsetType> validValues = new HashSet<>();
                for (String possibility: stringPossibilities) {
                    // Each name is converted by the subset type's own safeValueOf.
                    validValues.add(ValidStringSubsetCheck.ValidStringSubsetType.safeValueOf(possibility));
                }
                newValidityCheck = new ValidStringSubsetCheck(validValues);
                break;
            }
            case CHECK_TYPE_MAX_STRING_LENGTH: {
                // A single integer with no splitting; "32" gives a limit of 32, and non-numeric
                // text throws NumberFormatException.
                final int valueInt = Integer.parseInt(checkValue);
                newValidityCheck = new MaximumStringLengthCheck(valueInt);
                break;
            }
            case CHECK_TYPE_MIN_STRING_LENGTH: {
                final int valueInt = Integer.parseInt(checkValue);
                newValidityCheck = new MinimumStringLengthCheck(valueInt);
                break;
            }
            case CHECK_TYPE_EXACT_STRING_LENGTH: {
                final int valueInt = Integer.parseInt(checkValue);
                newValidityCheck = new ExactStringLengthCheck(valueInt);
                break;
            }
            case CHECK_TYPE_MAX_INTEGER_VALUE: {
                final int valueInt = Integer.parseInt(checkValue);
                newValidityCheck = new MaximumIntegerValueCheck(valueInt);
                break;
            }
            case CHECK_TYPE_MIN_INTEGER_VALUE: {
                final int valueInt = Integer.parseInt(checkValue);
                newValidityCheck = new MinimumIntegerValueCheck(valueInt);
                break;
            }
            case CHECK_TYPE_VALID_STRING_SYNTAX: {
                final String[] possibleSyntaxes = ValidityCheck.splitString(checkValue);
                final Set<ValidStringSyntaxCheck.ValidStringSyntaxType> validSyntaxes = new HashSet<>();
                for (String possibility : possibleSyntaxes) {
                    // Unknown names become DOMAIN through safeValueOf, so "IP_ADDRESS|FOO" yields
                    // {IP_ADDRESS, DOMAIN} instead of failing.
                    validSyntaxes.add(ValidStringSyntaxCheck.ValidStringSyntaxType.safeValueOf(possibility));
                }
                newValidityCheck = new ValidStringSyntaxCheck(validSyntaxes);
                break;
            }
            case CHECK_TYPE_UNIQUE_IN_LIST: {
                // Boolean.valueOf is true only for "true" in any letter case; any other value,
                // including "yes", is rejected with IllegalArgumentException.
                final boolean isTrue = Boolean.TRUE.equals(Boolean.valueOf(checkValue));
                if (isTrue) {
                    newValidityCheck = new UniqueInListCheck(settingPath);
                } else {
                    throw new IllegalArgumentException();
                }
                break;
            }
            case CHECK_TYPE_VALID_INTEGER_RANGES: {
                final String[] possibleRanges = ValidityCheck.splitString(checkValue);
                // The range pieces are passed on unparsed; ValidIntegerRangesCheck interprets
                // them.
                newValidityCheck = new ValidIntegerRangesCheck(possibleRanges);
                break;
            }
            case CHECK_TYPE_STRING_MUST_MATCH_EXISTING_PROFILE: {
                final boolean isTrue = Boolean.TRUE.equals(Boolean.valueOf(checkValue));
                if (isTrue) {
                    newValidityCheck = new StringMustMatchExistingProfileCheck();
                } else {
                    throw new IllegalArgumentException();
                }
                break;
            }
            default: {
                // An unknown type is logged before the exception is thrown.
                ManagedLog.w(LOG_TAG, "createValidityCheck() Invalid checkType error To " + checkType);
                throw new IllegalArgumentException();
            }
        }

        return newValidityCheck;
    }
}
