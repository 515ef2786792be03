/*
 * Builds a SettingsElementDefinitionCollection from a settings-definition XML document by reacting
 * to the base parser's start-tag, attribute and end-tag callbacks. Each element's attributes
 * gather in a map that every end tag clears. The SettingsElement end tag turns that map into one
 * SettingsElementDefinition, filed as global or profile depending on the enclosing Global or
 * Profile section. A SettingsElementDefinition element with a parentFile attribute causes that XML
 * resource to be parsed first, so later elements can override the inherited definitions field by
 * field. Missing required attributes, unresolvable string resources and rejected check values
 * abort parsing with a FORMAT_ERROR exception.
 */
package com.allaza.AGEphone.Settings.XML;

import android.content.Context;
import android.text.TextUtils;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition.SettingsElementDataType;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition.SettingsElementMissingAction;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinitionCollection;
import com.allaza.AGEphone.Settings.Path.SettingsPathConstants;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFactory;
import com.allaza.AGEphone.Settings.XML.XmlSettingsParser.XmlSettingsParserException.XmlSettingsParserExceptionType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SettingsElementDefinitionParser extends XmlSettingsParser<XMLSettingsElementDefinitionResult> {
	private static final String LOG_TAG = SettingsElementDefinitionParser.class.getName();
	/**
	 * Current section: Global and Profile start tags set it, and their end tags and initialize()
	 * reset it to OTHER. An element closed while it is OTHER is validated but not stored.
	 */
	private ElementType elementType = ElementType.OTHER;

	private static final String TAG_PROFILE = "Profile";
	private static final String TAG_GLOBAL = "Global";
	private static final String TAG_SETTINGS_GROUP = "SettingsGroup";
	private static final String TAG_SETTINGS_ELEMENT_DIFINITION = "SettingsElementDefinition";
	private static final String TAG_SETTINGS_ELEMENT = "SettingsElement";

	private static final String ATTRIBUTE_SETTING_NAME_RESOURCE_ID = "settingNameResourceIdentifier";
	private static final String ATTRIBUTE_GROUP_NAME_RESOURCE_ID = "groupNameResourceIdentifier";
	private static final String ATTRIBUTE_IS_HIDDEN_FROM_USER = "isHiddenFromUser";
	private static final String ATTRIBUTE_REQUIRES_LIBRARY_RESTART = "requiresLibraryRestart";
	private static final String ATTRIBUTE_PATH = "path";
	private static final String ATTRIBUTE_MIN_STRING_LENGTH = "minStringLength";
	private static final String ATTRIBUTE_MAX_STRING_LENGTH = "maxStringLength";
	private static final String ATTRIBUTE_EXACT_STRING_LENGTH = "exactStringLength";
	private static final String ATTRIBUTE_VALID_STRING_SUBSETS = "validStringSubsets";
	private static final String ATTRIBUTE_VALID_STRING_SYNTAX = "validStringSyntax";
	private static final String ATTRIBUTE_VALID_STRING_VALUES = "validStringValues";
	private static final String ATTRIBUTE_STRING_MUST_MATCH_EXISTING_PROFILE = "stringMustMatchExistingProfile";
	private static final String ATTRIBUTE_MAX_INTEGER_VALUE = "maxIntegerValue";
	private static final String ATTRIBUTE_MIN_INTEGER_VALUE = "minIntegerValue";
	private static final String ATTRIBUTE_VALID_INTEGER_VALUES = "validIntegerValues";
	private static final String ATTRIBUTE_VALID_INTEGER_RANGES = "validIntegerRanges";
	private static final String ATTRIBUTE_UNIQUE_IN_LIST = "uniqueInList";
	private static final String ATTRIBUTE_DATA_TYPE = "dataType";
	private static final String ATTRIBUTE_DATA_TYPE_LIST_SUFFIX = "ListEntry";
	private static final String ATTRIBUTE_DATA_TYPE_LIST = "List";
	private static final String ATTRIBUTE_DATA_TYPE_LIST_COUNT = "ListCount";
	private static final String ATTRIBUTE_OVERRIDE_PARENT_VALUES = "overrideParentValues";
	private static final String ATTRIBUTE_PARENT_FILE = "parentFile";
	private static final String ATTRIBUTE_LIST_ENTRY_NODE_NAME = "listEntryNodeName";
	private static final String ATTRIBUTE_ACTION_IF_MISSING = "actionIfMissing";

	/**
	 * Collection this parser fills, including definitions copied from any parent file. Each
	 * initialize() call replaces it with a new, empty one.
	 */
	private SettingsElementDefinitionCollection settingsElementDefinitions;
	/**
	 * Set from the groupNameResourceIdentifier seen when an element closes while no group name is
	 * held. It is reused by later elements until the SettingsGroup end tag clears it.
	 */
	private String currentSettingGroupName;

	/**
	 * Attributes gathered since the last end tag, keyed by attribute name. A later attribute with
	 * the same name overwrites an earlier one, so an element's value wins over one from an
	 * enclosing start tag that has not closed yet.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();
	/**
	 * Attribute names that each become one ValidityCheck when present on a closing
	 * SettingsElement.
	 */
	private Set<String> checkItems = new HashSet<String>();

	public enum ElementType {
		GLOBAL(0), PROFILE(1), OTHER(2);

		public static final ElementType DEFAULT_VALUE = OTHER;

		private static final String LOG_TAG = ElementType.class.getSimpleName();

		private final int intValue;

		ElementType(int value) {
			this.intValue = value;
		}

		public int toInt() {
			return intValue;
		}

		public static int toInt(ElementType data) {
			return data.intValue;
		}

		/**
		 * Linear search over the constants. An unknown code such as 7 logs a warning and yields
		 * OTHER instead of throwing.
		 */
		public static ElementType fromInt(int data) {
			for (ElementType values : ElementType.values()) {
				if (data == values.intValue) {
					return values;
				}
			}

			ElementType defaultData = DEFAULT_VALUE;
			ManagedLog.w(LOG_TAG, "fromInt()" + " \"" + data + "\" is not a valid value. Using default value instead: " + defaultData);
			return defaultData;
		}

		/**
		 * Falls back to OTHER on any exception, so a misspelled or null name never propagates an
		 * error. Matching is case-sensitive, as with Enum.valueOf.
		 */
		public static ElementType safeValueOf(String data) {
			ElementType defaultData = DEFAULT_VALUE;
			try {
				defaultData = ElementType.valueOf(data);
			} catch (Exception e) {
				ManagedLog.w(LOG_TAG, "safeValueOf()" + " \"" + data + "\" is not a valid value. Using default value instead: "
						+ DEFAULT_VALUE);
			}

			return defaultData;
		}
	}

	/**
	 * Registers the validity-check attribute names before initialize(), so every instance,
	 * including those created for parent files, recognises the same checks.
	 */
	public SettingsElementDefinitionParser(Context context) {
		super(context);
		this.checkItems.add(ATTRIBUTE_MAX_STRING_LENGTH);
		this.checkItems.add(ATTRIBUTE_MIN_STRING_LENGTH);
		this.checkItems.add(ATTRIBUTE_EXACT_STRING_LENGTH);
		this.checkItems.add(ATTRIBUTE_VALID_STRING_SUBSETS);
		this.checkItems.add(ATTRIBUTE_VALID_STRING_SYNTAX);
		this.checkItems.add(ATTRIBUTE_VALID_STRING_VALUES);
		this.checkItems.add(ATTRIBUTE_STRING_MUST_MATCH_EXISTING_PROFILE);
		this.checkItems.add(ATTRIBUTE_MAX_INTEGER_VALUE);
		this.checkItems.add(ATTRIBUTE_MIN_INTEGER_VALUE);
		this.checkItems.add(ATTRIBUTE_VALID_INTEGER_VALUES);
		this.checkItems.add(ATTRIBUTE_VALID_INTEGER_RANGES);
		this.checkItems.add(ATTRIBUTE_UNIQUE_IN_LIST);
		initialize();
	}

	@Override
	protected void onStartTag() throws XmlSettingsParserException {
		// The tag just opened is on top of tagStack. Only Global and Profile change state here;
		// the other handlers do nothing.
		String startEelementName = tagStack.lastElement();

		if (startEelementName.equals(TAG_GLOBAL)) {
			onStartGlobalTag();
		} else if (startEelementName.equals(TAG_PROFILE)) {
			onStartProfileTag();
		} else if (startEelementName.equals(TAG_SETTINGS_GROUP)) {
			onStartSettingsGroupTag();
		} else if (startEelementName.equals(TAG_SETTINGS_ELEMENT)) {
			onStartSettingsElementTag();
		}
	}

	/**
	 * Text content is ignored; all definition data comes from attributes.
	 */
	@Override
	protected void addTextValueToResult() throws XmlSettingsParserException {
	}

	@Override
	protected void onAttribute(String name, String attributeName, String value) throws XmlSettingsParserException {
		// Only attributeName is used as the key; the first parameter is not used.
		attributes.put(attributeName, value);
	}

	@Override
	protected void onAttributesFinished(String elementName) throws XmlSettingsParserException {
		
		String tagName = tagStack.lastElement();

		// The named XML resource is parsed by a fresh parser, and all its global and profile
		// definitions are copied in before any child element is handled. Children can therefore
		// set overrideParentValues against them.
		if(tagName.equals(TAG_SETTINGS_ELEMENT_DIFINITION) && this.attributes.containsKey(ATTRIBUTE_PARENT_FILE) )
		{
					String xmlFileName = attributes.get(ATTRIBUTE_PARENT_FILE);
					int xmlResourceId;
					// getIdentifier returns 0 when no xml resource has that name. In that case a
					// RuntimeException is thrown rather than a parser exception.
					xmlResourceId = context.getResources().getIdentifier(xmlFileName, "xml", context.getPackageName());
					if (xmlResourceId == 0)
						throw new RuntimeException(String.format("Invalid xml resource name was passed (%s)", xmlFileName));

					// A separate instance keeps the parent's attributes, group name and section
					// state apart from this parser's. The parent may itself name a further
					// parentFile, which recurses the same way.
					SettingsElementDefinitionParser parser = new SettingsElementDefinitionParser(context);
					XMLSettingsElementDefinitionResult result = parser.parseFromResources(context, xmlResourceId);

					SettingsElementDefinitionCollection collection = result.getSettingsElementDefinitions();
					
					// Copy global settings  
					for (SettingsElementDefinition elementDefinition : collection.getGlobalDefinitionIterator())
						settingsElementDefinitions.addGlobalSettingsElementDefinition(elementDefinition);

					// Copy profile settings  
					for (SettingsElementDefinition elementDefinition : collection.getProfileDefinitionIterator())
						settingsElementDefinitions.addProfileSettingsElementDefinition(elementDefinition);
		}
		
		
	}
	@Override
	protected void onEndTag() throws XmlSettingsParserException {
		// The handlers run before the map is cleared, so onEndSettingsElementTag still sees the
		// element's attributes. The clear afterwards also means a nested element's end tag wipes
		// attributes collected for its enclosing elements.
		String endElementName = tagStack.lastElement();

		if (endElementName.equals(TAG_GLOBAL)) {
			onEndGlobalTag();
		} else if (endElementName.equals(TAG_PROFILE)) {
			onEndProfileTag();
		} else if (endElementName.equals(TAG_SETTINGS_GROUP)) {
			onEndSettingsGroupTag();
		} else if (endElementName.equals(TAG_SETTINGS_ELEMENT)) {
			onEndSettingsElementTag();
		}

		//reset Attributes
		attributes.clear();
	}

	@Override
	protected void onExitParse() throws XmlSettingsParserException {
		// Wraps the same collection, which by now holds the parent-file definitions and every
		// stored element.
		result = new XMLSettingsElementDefinitionResult(settingsElementDefinitions);
	}

	@Override
	protected void onInitialize() {
		// Resets the section state and starts an empty collection, so a reused parser does not
		// carry definitions over.
		initialize();
	}

	private void onStartGlobalTag() {
		elementType = ElementType.GLOBAL;
	}

	private void onStartProfileTag() {
		elementType = ElementType.PROFILE;
	}

	private void onStartSettingsGroupTag() {
	}

	private void onStartSettingsElementTag() {
	}

	private void initialize() {
		elementType = ElementType.OTHER;

		settingsElementDefinitions = new SettingsElementDefinitionCollection();
		// result holds the live collection from the start, not only after onExitParse.
		result = new XMLSettingsElementDefinitionResult(settingsElementDefinitions);
	}

	private void onEndGlobalTag() {
		elementType = ElementType.OTHER;
	}

	private void onEndProfileTag() {
		elementType = ElementType.OTHER;
	}

	private void onEndSettingsGroupTag() {
		// Ends the group scope, so the next group must resolve its own name.
		currentSettingGroupName = null;
	}

	/**
	 * Turns the attributes of the closed element into a definition. Each field comes from its
	 * attribute if present. Otherwise it comes from the overridden parent when
	 * overrideParentValues is true, and failing that from a fixed default or a FORMAT_ERROR. The
	 * result goes to the current section through addOrReplace.
	 */
	private void onEndSettingsElementTag() {
		boolean isGlobalElement = (elementType == ElementType.GLOBAL);

		String pathValue = attributes.get(ATTRIBUTE_PATH);
		if (pathValue == null) {
			ManagedLog.w(LOG_TAG, "onEndSettingsElementTag() pathValue is null");
			// path is mandatory even when overriding, because it is the key used to find the
			// parent definition.
			throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR, "pathValue is null");
		}

		String overrideParentValuesText = attributes.get(ATTRIBUTE_OVERRIDE_PARENT_VALUES);
		boolean overrideParentValues = false;
		SettingsElementDefinition overrideSettingsElementDefinition = null;

		if (overrideParentValuesText != null) {
			// Boolean.parseBoolean is true only for "true" in any letter case. Any other text,
			// such as "yes", quietly leaves override off.
			overrideParentValues = Boolean.parseBoolean(overrideParentValuesText);

			if (overrideParentValues) {
				// The lookup is by path across the whole collection. Only a global element whose
				// parent is not global is rejected; a profile element is not checked against its
				// parent's kind.
				overrideSettingsElementDefinition = settingsElementDefinitions.getSettingsElementDefinition(pathValue);
				if (overrideSettingsElementDefinition != null) {
					if (isGlobalElement && !overrideSettingsElementDefinition.isGlobalSetting())
						throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR, String.format(
								"Parent definition does not match global/profile element type (%s)", pathValue));
				} else
					throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR, String.format(
							"Parent definition to override not found (%s)", pathValue));
			}
		}

		// An element is not hidden unless the attribute says so or the overridden parent is
		// hidden.
		boolean isHiddenFromUser = false;
		String isHiddenFromUserValue = attributes.get(ATTRIBUTE_IS_HIDDEN_FROM_USER);
		if (isHiddenFromUserValue == null) {
			if (overrideParentValues)
				isHiddenFromUser = overrideSettingsElementDefinition.isHiddenFromUser();
			else
				isHiddenFromUser = false;
		} else {
			isHiddenFromUser = Boolean.parseBoolean(isHiddenFromUserValue);
		}

		// Defaults to true, so a new element that omits the attribute is marked as needing a
		// library restart.
		boolean requiresLibraryRestart = true;
		String requiresLibraryRestartValue = attributes.get(ATTRIBUTE_REQUIRES_LIBRARY_RESTART);
		if (requiresLibraryRestartValue == null) {
			if (overrideParentValues)
				requiresLibraryRestart = overrideSettingsElementDefinition.requiresLibraryRestart();
			else
				requiresLibraryRestart = true;
		} else {
			requiresLibraryRestart = Boolean.parseBoolean(requiresLibraryRestartValue);
		}

		// A group name taken from the overridden definition applies to this element only
		String settingGroupName = currentSettingGroupName;
		// While a name is held for the current group, the element's own
		// groupNameResourceIdentifier is ignored.
		if (settingGroupName == null) {
			String groupNameResourceIdentifier = attributes.get(ATTRIBUTE_GROUP_NAME_RESOURCE_ID);
			if (groupNameResourceIdentifier == null) {
				if (overrideParentValues)
					settingGroupName = overrideSettingsElementDefinition.getSettingGroupName();
				else {
					ManagedLog.w(LOG_TAG, "onEndSettingsElementTag() setting group name was not specified");
					throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR,
							"setting group name was not specified");
				}
			} else {
				// The resolved name stays in currentSettingGroupName, so later elements reuse it
				// until onEndSettingsGroupTag. An empty or unresolved string resource aborts
				// parsing.
				currentSettingGroupName = StringFormatter.getStringByKey(groupNameResourceIdentifier);
				if (TextUtils.isEmpty(currentSettingGroupName)) {
					ManagedLog.w(LOG_TAG, "onEndSettingsElementTag() setting group name uses invalid string resource (%s)",
							groupNameResourceIdentifier);
					throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR,
							"setting group name uses invalid string resource (" + groupNameResourceIdentifier + ")");
				}
				settingGroupName = currentSettingGroupName;
			}
		}

		String settingName = null;
		String nameResourceIdentifier = attributes.get(ATTRIBUTE_SETTING_NAME_RESOURCE_ID);
		// An explicit name resource must resolve to non-empty text. Without one, an overriding
		// element inherits the parent's name and a hidden new element derives one from its path. A
		// visible new element with no name is an error.
		if (nameResourceIdentifier != null) {
			settingName = StringFormatter.getStringByKey(nameResourceIdentifier);

			if (TextUtils.isEmpty(settingName)) {
				ManagedLog.w(LOG_TAG, "onEndSettingsElementTag() setting name uses invalid string resource (%s)",
						nameResourceIdentifier);
				throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR,
						"setting name uses invalid string resource (" + nameResourceIdentifier + ")");
			}
		} else {
			if (overrideParentValues)
				settingName = overrideSettingsElementDefinition.getSettingName();
			else {
				if (isHiddenFromUser) {
					// derive the setting name from the last path component
					String fileName = null;
					if (pathValue.contains(SettingsPathConstants.PATH_SEPARATOR)) {
						fileName = pathValue.substring(pathValue.lastIndexOf(SettingsPathConstants.PATH_SEPARATOR) + 1);
					} else {
						fileName = pathValue;
					}
					// Splits where the character type changes and rejoins with spaces; for
					// example, last component "EchoCancel" becomes "Echo Cancel".
					String[] nameParts = StringUtils.splitByCharacterTypeCamelCase(fileName);
					settingName = StringUtils.join(nameParts, " ");
				} else {
					ManagedLog.w(LOG_TAG, "onEndSettingsElementTag() setting name was not specified");
					throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR,
							"setting name was not specified");
				}
			}
		}

		// A '*' anywhere in the path marks the element as contained in a list. An overriding
		// element without dataType takes this flag from the parent instead.
		boolean isContainedInList = pathValue.contains("*");
		SettingsElementDataType dataType = null;
		boolean isList = false;
		boolean isListEntry = false;
		boolean isListCount = false;
		String listEntryNodeName = null;

		String dataTypeValue = attributes.get(ATTRIBUTE_DATA_TYPE);
		if (dataTypeValue != null) {
			try {
				String dataTypeName = dataTypeValue;
				// "ListCount" is stored as INTEGER with isListCount set. A name ending in
				// "ListEntry" loses that suffix and sets isListEntry and reads listEntryNodeName;
				// for example, "StringListEntry" becomes "String" and then "STRING". A remaining
				// name of exactly "List" sets isList.
				if (dataTypeValue.equals(ATTRIBUTE_DATA_TYPE_LIST_COUNT)) {
					dataTypeName = SettingsElementDataType.INTEGER.toString();
					isListCount = true;
				} else {
					if (dataTypeName.endsWith(ATTRIBUTE_DATA_TYPE_LIST_SUFFIX)) {
						dataTypeName = dataTypeName.substring(0,
								dataTypeName.length() - ATTRIBUTE_DATA_TYPE_LIST_SUFFIX.length());
						isListEntry = true;
						listEntryNodeName = attributes.get(ATTRIBUTE_LIST_ENTRY_NODE_NAME);
					}
					isList = dataTypeName.equals(ATTRIBUTE_DATA_TYPE_LIST);
				}
				// Locale.US keeps upper-casing independent of the device locale. An
				// IllegalArgumentException from the lookup becomes a FORMAT_ERROR.
				dataType = SettingsElementDataType.safeValueOf(dataTypeName.toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
				ManagedLog.w(LOG_TAG, "onEndSettingsElementTag()" + " dataTypeValue is invalid (" + dataTypeValue + ")");
				throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR,
						"dataTypeValue is invalid (" + dataTypeValue + ")");
			}
		} else {
			// Without dataType, all list-related flags come from the parent together, so they stay
			// consistent with its data type.
			if (overrideParentValues) {
				dataType = overrideSettingsElementDefinition.getDataType();
				isList = overrideSettingsElementDefinition.getIsList();
				isListEntry = overrideSettingsElementDefinition.getIsListEntry();
				isContainedInList = overrideSettingsElementDefinition.getIsContainedInList();
				isListCount = overrideSettingsElementDefinition.getIsListCount();
				listEntryNodeName = overrideSettingsElementDefinition.getListEntryNodeName();
			} else {
				ManagedLog.w(LOG_TAG, "onEndSettingsElementTag() dataTypeValue is null");
				throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR, "dataTypeValue is null");
			}
		}

		SettingsElementMissingAction actionIfMissing = null;
		String actionIfMissingValue = attributes.get(ATTRIBUTE_ACTION_IF_MISSING);
		if (actionIfMissingValue != null) {
			try {
				// Upper-cased with Locale.US before lookup. An IllegalArgumentException becomes a
				// FORMAT_ERROR.
				actionIfMissing = SettingsElementMissingAction.safeValueOf(actionIfMissingValue.toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
				ManagedLog.w(LOG_TAG, "onEndSettingsElementTag()" + " actionIfMissingValue is invalid (" + actionIfMissingValue
						+ ")");
				throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR,
						"actionIfMissingValue is invalid (" + actionIfMissingValue + ")");
			}
		} else {
			// actionIfMissing has no default, so a new element without it is rejected.
			if (overrideParentValues) {
				actionIfMissing = overrideSettingsElementDefinition.getActionIfMissing();
			} else {
				ManagedLog.w(LOG_TAG, "onEndSettingsElementTag()" + " actionIfMissingValue is invalid (" + actionIfMissingValue
						+ ")");
				throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR,
						"actionIfMissingValue is invalid (" + actionIfMissingValue + ")");
			}
		}

		// Each checkItems name present in the attributes goes to ValidityCheckFactory with the
		// path and raw value. A null check is skipped, and a rejected value aborts parsing.
		// Because checkItems is a HashSet, checks are created in no fixed order.
		Iterator<String> checkItemIterator = checkItems.iterator();
		Set<ValidityCheck> validityChecks = new HashSet<ValidityCheck>();
		while(checkItemIterator.hasNext()) {
			String checkItem = checkItemIterator.next();
			String checkValue = attributes.get(checkItem);

			if(checkValue == null)
				continue;

			try {
			    ValidityCheck validityCheck = ValidityCheckFactory.createValidityCheck(checkItem, pathValue, checkValue);
			    if (validityCheck != null)
					validityChecks.add(validityCheck);

			} catch (IllegalArgumentException e) {
				ManagedLog.w(LOG_TAG, "createValidityCheck Invalid value error To " +checkItem +  " : " + checkValue);
				e.printStackTrace();
				throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR, "Invalid value error To " +checkItem +  " : " + checkValue);
			}
		}

		// Parent checks are inherited only when the element declares none. Declaring even one
		// check replaces the parent's whole set rather than adding to it.
		if (validityChecks.isEmpty() && overrideParentValues ) {
			validityChecks = overrideSettingsElementDefinition.getValidityChecks();
		}

		SettingsElementDefinition definition = new SettingsElementDefinition(settingName, settingGroupName, isGlobalElement,
				isHiddenFromUser, requiresLibraryRestart, pathValue, isList, isListEntry, isContainedInList, isListCount,
				listEntryNodeName, dataType, actionIfMissing, validityChecks);

		// In OTHER, the definition has been built and validated but is dropped.
		switch (elementType) {
			case GLOBAL:
				settingsElementDefinitions.addOrReplaceGlobalSettingsElementDefinition(definition);
				break;
			case PROFILE:
				settingsElementDefinitions.addOrReplaceProfileSettingsElementDefinition(definition);
				break;
			default:
				break;
		}
	}
}
