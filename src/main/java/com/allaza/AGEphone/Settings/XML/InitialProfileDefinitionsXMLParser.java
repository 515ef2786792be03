package com.allaza.AGEphone.Settings.XML;

import com.allaza.AGEphone.ApplicationBase;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Accepts only <ProfileDefinitions> containing <ProfileDefinition> elements whose attributes are
 * limited to the three below. Any other tag path or attribute aborts the parse.
 */
public class InitialProfileDefinitionsXMLParser extends DistributedXMLParser<XMLInitialProfileDefinitionsResult> {

    private static final String LOG_TAG = "InitialProfileDefinitionsXMLParser";


    /** Root tag of the profile definitions */
    public static final String XML_TAG_ROOT_NODE = "ProfileDefinitions";

    /** Tag of a single profile definition */
    public static final String XML_TAG_PROFILE_DEFINITION = "ProfileDefinition";
    /** PATH to parse profile definitions */
    public static final String XML_PATH_PROFILE_DEFINITION = XML_TAG_ROOT_NODE + "/" + XML_TAG_PROFILE_DEFINITION;

    // attributes
    /** Identifier to describe a template+id pair that is connected to generate a chached profile. */
    public static final String XML_ATTRIBUTE_NAME_TEMPLATE_ID = "templateId";
    /** Optional identifier to describe a template+id pair that is connected to generate a chached profile. */
    public static final String XML_ATTRIBUTE_NAME_PROFILE_UNIQUE_ID = "profileUniqueId";
    /** Describes the text name of a profile/account. If the value contains @string it will be used as string resource identifier */
    public static final String XML_ATTRIBUTE_NAME_PROFILE_NAME = "profileName";



    @Override
    protected XMLInitialProfileDefinitionsResult createInitialResult() {
        // A new list is created for every parse, so results from separate parse calls share no
        // entries.
        XMLInitialProfileDefinitionsResult result = new XMLInitialProfileDefinitionsResult(new LinkedList<XMLInitialProfileDefinitionsResult.XMLInitialProfileDefinition>());

        return result;
    }

    @Override
    protected void onStartParsing(Map<String, Object> temporaryData) {
        super.onStartParsing(temporaryData);

        // add my path parsing handler
        super.addPathHandler(new EmptyXMLPathHandler<XMLInitialProfileDefinitionsResult>() {
            @Override
            public void fillHandledPaths(List<String> allHandledXMLPaths) {
                // we are only interested in a special kind of paths!
                //  <ProfileDefinitions><ProfileDefinition/></ProfileDefinitions>   -> ProfileDefinitions/ProfileDefinition
                allHandledXMLPaths.add(XML_PATH_PROFILE_DEFINITION);
            }

            // Attributes are held in temporaryData until handleAttributesFinished runs. An unknown
            // attribute aborts the whole parse with a plain RuntimeException that is not
            // translated into XmlSettingsParserException.
            @Override
            public void handleAttribute(String tagName, List<String> tagPath, String pathAsString, String attributeName, String attributeValue, Map<String, Object> temporaryData, XMLInitialProfileDefinitionsResult result) {

                // specific value used to create key string
                if (XML_ATTRIBUTE_NAME_TEMPLATE_ID.equals(attributeName) || XML_ATTRIBUTE_NAME_PROFILE_UNIQUE_ID.equals(attributeName) || XML_ATTRIBUTE_NAME_PROFILE_NAME.equals(attributeName)) {
                    // added as temporary attributes
                    temporaryData.put(attributeName, attributeValue);
                }
                else {
                    throw new RuntimeException(String.format("Unknown attribute found (%s)", attributeName));
                }
            }

            // Runs once per ProfileDefinition after all its attributes have been seen. Entries are
            // appended in document order.
            @Override
            public void handleAttributesFinished(String tagName, List<String> tagPath, String pathAsString, Map<String, Object> temporaryData, XMLInitialProfileDefinitionsResult result) {
                // create definition wrapper and add to list
                XMLInitialProfileDefinitionsResult.XMLInitialProfileDefinition initialProfileDefinition = new XMLInitialProfileDefinitionsResult.XMLInitialProfileDefinition();

                // fill wrapper
                String templateId = (String)temporaryData.get(XML_ATTRIBUTE_NAME_TEMPLATE_ID);
                // templateId is the only required attribute. The other two may be absent and leave
                // their fields unset.
                if (templateId == null) {
                    throw new RuntimeException("No templateId was provided!");
                }
                initialProfileDefinition.templateId = templateId;

                String optionalProfileUniqueId = (String)temporaryData.get(XML_ATTRIBUTE_NAME_PROFILE_UNIQUE_ID);
                if (optionalProfileUniqueId != null) {
                    initialProfileDefinition.profileUniqueId = optionalProfileUniqueId;
                }

                String profileName = (String)temporaryData.get(XML_ATTRIBUTE_NAME_PROFILE_NAME);
                if (profileName != null) {
                    // direct name or translateable string xml resource
                    if (profileName.contains("@string")) {
                        // The whole attribute value is passed as the resource name. contains()
                        // matches "@string" anywhere in the value, not only as a prefix.
                        int profileNameResourceStringIdentifier = ApplicationBase.getContext().getResources().getIdentifier(profileName, "string", ApplicationBase.getApplicationPackageName());
                        // getIdentifier returns 0 when no resource matches.
                        if (profileNameResourceStringIdentifier == 0) {
                            // invalid string resource was passed
                            // might be an error within the template definition
                            throw new RuntimeException(String.format("Invalid xml resource for profile name was passed (%s)", profileName));
                        }

                        // lookup name via resource id
                        profileName = ApplicationBase.getContext().getResources().getString(profileNameResourceStringIdentifier);
                    }

                    // extracted profile name to set
                    initialProfileDefinition.profileName = profileName;
                }

                // Clearing temporaryData below stops one definition's optional values from
                // carrying over to the next.
                result.getInitialProfileDefinitions().add(initialProfileDefinition);

                // consume
                temporaryData.clear();
            }
        });


        // add generic handler (handles all tags that come in when we are not handled yet)
        super.addUnhandledPathHandler(new EmptyXMLPathHandler<XMLInitialProfileDefinitionsResult>() {
            @Override
            public void handleStartTag(String tagName, List<String> tagPath, String pathAsString, Map<String, Object> temporaryData, XMLInitialProfileDefinitionsResult result) {
                // Only the root tag legitimately has no specific handler. Any other unhandled
                // path, such as "ProfileDefinitions/Other" or a ProfileDefinition at another
                // depth, throws here during the handleStartTag phase.
                if (XML_TAG_ROOT_NODE.equals(tagName)) {
                    // root tag is expected; ignore
                }
                else {
                    // any other unhandled tag is an error
                    throw new RuntimeException(String.format("Unknown path specified (%s)", pathAsString));
                }
            }

            @Override
            public void handleAttribute(String tagName, List<String> tagPath, String pathAsString, String attributeName, String attributeValue, Map<String, Object> temporaryData, XMLInitialProfileDefinitionsResult result) {/** empty */}

            @Override
            public void handleAttributesFinished(String tagName, List<String> tagPath, String pathAsString, Map<String, Object> temporaryData, XMLInitialProfileDefinitionsResult result) {/** empty */}

            @Override
            public void handleEndTag(String tagName, List<String> tagPath, String pathAsString, Map<String, Object> temporaryData, XMLInitialProfileDefinitionsResult result) {/** empty */}

            // Text content is ignored for unhandled paths, including the empty strings produced by
            // whitespace between tags.
            @Override
            public void handleValue(String tagName, List<String> tagPath, String pathAsString, String value, Map<String, Object> temporaryData, XMLInitialProfileDefinitionsResult result) {/** empty */}
        });
    }
}
