/*
 * Turns a defaults-and-templates XML document into global default values and template definitions.
 * The parser is built by walking each settings root path depth-first and registering one handler
 * per XML path; onStartParsing adds fixed handlers for the root, GlobalDefaults, Template and
 * include elements, plus one that rejects other unhandled paths. Handlers share state through the
 * temporary data map: a Template or GlobalDefaults start tag sets up the indexed path, index map
 * and current template, and nested setting handlers extend and write into these. Parent files and
 * includes re-enter the static parse methods, whose results are cached per resource id or asset
 * name.
 */
package com.allaza.AGEphone.Settings.XML;

import android.content.Context;
import android.util.SparseIntArray;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValue;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValueCollection;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinition;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinitionCollection;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateSettingDefinition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Instances are built by createSettingsAndTemplatesXMLParser, which registers the setting
 * handlers. The handlers for the document skeleton are added in onStartParsing when a parse
 * begins.
 */
public class DefaultsAndTemplatesXMLParser extends DistributedXMLParser<XMLDefaultsAndTemplatesResult>
{
    private static final String LOG_TAG = "DefaultsAndTemplatesXMLParser";

    public static final String XML_TAG_PROFILE_DEFINITIONS = "ProfileDefinitions";
    public static final String XML_TAG_PROFILE_DEFINITION = "ProfileDefinition";
    public static final String XML_TAG_TEMPLATE = "Template";
    public static final String XML_TAG_GLOBALS = "GlobalDefaults";
    public static final String XML_TAG_INCLUDE = "include";
    public static final String XML_TAG_ROOT_NODE = "DefaultsAndTemplates";

    /**
     * Tag paths are the element names from the document root joined with '/', the form in which
     * handlers register and receive tagPath.
     */
    public static final String XML_PATH_PREFIX = "DefaultsAndTemplates/";
    public static final String XML_PATH_GLOBAL = "DefaultsAndTemplates/GlobalDefaults";
    public static final String XML_PATH_TEMPLATE = "DefaultsAndTemplates/Template";
    public static final String XML_PATH_INCLUDE = "DefaultsAndTemplates/include";

    public static final String XML_ATTRIBUTE_NAME_PARENT_FILE = "parentFile";
    public static final String XML_ATTRIBUTE_NAME_ADDITIONAL_FILE = "additionalFile";
    public static final String XML_ATTRIBUTE_NAME_INCLUDE_GLOBALS = "includeGlobals";
    public static final String XML_ATTRIBUTE_NAME_INCLUDE_TEMPLATES = "includeTemplates";

    public static final String XML_ATTRIBUTE_NAME_TEMPLATE_ID = "id";
    public static final String XML_ATTRIBUTE_NAME_TEMPLATE_TYPE = "type";
    public static final String XML_ATTRIBUTE_NAME_TEMPLATE_ORDER_OF_PRIORITY = "orderOfPriority";
    public static final String XML_ATTRIBUTE_NAME_TEMPLATE_AVAILABLE_COUNTRIES = "availableCountries";
    public static final String XML_ATTRIBUTE_NAME_TEMPLATE_HIGHLIGHTED_COUNTRIES = "highlightedCountries";
    public static final String XML_ATTRIBUTE_NAME_TEMPLATE_NAME_RESOURCE_NAME = "nameResourceName";
    public static final String XML_ATTRIBUTE_NAME_TEMPLATE_ICON_RESOURCE_NAME = "iconResourceName";

    public static final String XML_ATTRIBUTE_NAME_TEMPLATE_CAN_GET_INSTANTIATED_BY_USER = "canGetInstantiatedByUser";
    public static final String XML_ATTRIBUTE_NAME_TEMPLATE_DEFAULT_PROFILE_NAME_RESOURCE_NAME = "defaultProfileNameResourceName";
    public static final String XML_ATTRIBUTE_NAME_PARENT_TEMPLATE_ID = "parentTemplateId";
    public static final String XML_ATTRIBUTE_NAME_ONLY_USE_AS_REFERENCE = "onlyUseAsReference";

    /**
     * Keys into the temporary data map that all handlers share during one parse. Template
     * attribute values are held here until handleAttributesFinished assembles the
     * TemplateDefinition.
     */
    public static final String DATA_IDENTIFIER_TEMPLATE_ORDER_OF_PRIORITY = "templateOrderOfPriority";
    public static final String DATA_IDENTIFIER_TEMPLATE_AVAILABLE_COUNTRIES = "templateAvailableCountries";
    public static final String DATA_IDENTIFIER_TEMPLATE_HIGHLIGHTED_COUNTRIES = "templateHighlightedCountries";
    public static final String DATA_IDENTIFIER_TEMPLATE_TYPE = "templateType";
    public static final String DATA_IDENTIFIER_TEMPLATE_ID = "templateId";
    public static final String DATA_IDENTIFIER_TEMPLATE_NAME_RESOURCE_NAME = "templateNameResourceName";
    public static final String DATA_IDENTIFIER_TEMPLATE_ICON_RESOURCE_NAME = "templateIconResourceName";
    public static final String DATA_IDENTIFIER_TEMPLATE_DEFAULT_PROFILE_NAME_RESOURCE_NAME = "templateDefaultProfileNameResourceId";
    public static final String DATA_IDENTIFIER_TEMPLATE_CAN_GET_INSTANTIATED_BY_USER = "templateCanGetInstantiatedByUser";

    /**
     * Keys for several kinds of shared state: the indexed-path state that a Template or
     * GlobalDefaults start tag creates and its end tag removes, the template currently being
     * filled, the parent-file templates and pending include attributes. The reference-only flag is
     * checked by presence alone.
     */
    public static final String DATA_IDENTIFIER_INDEXED_PATH = "indexedPath";
    public static final String DATA_IDENTIFIER_IS_GLOBAL_SETTING = "isGlobalSetting";
    public static final String DATA_IDENTIFIER_TEMPLATE_DEFINITION = "templateDefinition";
    public static final String DATA_IDENTIFIER_INDEXED_PATH_STACK = "indexedPathStack";
    public static final String DATA_IDENTIFIER_INDEXED_PATH_INDICES = "indexedPathIndices";
    public static final String DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY = "indexedPathIndexArray";
    public static final String DATA_IDENTIFIER_PARENT_FILE_DATA = "parentFileData";
    public static final String DATA_IDENTIFIER_PARENT_TEMPLATE_ID = "parentTemplateId";
    public static final String DATA_IDENTIFIER_FLAG_ONLY_USE_AS_REFERENCE = "onlyUseAsReference";
    public static final String DATA_IDENTIFIER_INCLUDE_FILE = "includeFile";
    public static final String DATA_IDENTIFIER_INCLUDE_GLOBALS = "includeGlobals";
    public static final String DATA_IDENTIFIER_INCLUDE_TEMPLATES = "includeTemplates";

    /**
     * Static caches of finished results, keyed by resource id and by asset file name. They outlive
     * a single parse, so nested parent and include parses reuse results until a call with
     * clearCacheAfterwards empties both maps.
     */
    private static HashMap<Integer, XMLDefaultsAndTemplatesResult> xmlFromResourcesCache = new HashMap<Integer, XMLDefaultsAndTemplatesResult>();
    private static HashMap<String, XMLDefaultsAndTemplatesResult> xmlFromAssetsCache = new HashMap<String, XMLDefaultsAndTemplatesResult>();

    /**
     * Gives each parse, and each collection of parent-file templates, its own empty globals and
     * templates collections.
     */
    protected XMLDefaultsAndTemplatesResult createInitialResult()
    {
        return new XMLDefaultsAndTemplatesResult(new GlobalDefaultValueCollection(), new TemplateDefinitionCollection());
    }

    protected DefaultsAndTemplatesXMLParser()
    {
    }

    /**
     * Registers the handlers for the document skeleton before parsing begins. The setting handlers
     * registered earlier by createSettingsAndTemplatesXMLParser rely on the state these handlers
     * put into the temporary data map.
     */
    @Override
    protected void onStartParsing(final Map<String, Object> temporaryParsingData)
    {
        super.onStartParsing(temporaryParsingData);

        // Root element handler: the parentFile attribute is the only attribute it acts on, and the
        // parent data it stores is dropped when the root closes.
        super.addPathHandler(new DefaultsAndTemplatesXMLPathHandler()
        {
            @Override
            public void fillHandledPaths(List<String> paths)
            {
                paths.add(XML_TAG_ROOT_NODE);
            }

            @Override
            public void handleAttribute(final String tag, final List<String> tagStack, final String tagPath, final String attributeName, final String attributeValue, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                // A parentFile attribute on the root names an xml resource. getIdentifier returns
                // 0 when no such resource exists, and that case raises an exception instead of a
                // parse of resource 0.
                if (attributeName.equals(XML_ATTRIBUTE_NAME_PARENT_FILE))
                {
                    final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
                    final Context context = ApplicationBase.getContext();

                    final int resourcesIdentifier = context.getResources().getIdentifier(attributeValue, "xml", context.getPackageName());

                    if (resourcesIdentifier == 0)
                    {
                        throw new RuntimeException(String.format("Invalid xml resource name was passed (%s)", attributeValue));
                    }

                    // The parent is parsed through the static entry with clearCacheAfterwards
                    // false, so it may come from the cache or be added to it. Its templates are
                    // collected into a fresh result. Reference-only templates declared in this
                    // file are later added to this same map entry by handleAttributesFinished, so
                    // they never land in the cached parent result.
                    final XMLDefaultsAndTemplatesResult parentFileData = parseDefaultsAndTemplatesFromResources(context, settingsAccessor, resourcesIdentifier, false);
                    final XMLDefaultsAndTemplatesResult parentFileDataCopy = createInitialResult();
                    for (TemplateDefinition parentTemplate : parentFileData.getTemplateDefinitions())
                    {
                        parentFileDataCopy.getTemplateDefinitions().addTemplateDefinition(parentTemplate);
                    }
                    temporaryData.put(DATA_IDENTIFIER_PARENT_FILE_DATA, parentFileDataCopy);

                    // Parent globals are written into this result while the root's attributes are
                    // handled, before any child element. The file's own GlobalDefaults and
                    // includes can then replace values at the same paths. Parent templates are not
                    // copied into the result; they can only be reached through parentTemplateId.
                    for (GlobalDefaultValue globalDefaultValue : parentFileData.getGlobalDefaultValues())
                    {
                        result.getGlobalDefaultValues().addOrReplaceGlobalDefaultValue(globalDefaultValue.getPath(), globalDefaultValue.getDefaultValue());
                    }
                }
            }

            @Override
            public void handleEndTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                // Parent-file data lives for the whole document, because Template end tags leave
                // it in place.
                temporaryData.remove(DATA_IDENTIFIER_PARENT_FILE_DATA);
            }
        });

        // GlobalDefaults section handler: it creates and removes the indexed-path state for every
        // global setting element nested inside.
        super.addPathHandler(new DefaultsAndTemplatesXMLPathHandler()
        {
            @Override
            public void fillHandledPaths(List<String> paths)
            {
                paths.add(XML_PATH_GLOBAL);
            }

            @Override
            public void handleStartTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                // Fresh indexed-path state for the section: the path string, its segment stack,
                // the list indices keyed by stack depth, and a reusable index buffer that
                // addDefinitionToResult grows on demand. The first segment is GlobalSettings, the
                // root path name that createSettingsAndTemplatesXMLParser maps to this element.
                temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH, "");
                temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH_STACK, new Stack<String>());
                temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH_INDICES, new SparseIntArray());
                temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY, new int[1]);

                super.appendToIndexedPath("GlobalSettings", temporaryData);
            }

            @Override
            public void handleEndTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                // Dropping the state ends the section; the next GlobalDefaults or Template start
                // tag recreates it from scratch.
                temporaryData.remove(DATA_IDENTIFIER_INDEXED_PATH);
                temporaryData.remove(DATA_IDENTIFIER_INDEXED_PATH_STACK);
                temporaryData.remove(DATA_IDENTIFIER_INDEXED_PATH_INDICES);
                temporaryData.remove(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY);
            }
        });

        // Template section handler: it collects the template attributes, builds the
        // TemplateDefinition, and makes it the target for nested setting elements.
        super.addPathHandler(new DefaultsAndTemplatesXMLPathHandler()
        {
            @Override
            public void fillHandledPaths(List<String> paths)
            {
                paths.add(XML_PATH_TEMPLATE);
            }

            @Override
            public void handleStartTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                // Same state setup as for GlobalDefaults, rooted at Profile, the root path name
                // that is mapped to Template elements.
                temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH, "");
                temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH_STACK, new Stack<String>());
                temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH_INDICES, new SparseIntArray());
                temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY, new int[1]);

                super.appendToIndexedPath("Profile", temporaryData);
            }

            @Override
            public void handleAttribute(final String tag, final List<String> tagStack, final String tagPath, final String attributeName, final String attributeValue, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                // Attribute values are only stored in the temporary data here. Required-value
                // checks and parent fallback run in handleAttributesFinished, once all attributes
                // are known.
                switch (attributeName)
                {
                    case XML_ATTRIBUTE_NAME_TEMPLATE_TYPE:
                        temporaryData.put(DATA_IDENTIFIER_TEMPLATE_TYPE, attributeValue);
                        break;

                    case XML_ATTRIBUTE_NAME_TEMPLATE_ID:
                        temporaryData.put(DATA_IDENTIFIER_TEMPLATE_ID, attributeValue);
                        break;

                    case XML_ATTRIBUTE_NAME_PARENT_TEMPLATE_ID:
                        temporaryData.put(DATA_IDENTIFIER_PARENT_TEMPLATE_ID, attributeValue);
                        break;

                    case XML_ATTRIBUTE_NAME_ONLY_USE_AS_REFERENCE:
                        // Accepts true or false in any letter case. Only true sets the flag, false
                        // leaves it absent, and any other value throws. The presence of the flag,
                        // not its stored string, marks the template as reference-only.
                        if (attributeValue.toLowerCase().equals(Boolean.TRUE.toString().toLowerCase()))
                        {
                            temporaryData.put(DATA_IDENTIFIER_FLAG_ONLY_USE_AS_REFERENCE, Boolean.TRUE.toString());
                        }
                        else if (!attributeValue.toLowerCase().equals(Boolean.FALSE.toString().toLowerCase()))
                        {
                            throw new RuntimeException("attribute \"onlyUseAsReference\" has to have a value of \"true\" or \"false\"");
                        }

                        Boolean.parseBoolean(attributeValue);
                        break;

                    case XML_ATTRIBUTE_NAME_TEMPLATE_ORDER_OF_PRIORITY:
                        try
                        {
                            // Float.valueOf accepts forms such as 10, 2.5 or 1e2. A value like abc
                            // raises NumberFormatException, which is rethrown with the tag path
                            // for context.
                            final float orderOfPriority = Float.valueOf(attributeValue);
                            temporaryData.put(DATA_IDENTIFIER_TEMPLATE_ORDER_OF_PRIORITY, orderOfPriority);
                        }
                        catch (NumberFormatException ex)
                        {
                            throw new RuntimeException(String.format("Invalid float value passed as template orderOfpriority (%s)", tagPath), ex);
                        }
                        break;

                    case XML_ATTRIBUTE_NAME_TEMPLATE_AVAILABLE_COUNTRIES:
                        temporaryData.put(DATA_IDENTIFIER_TEMPLATE_AVAILABLE_COUNTRIES, attributeValue);
                        break;

                    case XML_ATTRIBUTE_NAME_TEMPLATE_HIGHLIGHTED_COUNTRIES:
                        temporaryData.put(DATA_IDENTIFIER_TEMPLATE_HIGHLIGHTED_COUNTRIES, attributeValue);
                        break;

                    case XML_ATTRIBUTE_NAME_TEMPLATE_ICON_RESOURCE_NAME:
                        temporaryData.put(DATA_IDENTIFIER_TEMPLATE_ICON_RESOURCE_NAME, attributeValue);
                        break;

                    case XML_ATTRIBUTE_NAME_TEMPLATE_NAME_RESOURCE_NAME:
                        temporaryData.put(DATA_IDENTIFIER_TEMPLATE_NAME_RESOURCE_NAME, attributeValue);
                        break;

                    case XML_ATTRIBUTE_NAME_TEMPLATE_DEFAULT_PROFILE_NAME_RESOURCE_NAME:
                        temporaryData.put(DATA_IDENTIFIER_TEMPLATE_DEFAULT_PROFILE_NAME_RESOURCE_NAME, attributeValue);
                        break;

                    case XML_ATTRIBUTE_NAME_TEMPLATE_CAN_GET_INSTANTIATED_BY_USER:
                        // Boolean.valueOf yields true only for true in any letter case. Any other
                        // text, including yes or 1, becomes false without an error.
                        temporaryData.put(DATA_IDENTIFIER_TEMPLATE_CAN_GET_INSTANTIATED_BY_USER, Boolean.valueOf(attributeValue));
                        break;
                }
            }

            // Resource names given as @ followed by digits are numeric resource ids and are
            // replaced with the full name from getResourceName. Any other string, for example
            // icon_phone, is returned unchanged. Null stays null so that the parent fallback can
            // still apply. An id with no matching resource makes getResourceName throw
            // Resources.NotFoundException.
            private String correctResourceName(final String resourceName)
            {
                if (resourceName == null)
                {
                    return null;
                }

                String correctedName = resourceName;

                final String pattern = "^@\\d+$";

                if (resourceName.matches(pattern))
                {
                    // substring(1) drops the @, so @123 parses to 123. The pattern admits digits
                    // only, but a value beyond the int range still makes parseInt throw.
                    final int resourcesIdentifier = Integer.parseInt(resourceName.substring(1));
                    correctedName = ApplicationBase.getContext().getResources().getResourceName(resourcesIdentifier);
                }

                return correctedName;
            }

            @Override
            public void handleAttributesFinished(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                // Parent templates are looked up in the parent-file data. It holds the templates
                // of the parentFile plus reference-only templates declared earlier in this
                // document, so a template declared later cannot serve as a parent.
                final String parentTemplateId = (String) temporaryData.get(DATA_IDENTIFIER_PARENT_TEMPLATE_ID);
                TemplateDefinition parentTemplateDefinition = null;

                if (parentTemplateId != null)
                {
                    final XMLDefaultsAndTemplatesResult parentFileData = (XMLDefaultsAndTemplatesResult) temporaryData.get(DATA_IDENTIFIER_PARENT_FILE_DATA);
                    if (parentFileData == null)
                    {
                        throw new RuntimeException(String.format("template uses parent template but file does not specify parent file (%s)", tagPath));
                    }

                    parentTemplateDefinition = parentFileData.getTemplateDefinitions().get(parentTemplateId);
                    if (parentTemplateDefinition == null)
                    {
                        throw new RuntimeException(String.format("template uses parent template but parent template was not found in the parent file (%s)", parentTemplateId));
                    }
                }

                final boolean isOnlyUseTemplateAsReference = temporaryData.containsKey(DATA_IDENTIFIER_FLAG_ONLY_USE_AS_REFERENCE);

                String templateId = (String) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_ID);
                String templateType = (String) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_TYPE);
                Float templateOrderOfPriority = (Float) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_ORDER_OF_PRIORITY);
                String templateHighlightedCountries = (String) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_HIGHLIGHTED_COUNTRIES);
                String templateAvailableCountries = (String) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_AVAILABLE_COUNTRIES);
                // Resource names are normalized before the parent fallback, so inherited values
                // are taken exactly as the parent already stored them.
                String templateIconResourceName = correctResourceName((String) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_ICON_RESOURCE_NAME));
                String templateNameResourceName = correctResourceName((String) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_NAME_RESOURCE_NAME));
                String templateDefaultProfileNameResourceName = correctResourceName((String) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_DEFAULT_PROFILE_NAME_RESOURCE_NAME));
                Boolean canGetInstantiatedByUser = (Boolean) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_CAN_GET_INSTANTIATED_BY_USER);

                // Each attribute the template leaves out is taken from the parent, and explicitly
                // given values win. Example: a child that gives only id and orderOfPriority 5
                // inherits type, countries, resource names and canGetInstantiatedByUser from the
                // parent, while keeping its own priority 5.
                if (parentTemplateDefinition != null)
                {
                    if (templateId == null)
                    {
                        templateId = parentTemplateDefinition.getTemplateId();
                    }

                    if (templateType == null)
                    {
                        templateType = parentTemplateDefinition.getTemplateType();
                    }

                    if (templateOrderOfPriority == null)
                    {
                        templateOrderOfPriority = parentTemplateDefinition.getOrderOfPriority();
                    }

                    if (templateAvailableCountries == null)
                    {
                        templateAvailableCountries = parentTemplateDefinition.getAvailableCountries();
                    }

                    if (templateHighlightedCountries == null)
                    {
                        templateHighlightedCountries = parentTemplateDefinition.getHighlightedCountries();
                    }

                    if (templateIconResourceName == null)
                    {
                        templateIconResourceName = parentTemplateDefinition.getTemplateIconResourceName();
                    }

                    if (templateNameResourceName == null)
                    {
                        templateNameResourceName = parentTemplateDefinition.getTemplateNameResourceName();
                    }

                    if (templateDefaultProfileNameResourceName == null)
                    {
                        templateDefaultProfileNameResourceName = parentTemplateDefinition.getDefaultProfileNameResourceName();
                    }

                    if (canGetInstantiatedByUser == null)
                    {
                        canGetInstantiatedByUser = parentTemplateDefinition.canGetInstantiatedByUser();
                    }
                }

                // An id is required even for reference-only templates, because they are stored and
                // looked up by id.
                if (templateId == null)
                {
                    throw new RuntimeException(String.format("template did not specify a template id (%s)", tagPath));
                }

                // Reference-only templates may stay incomplete, because they only supply values to
                // templates that name them as parent. Every other template must end up with all
                // eight remaining values, either its own or inherited.
                if (!isOnlyUseTemplateAsReference)
                {
                    if (templateType == null)
                    {
                        throw new RuntimeException(String.format("template did not specify a template type (%s)", tagPath));
                    }

                    if (templateOrderOfPriority == null)
                    {
                        throw new RuntimeException(String.format("template did not specify orderOfPriority (%s)", tagPath));
                    }

                    if (templateAvailableCountries == null)
                    {
                        throw new RuntimeException(String.format("template did not specify template availableCountries (%s)", tagPath));
                    }

                    if (templateHighlightedCountries == null)
                    {
                        throw new RuntimeException(String.format("template did not specify if highlightedCountries (%s)", tagPath));
                    }

                    if (templateIconResourceName == null)
                    {
                        throw new RuntimeException(String.format("template did not specify templateIconResourceName (%s)", tagPath));
                    }

                    if (templateNameResourceName == null)
                    {
                        throw new RuntimeException(String.format("template did not specify templateNameResourceName (%s)", tagPath));
                    }

                    if (templateDefaultProfileNameResourceName == null)
                    {
                        throw new RuntimeException(String.format("template did not specify defaultProfileNameResourceName (%s)", tagPath));
                    }

                    if (canGetInstantiatedByUser == null)
                    {
                        throw new RuntimeException(String.format("template did not specify if canGetInstantiatedByUser (%s)", tagPath));
                    }
                }

                final TemplateDefinition templateDefinition = new TemplateDefinition(templateType,
                        templateId,
                        templateOrderOfPriority,
                        templateAvailableCountries,
                        templateHighlightedCountries,
                        templateIconResourceName,
                        templateNameResourceName,
                        templateDefaultProfileNameResourceName,
                        canGetInstantiatedByUser,
                        isOnlyUseTemplateAsReference);

                // Inherited settings are copied as new TemplateSettingDefinition objects before
                // any child setting element is parsed. The template's own settings, added later
                // through addOrReplaceSettingDefinition, therefore override them path by path.
                if (parentTemplateDefinition != null)
                {
                    for (TemplateSettingDefinition parentTemplateSettingDefinition : parentTemplateDefinition)
                    {
                        templateDefinition.addOrReplaceSettingDefinition(new TemplateSettingDefinition(parentTemplateSettingDefinition.getPath(), parentTemplateSettingDefinition.getDefaultValue()));
                    }
                }

                // Reference-only templates go into the parent-file data instead of the result;
                // that entry is created when the document has no parentFile. Later templates in
                // this document can inherit from them, while they stay out of the returned
                // template list.
                if (isOnlyUseTemplateAsReference)
                {
                    XMLDefaultsAndTemplatesResult parentFileData = (XMLDefaultsAndTemplatesResult) temporaryData.get(DATA_IDENTIFIER_PARENT_FILE_DATA);

                    if (parentFileData == null)
                    {
                        parentFileData = createInitialResult();
                        temporaryData.put(DATA_IDENTIFIER_PARENT_FILE_DATA, parentFileData);
                    }

                    parentFileData.getTemplateDefinitions().addTemplateDefinition(templateDefinition);
                }
                else
                {
                    result.getTemplateDefinitions().addTemplateDefinition(templateDefinition);
                }

                // Nested setting handlers read this entry to find the template to fill;
                // addDefinitionToResult throws when it is absent.
                temporaryData.put(DATA_IDENTIFIER_TEMPLATE_DEFINITION, templateDefinition);
            }

            @Override
            public void handleEndTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                // Clearing every template key keeps the attributes of one Template from leaking
                // into the next one. Otherwise the next template would inherit an id, a parent or
                // the reference-only flag it never declared.
                temporaryData.remove(DATA_IDENTIFIER_TEMPLATE_TYPE);
                temporaryData.remove(DATA_IDENTIFIER_TEMPLATE_ID);
                temporaryData.remove(DATA_IDENTIFIER_PARENT_TEMPLATE_ID);
                temporaryData.remove(DATA_IDENTIFIER_FLAG_ONLY_USE_AS_REFERENCE);
                temporaryData.remove(DATA_IDENTIFIER_TEMPLATE_ORDER_OF_PRIORITY);
                temporaryData.remove(DATA_IDENTIFIER_TEMPLATE_AVAILABLE_COUNTRIES);
                temporaryData.remove(DATA_IDENTIFIER_TEMPLATE_HIGHLIGHTED_COUNTRIES);
                temporaryData.remove(DATA_IDENTIFIER_TEMPLATE_ICON_RESOURCE_NAME);
                temporaryData.remove(DATA_IDENTIFIER_TEMPLATE_NAME_RESOURCE_NAME);
                temporaryData.remove(DATA_IDENTIFIER_TEMPLATE_DEFAULT_PROFILE_NAME_RESOURCE_NAME);
                temporaryData.remove(DATA_IDENTIFIER_TEMPLATE_CAN_GET_INSTANTIATED_BY_USER);
                temporaryData.remove(DATA_IDENTIFIER_TEMPLATE_DEFINITION);
                temporaryData.remove(DATA_IDENTIFIER_INDEXED_PATH);
                temporaryData.remove(DATA_IDENTIFIER_INDEXED_PATH_STACK);
                temporaryData.remove(DATA_IDENTIFIER_INDEXED_PATH_INDICES);
                temporaryData.remove(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY);
            }
        });

        // include element handler: it merges another xml resource's globals and templates into
        // this result.
        super.addPathHandler(new DefaultsAndTemplatesXMLPathHandler()
        {
            @Override
            public void fillHandledPaths(List<String> paths)
            {
                paths.add(XML_PATH_INCLUDE);
            }

            @Override
            public void handleAttribute(final String tag, final List<String> tagStack, final String tagPath, final String attributeName, final String attributeValue, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                switch (attributeName)
                {
                    case XML_ATTRIBUTE_NAME_ADDITIONAL_FILE:
                        temporaryData.put(DATA_IDENTIFIER_INCLUDE_FILE, attributeValue);
                        break;

                    case XML_ATTRIBUTE_NAME_INCLUDE_GLOBALS:
                        // Boolean.parseBoolean treats anything other than true, in any letter
                        // case, as false.
                        temporaryData.put(DATA_IDENTIFIER_INCLUDE_GLOBALS, Boolean.parseBoolean(attributeValue));
                        break;

                    case XML_ATTRIBUTE_NAME_INCLUDE_TEMPLATES:
                        temporaryData.put(DATA_IDENTIFIER_INCLUDE_TEMPLATES, Boolean.parseBoolean(attributeValue));
                        break;
                }
            }

            @Override
            public void handleAttributesFinished(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                final String includeFile = (String) temporaryData.get(DATA_IDENTIFIER_INCLUDE_FILE);
                Boolean includeGlobals = (Boolean) temporaryData.get(DATA_IDENTIFIER_INCLUDE_GLOBALS);
                Boolean includeTemplates = (Boolean) temporaryData.get(DATA_IDENTIFIER_INCLUDE_TEMPLATES);

                // additionalFile is mandatory. includeGlobals defaults to false and
                // includeTemplates to true, so a bare include that names only a file pulls in
                // templates but not globals.
                if (includeFile == null)
                {
                    throw new RuntimeException("Include tag does not specify the file to include!");
                }

                if (includeGlobals == null)
                {
                    includeGlobals = false;
                }

                if (includeTemplates == null)
                {
                    includeTemplates = true;
                }

                // The pending include attributes are cleared before the nested parse, so a
                // following include element starts without stale values.
                temporaryData.remove(DATA_IDENTIFIER_INCLUDE_FILE);
                temporaryData.remove(DATA_IDENTIFIER_INCLUDE_GLOBALS);
                temporaryData.remove(DATA_IDENTIFIER_INCLUDE_TEMPLATES);

                final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
                final Context context = ApplicationBase.getContext();

                final int resourcesIdentifier = context.getResources().getIdentifier(includeFile, "xml", context.getPackageName());

                if (resourcesIdentifier == 0)
                {
                    throw new RuntimeException(String.format("Invalid xml resource name was passed (%s)", includeFile));
                }

                // The included file is parsed through the cache like a parent file. Its globals
                // replace existing values at the same paths. Its templates are added to the result
                // as they are, without going through parent-template merging.
                final XMLDefaultsAndTemplatesResult includeFileData = parseDefaultsAndTemplatesFromResources(context, settingsAccessor, resourcesIdentifier, false);

                if (includeGlobals)
                {
                    for (GlobalDefaultValue globalDefaultValue : includeFileData.getGlobalDefaultValues())
                    {
                        result.getGlobalDefaultValues().addOrReplaceGlobalDefaultValue(globalDefaultValue.getPath(), globalDefaultValue.getDefaultValue());
                    }
                }

                if (includeTemplates)
                {
                    for (TemplateDefinition templateDefinition : includeFileData.getTemplateDefinitions())
                    {
                        result.getTemplateDefinitions().addTemplateDefinition(templateDefinition);
                    }
                }
            }
        });

        // Catch-all for tag paths that reach this handler. Only the root element and
        // root/ProfileDefinitions are tolerated. Any start tag, value, attribute or end tag at
        // another path aborts parsing with the path in the message, so unknown setting elements
        // are not silently ignored.
        super.addUnhandledPathHandler(new XMLPathHandler<XMLDefaultsAndTemplatesResult>()
        {
            private Set<String> safePaths = new HashSet<>();

            @Override
            public void handleStartDocument(final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                // The tolerated set is rebuilt at each document start and emptied at its end, so
                // the handler carries no state from one parse into the next.
                safePaths.clear();

                safePaths.add(XML_TAG_ROOT_NODE);
                safePaths.add(XML_TAG_ROOT_NODE + "/" + XML_TAG_PROFILE_DEFINITIONS);
            }

            @Override
            public void handleStartTagStarted(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
            }

            @Override
            public void handleStartTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                if (shouldTagGotHandled(tag, tagPath))
                {
                    throw new RuntimeException(String.format("start tag was not handled (%s)", tagPath));
                }
            }

            @Override
            public void handleValue(final String tag, final List<String> tagStack, final String tagPath, final String value, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                if (shouldTagGotHandled(tag, tagPath))
                {
                    throw new RuntimeException(String.format("value was not handled (%s)", tagPath));
                }
            }

            @Override
            public void handleAttribute(final String tag, final List<String> tagStack, final String tagPath, final String attributeName, final String attributeValue, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                if (shouldTagGotHandled(tag, tagPath))
                {
                    throw new RuntimeException(String.format("attribute was not handled (%s)", tagPath));
                }
            }

            @Override
            public void handleAttributesFinished(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
            }

            @Override
            public void handleEndTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                if (shouldTagGotHandled(tag, tagPath))
                {
                    throw new RuntimeException(String.format("end tag was not handled (%s)", tagPath));
                }
            }

            @Override
            public void handleEndTagFinished(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
            }

            @Override
            public void handleEndDocument(final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
            {
                safePaths.clear();
            }

            @Override
            public void fillHandledPaths(List<String> paths)
            {
            }

            private boolean shouldTagGotHandled(final String tag, final String tagPath)
            {
                // Returns true, meaning the event is an error, for any path other than the two
                // tolerated ones; the tag name is not consulted.
                return !safePaths.contains(tagPath);
            }
        });
    }

    /**
     * Base handler with no-op hooks, so subclasses override only the events they need. It also has
     * helpers that maintain the indexed path in the temporary data map. The helpers cast map
     * entries created by the Template or GlobalDefaults start handler and fail when used outside
     * such a section.
     */
    public static class DefaultsAndTemplatesXMLPathHandler implements XMLPathHandler<XMLDefaultsAndTemplatesResult>
    {
        /**
         * Appends a list index as a path segment and records it in the index map under the stack
         * depth after the push. Example: with Profile/A on the stack (depth 2), appending 3 gives
         * Profile/A/3 and maps depth 3 to index 3; removeLastIndexedPathTag later deletes that
         * key.
         */
        protected void appendToIndexedPath(int tagIndex, final Map<String, Object> temporaryData)
        {
            appendToIndexedPath(String.valueOf(tagIndex), temporaryData);

            Stack<String> indexedPathStack = (Stack<String>) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH_STACK);
            SparseIntArray indexedPathIndices = (SparseIntArray) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH_INDICES);

            indexedPathIndices.put(indexedPathStack.size(), tagIndex);
        }

        /**
         * The first segment is stored without a separator, so paths read Profile/A and not
         * /Profile/A. String segments never touch the index map.
         */
        protected void appendToIndexedPath(String tag, final Map<String, Object> temporaryData)
        {
            String newIndexedPath;
            Stack<String> indexedPathStack = (Stack<String>) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH_STACK);
            String indexedPath = (String) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH);

            if (indexedPathStack.isEmpty())
            {
                newIndexedPath = tag;
            }
            else
            {
                newIndexedPath = indexedPath + "/" + tag;
            }

            indexedPathStack.add(tag);
            temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH, newIndexedPath);
        }

        /**
         * Pops the last segment and trims it, with its separator, from the end of the path string;
         * popping the only segment yields the empty string. Example: Profile/A/3 loses /3 and
         * becomes Profile/A. The stack size is read before the pop and matches the key the int
         * overload used, so an index recorded at that depth is dropped too. Popping an empty stack
         * throws EmptyStackException.
         */
        protected void removeLastIndexedPathTag(final Map<String, Object> temporaryData)
        {
            String newIndexedPath;
            Stack<String> indexedPathStack = (Stack<String>) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH_STACK);
            SparseIntArray indexedPathIndices = (SparseIntArray) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH_INDICES);
            String indexedPath = (String) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH);
            int stackSize = indexedPathStack.size();

            String lastTag = indexedPathStack.pop();

            if (indexedPathStack.isEmpty())
            {
                newIndexedPath = "";
            }
            else
            {
                String tagWithSeparator = "/" + lastTag;
                newIndexedPath = indexedPath.substring(0, indexedPath.length() - tagWithSeparator.length());
            }

            // get with the default -1 reports whether an index was recorded at this depth; string
            // segments have none.
            int deleteCheck = indexedPathIndices.get(stackSize, -1);
            if (deleteCheck != -1)
            {
                indexedPathIndices.delete(stackSize);
            }

            temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH, newIndexedPath);
        }

        /**
         * Returns the slash-joined segments currently on the stack, or null outside a Template or
         * GlobalDefaults section, where the key has been removed.
         */
        protected String getIndexedPath(final Map<String, Object> temporaryData)
        {
            return (String) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH);
        }

        @Override
        public void handleStartDocument(final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
        }

        @Override
        public void fillHandledPaths(List<String> paths)
        {
        }

        @Override
        public void handleStartTagStarted(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
        }

        @Override
        public void handleStartTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
        }

        @Override
        public void handleValue(final String tag, final List<String> tagStack, final String tagPath, final String value, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
        }

        @Override
        public void handleAttribute(final String tag, final List<String> tagStack, final String tagPath, final String attributeName, final String attributeValue, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
        }

        @Override
        public void handleAttributesFinished(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
        }

        @Override
        public void handleEndTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
        }

        @Override
        public void handleEndTagFinished(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
        }

        @Override
        public void handleEndDocument(final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
        }
    }

    /**
     * Carries the XML path a handler registers for, and whether its values go to the global
     * defaults or to the current template.
     */
    public static class BasicDefaultsAndTemplatesXMLPathHandler extends DefaultsAndTemplatesXMLPathHandler
    {
        protected boolean isGlobalSetting;
        protected String xmlPathString;

        public BasicDefaultsAndTemplatesXMLPathHandler(String xmlPathString, boolean isGlobalSetting)
        {
            this.isGlobalSetting = isGlobalSetting;
            this.xmlPathString = xmlPathString;
        }
    }

    /**
     * Handles structural elements that carry no value, such as nodes without an element definition
     * and list containers. It pushes the tag onto the indexed path when the element opens and pops
     * it after the element closes, so descendants see the right depth.
     */
    public static class EmptyNodeDefaultsAndTemplatesXMLPathHandler extends BasicDefaultsAndTemplatesXMLPathHandler
    {
        public EmptyNodeDefaultsAndTemplatesXMLPathHandler(String xmlPathString, boolean isGlobalSetting)
        {
            super(xmlPathString, isGlobalSetting);
        }

        @Override
        public void fillHandledPaths(List<String> paths)
        {
            super.fillHandledPaths(paths);
            paths.add(xmlPathString);
        }

        @Override
        public void handleStartTagStarted(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.appendToIndexedPath(tag, temporaryData);
        }

        @Override
        public void handleEndTagFinished(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.removeLastIndexedPathTag(temporaryData);
        }
    }

    /**
     * Adds the writing of setting values into the result. The element definition supplies the
     * BasicPath that the indices are applied to.
     */
    public static class SettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler extends BasicDefaultsAndTemplatesXMLPathHandler
    {
        protected SettingsElementDefinition settingsElementDefinition;

        public SettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler(String xmlPathString, SettingsElementDefinition elementDefinition, boolean isGlobalSetting)
        {
            super(xmlPathString, isGlobalSetting);
            settingsElementDefinition = elementDefinition;
        }

        /**
         * Converts the current list indices into an IndexedPath and stores the value either as a
         * global default or in the current template. The indices come from the SparseIntArray,
         * whose keys iterate in ascending order, so the outermost list index comes first. Example:
         * indices {3:1, 5:0} fill the buffer with [1, 0] and pass a count of 2 to
         * createIndexedPath.
         */
        protected void addDefinitionToResult(final BasicPath settingPath, final String settingValue, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            int[] indexArray = (int[]) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY);
            SparseIntArray indexedPathIndices = (SparseIntArray) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH_INDICES);

            final int indexValuesCount = indexedPathIndices.size();

            // The buffer is reused across calls and grown only when more indices are active.
            // Because it may be longer than needed, the count is passed alongside it.
            if (indexArray.length < indexValuesCount)
            {
                indexArray = new int[indexValuesCount];
                temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY, indexArray);
            }

            for (int i = 0; i < indexValuesCount; i++)
            {
                indexArray[i] = indexedPathIndices.get(indexedPathIndices.keyAt(i));
            }

            IndexedPath indexedPath;
            try
            {
                // A path that does not accept these indices is reported as a critical error and
                // the value is dropped; parsing continues.
                indexedPath = settingPath.createIndexedPath(indexValuesCount, indexArray);
            }
            catch (SettingPathInconsistencyException e)
            {
                ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
                return;
            }

            // Global values replace any earlier value at the same indexed path, for example one
            // inherited from a parent file or an include.
            if (isGlobalSetting)
            {
                result.getGlobalDefaultValues().addOrReplaceGlobalDefaultValue(new GlobalDefaultValue(indexedPath, settingValue));
            }
            else
            {
                // Template values need the template created in handleAttributesFinished, and a
                // value that arrives without one aborts the parse.
                final TemplateDefinition templateDefinition = (TemplateDefinition) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_DEFINITION);

                if (templateDefinition == null)
                {
                    throw new RuntimeException();
                }

                templateDefinition.addOrReplaceSettingDefinition(new TemplateSettingDefinition(indexedPath, settingValue));
            }
        }

        /**
         * Stores a list count after trimming entries left over from an earlier, larger count at
         * the same indexed path, such as one inherited from a parent template, parent file or
         * include. Example: old count 5 and new count 2 remove entries 2, 3 and 4; old count 2 and
         * new count 5 remove nothing. The new count is stored in every case, even when the old
         * value cannot be parsed.
         */
        protected void addDefinitionForListCountToResult(final BasicPath listCountPath, final int listCountValue, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            int[] indexArray = (int[]) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY);
            SparseIntArray indexedPathIndices = (SparseIntArray) temporaryData.get(DATA_IDENTIFIER_INDEXED_PATH_INDICES);

            final int indexValuesCount = indexedPathIndices.size();

            if (indexArray.length < indexValuesCount)
            {
                indexArray = new int[indexValuesCount];
                temporaryData.put(DATA_IDENTIFIER_INDEXED_PATH_INDEX_ARRAY, indexArray);
            }

            for (int i = 0; i < indexValuesCount; i++)
            {
                indexArray[i] = indexedPathIndices.get(indexedPathIndices.keyAt(i));
            }

            IndexedPath indexedListCountPath;
            try
            {
                indexedListCountPath = listCountPath.createIndexedPath(indexValuesCount, indexArray);
            }
            catch (SettingPathInconsistencyException e)
            {
                ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
                return;
            }

            String oldListCountValueStr = null;
            TemplateDefinition templateDefinition = null;
            if (isGlobalSetting)
            {
                // The previous count is read from the same place the new value will be written:
                // the global defaults for global settings, otherwise the current template.
                GlobalDefaultValue oldGlobalValue = result.getGlobalDefaultValues().getEntry(indexedListCountPath);
                if (oldGlobalValue != null)
                {
                    oldListCountValueStr = oldGlobalValue.getDefaultValue();
                }
            }
            else
            {
                templateDefinition = (TemplateDefinition) temporaryData.get(DATA_IDENTIFIER_TEMPLATE_DEFINITION);

                if (templateDefinition == null)
                {
                    throw new RuntimeException();
                }

                if (templateDefinition.containsEntry(indexedListCountPath))
                {
                    oldListCountValueStr = templateDefinition.getSettingDefinition(indexedListCountPath).getDefaultValue();
                }
            }

            if (oldListCountValueStr != null)
            {
                try
                {
                    int oldListCountValue = Integer.parseInt(oldListCountValueStr);
                    final BasicPath listEntryPathOrNull = listCountPath.getListEntryPathOrNull();

                    if (listEntryPathOrNull == null)
                    {
                        // Without a list entry path there is nothing to trim, so only an error is
                        // reported, and the new count is still stored below.
                        ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "List count path definition lacks a reference to list entries (%s)", indexedListCountPath);
                    }
                    else if (oldListCountValue > listCountValue)
                    {
                        // Let's delete the unnecessary list entries

                        final int newIndexArraySize = indexValuesCount + 1;
                        // The entry path needs one more index than the count path: the enclosing
                        // indices copied from the buffer, then the entry's own position in the
                        // last slot. Example: enclosing indices [1] and entry 3 give [1, 3].
                        final int[] listIndexArray = new int[newIndexArraySize];

                        for (int i = 0; i < indexValuesCount; ++i)
                        {
                            listIndexArray[i] = indexArray[i];
                        }

                        final int listIndicesMaxIndex = newIndexArraySize - 1;
                        // Walks the positions from the new count up to, but excluding, the old
                        // count and removes each entry; an entry that is already missing only
                        // raises a warning.
                        for (int i = listCountValue; i < oldListCountValue; ++i)
                        {
                            listIndexArray[listIndicesMaxIndex] = i;
                            IndexedPath listEntryPath = listEntryPathOrNull.createIndexedPath(listIndexArray);

                            if (isGlobalSetting)
                            {
                                GlobalDefaultValue removedGlobalDefaultValue = result.getGlobalDefaultValues().removeGlobalDefaultValue(listEntryPath);

                                if (removedGlobalDefaultValue == null)
                                {
                                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "List entry was missing (%s)", listEntryPath);
                                }
                            }
                            else
                            {
                                TemplateSettingDefinition removedTemplateSettingDefinition = templateDefinition.removeSettingDefinition(listEntryPath);

                                if (removedTemplateSettingDefinition == null)
                                {
                                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "List entry was missing (%s)", listEntryPath);
                                }
                            }
                        }
                    }
                }
                catch (SettingPathInconsistencyException e)
                {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
                }
                catch (NumberFormatException e)
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "XML file stores invalid value for list count (%s, %s)", indexedListCountPath, oldListCountValueStr);
                }
            }

            // The count itself is written through addDefinitionToResult, with the same indices
            // used for the lookup above.
            final String listCountValueStr = String.valueOf(listCountValue);
            addDefinitionToResult(listCountPath, listCountValueStr, temporaryData, result);
        }
    }

    /**
     * Handles a plain single-valued setting element. The tag is pushed when the element opens and
     * its text is captured. The value is written when the element closes, while the tag is still
     * on the path, and the tag is popped afterwards.
     */
    public static class RegularSettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler extends SettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler
    {
        private String settingValue = null;

        public RegularSettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler(String xmlPathString, SettingsElementDefinition elementDefinition, boolean isGlobalSetting)
        {
            super(xmlPathString, elementDefinition, isGlobalSetting);

            // List entry and list count definitions are only reported as critical errors here; the
            // handler is still constructed.
            if (elementDefinition.getIsListEntry() || elementDefinition.getIsListCount())
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Used class is not applicable for list types, which is in use now (%s)", elementDefinition.getBasicPathString());
            }
        }

        @Override
        public void fillHandledPaths(List<String> paths)
        {
            super.fillHandledPaths(paths);
            paths.add(xmlPathString);
        }

        @Override
        public void handleStartTagStarted(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.appendToIndexedPath(tag, temporaryData);
        }

        @Override
        public void handleValue(final String tag, final List<String> tagStack, final String tagPath, final String value, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            // Holds the element text until the end tag writes it.
            settingValue = value;
        }

        @Override
        public void handleEndTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            // When no value arrived, the element stores the empty string instead of being skipped.
            // The field is then reset to null so the next element at this path does not reuse
            // stale text.
            if (settingValue == null)
            {
                settingValue = "";
            }

            // The BasicPath comes from the element definition; the list indices in the temporary
            // data turn it into the concrete indexed path.
            super.addDefinitionToResult(settingsElementDefinition.getBasicPath(), settingValue, temporaryData, result);
            settingValue = null;
        }

        @Override
        public void handleEndTagFinished(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.removeLastIndexedPathTag(temporaryData);
        }
    }

    /**
     * Handles the entries of one list element and is registered for both the entries path and the
     * list path. It numbers entries 0, 1, 2 and so on within each list occurrence and pushes that
     * number as an index, so nested settings of a complex entry are written at the right position.
     */
    public static class ListEntrySettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler extends SettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler
    {
        private String xmlPathStringForListEntries;
        private String xmlPathStringForList;
        /**
         * Starts at -1 so that the pre-increment gives the first entry index 0.
         */
        private int listIndex = -1;
        private String listEntryValue = "";

        public ListEntrySettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler(String xmlPathStringForListEntries, String xmlPathStringForList, SettingsElementDefinition elementDefinition, boolean isGlobalSetting)
        {
            super(xmlPathStringForListEntries, elementDefinition, isGlobalSetting);

            if (!elementDefinition.getIsListEntry())
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Used class is only applicable for list entry types, which is not in use now");
                return;
            }

            this.xmlPathStringForListEntries = xmlPathStringForListEntries;
            this.xmlPathStringForList = xmlPathStringForList;
        }

        @Override
        public void fillHandledPaths(List<String> paths)
        {
            // Both paths are registered so the handler sees the entry events and the list end tag
            // that resets numbering.
            super.fillHandledPaths(paths);
            paths.add(xmlPathStringForListEntries);
            paths.add(xmlPathStringForList);
        }

        @Override
        public void handleStartTagStarted(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            if (tagPath.equals(xmlPathStringForListEntries))
            {
                // Example: the third entry of a list gets ++listIndex = 2, pushed as a numeric
                // segment and recorded in the index map.
                super.appendToIndexedPath(++listIndex, temporaryData);
            }
        }

        @Override
        public void handleValue(final String tag, final List<String> tagStack, final String tagPath, final String value, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            if (tagPath.equals(xmlPathStringForListEntries))
            {
                listEntryValue = value;
            }
        }

        @Override
        public void handleEndTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.handleEndTag(tag, tagStack, tagPath, temporaryData, result);

            // COMPLEX entries carry their data in child elements handled by other handlers, so
            // only simple entries store their own text. The value then resets to the empty string,
            // so an entry without text stores empty instead of the previous entry's text.
            if (tagPath.equals(xmlPathStringForListEntries))
            {
                if (settingsElementDefinition.getDataType() != SettingsElementDefinition.SettingsElementDataType.COMPLEX)
                {
                    super.addDefinitionToResult(settingsElementDefinition.getBasicPath(), listEntryValue, temporaryData, result);
                }

                listEntryValue = "";
            }
        }

        @Override
        public void handleEndTagFinished(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.handleEndTagFinished(tag, tagStack, tagPath, temporaryData, result);

            // The index is popped only after the end tag has written the value, so the value still
            // sees its own index.
            if (tagPath.equals(xmlPathStringForListEntries))
            {
                super.removeLastIndexedPathTag(temporaryData);
            }

            // Closing the list resets the counter, so the same list in the next template or
            // section numbers from 0 again.
            if (tagPath.equals(xmlPathStringForList))
            {
                listIndex = -1;
            }
        }
    }

    /**
     * Works out the count of one list element and writes it when the list closes. An explicit
     * count element wins; otherwise the entries are counted. Example: three entries and no count
     * element give 3; a count element of 1 gives 1 whatever the number of entries; an empty list
     * with neither gives 0, which trims all inherited entries.
     */
    public static class ListCountSettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler extends SettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler
    {
        private String xmlPathForList;
        private String xmlPathForListEntries;
        private String xmlPathForListCount;
        private String xmlTagForList = null;
        private int listCount;
        private boolean listCountIsSet = false;

        public ListCountSettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler(String xmlPathForListCount, String xmlPathForListEntries, String xmlPathForList, SettingsElementDefinition elementDefinition, boolean isGlobalSetting)
        {
            super(xmlPathForListCount, elementDefinition, isGlobalSetting);

            if (!elementDefinition.getIsListCount())
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Used class is only applicable for list count types, which is not in use now");
                return;
            }

            this.xmlPathForList = xmlPathForList;
            this.xmlPathForListEntries = xmlPathForListEntries;
            this.xmlPathForListCount = xmlPathForListCount;
        }

        @Override
        public void fillHandledPaths(List<String> paths)
        {
            // Registered for the count, entries and list paths: the count value, every entry end
            // tag for counting, and the list end tag for writing all arrive here.
            super.fillHandledPaths(paths);
            paths.add(xmlPathForListCount);
            paths.add(xmlPathForListEntries);
            paths.add(xmlPathForList);
        }

        @Override
        public void handleStartTagStarted(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.handleStartTagStarted(tag, tagStack, tagPath, temporaryData, result);

            if (tagPath.equals(xmlPathForListCount))
            {
                // The count element's tag is pushed while the element is open, so the path depth
                // matches its position; handleEndTagFinished pops it.
                super.appendToIndexedPath(tag, temporaryData);
            }
        }

        @Override
        public void handleStartTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.handleStartTag(tag, tagStack, tagPath, temporaryData, result);

            if (tagPath.equals(xmlPathForList))
            {
                // Remembers the actual tag name of the list, which is pushed again when the count
                // is written at the end of the list.
                xmlTagForList = tag;
            }
        }

        @Override
        public void handleValue(final String tag, final List<String> tagStack, final String tagPath, final String value, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.handleValue(tag, tagStack, tagPath, value, temporaryData, result);

            if (tagPath.equals(xmlPathForListCount))
            {
                // A second count element in the same list aborts parsing. Integer.valueOf throws
                // NumberFormatException for non-numeric text or for values outside the int range.
                if (listCountIsSet)
                {
                    throw new RuntimeException();
                }

                listCount = Integer.valueOf(value);
                listCountIsSet = true;
            }
        }

        @Override
        public void handleEndTag(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.handleEndTag(tag, tagStack, tagPath, temporaryData, result);

            if (tagPath.equals(xmlPathForListEntries))
            {
                // Entries are counted only while no explicit count is set. If a count element
                // appears after some entries, its value overwrites the tally, and later entries
                // are not counted.
                if (!listCountIsSet)
                {
                    ++listCount;
                }
            }
            else if (tagPath.equals(xmlPathForList))
            {
                // At the list end, the list tag and Count are pushed as string segments, which
                // leave the index map unchanged. The count is therefore stored with the indices of
                // the enclosing lists only. Both segments are popped right after, and the per-list
                // state is reset for the next occurrence.
                super.appendToIndexedPath(xmlTagForList, temporaryData);
                super.appendToIndexedPath("Count", temporaryData);
                super.addDefinitionForListCountToResult(settingsElementDefinition.getBasicPath(), listCount, temporaryData, result);
                super.removeLastIndexedPathTag(temporaryData);
                super.removeLastIndexedPathTag(temporaryData);

                xmlTagForList = null;
                listCount = 0;
                listCountIsSet = false;
            }
        }

        @Override
        public void handleEndTagFinished(final String tag, final List<String> tagStack, final String tagPath, final Map<String, Object> temporaryData, final XMLDefaultsAndTemplatesResult result)
        {
            super.handleEndTagFinished(tag, tagStack, tagPath, temporaryData, result);

            if (tagPath.equals(xmlPathForListCount))
            {
                super.removeLastIndexedPathTag(temporaryData);
            }
        }
    }

    /**
     * Slash-joined path builder used while the parser is constructed. It follows the same push and
     * pop rules as the indexed-path helpers but does not track indices.
     */
    public static class XMLPathString
    {
        private Stack<String> pathTagStack;
        private String path;

        public XMLPathString()
        {
            path = "";
            pathTagStack = new Stack<String>();
        }

        public void appendToPath(final String pathTag)
        {
            if (pathTagStack.isEmpty())
            {
                path = pathTag;
            }
            else
            {
                path = path + "/" + pathTag;
            }

            pathTagStack.add(pathTag);
        }

        public void removeLastIndexedPathTag()
        {
            String lastTag = pathTagStack.pop();

            if (pathTagStack.isEmpty())
            {
                path = "";
            }
            else
            {
                String tagWithSeparator = "/" + lastTag;
                path = path.substring(0, path.length() - tagWithSeparator.length());
            }
        }

        public String getTopPathTag()
        {
            // Returns the most recently appended tag; lastElement throws NoSuchElementException on
            // an empty stack.
            return pathTagStack.lastElement();
        }

        public String getPath()
        {
            return path;
        }
    }

    /**
     * Builds a parser for the current settings schema. For every root path it walks the BasicPath
     * tree depth-first, keeps XMLPathString in step with the walk, and registers one handler per
     * node, chosen by the node's element definition.
     */
    private static DefaultsAndTemplatesXMLParser createSettingsAndTemplatesXMLParser(final SettingsAccessor settingsAccessor)
    {
        final DefaultsAndTemplatesXMLParser parser = new DefaultsAndTemplatesXMLParser();

        for (final BasicPath rootPath : settingsAccessor.getBasicPathRepository().getRootPaths())
        {
            SettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler pathHandler;
            XMLPathString xmlPathString = new XMLPathString();
            xmlPathString.appendToPath(XML_TAG_ROOT_NODE);
            boolean isGlobalSetting;

            BasicPath currentPath = rootPath;

            // A root path named GlobalSettings maps to the GlobalDefaults element, and its values
            // become global defaults. Profile maps to Template elements, and its values go into
            // templates. Any other root aborts construction.
            if (currentPath.getElementAsString().equals("GlobalSettings"))
            {
                xmlPathString.appendToPath(XML_TAG_GLOBALS);
                isGlobalSetting = true;
            }
            else if (currentPath.getElementAsString().equals("Profile"))
            {
                xmlPathString.appendToPath(XML_TAG_TEMPLATE);
                isGlobalSetting = false;
            }
            else
            {
                throw new RuntimeException(String.format("Unknown root path (%s)", currentPath));
            }

            // Depth-first walk over the path tree; each stack entry is the next child index to visit
            Stack<Integer> stack = new Stack<Integer>();
            stack.add(0);

            while (!stack.isEmpty())
            {
                boolean traversingUp;
                // Each popped number is the next child to visit at the current node. Example: a
                // root with children A and B, where B has child C. [0] descends to A and leaves
                // [1, 0]. A has no children, so 0 climbs back to the root. 1 descends to B ([2,
                // 0]), and 0 descends to C ([2, 1, 0]). Then C, B and the root are each left in
                // turn until the stack is empty.
                int tagIndex = stack.pop();

                if (currentPath.getChildren().size() <= tagIndex)
                {
                    traversingUp = true;
                    currentPath = currentPath.getParent();
                }
                else
                {
                    traversingUp = false;
                    stack.add(tagIndex + 1);
                    currentPath = currentPath.getChildren().get(tagIndex);
                    stack.add(0);
                }

                if (traversingUp)
                {
                    // Climbing drops the tag added when the node was entered; the final climb past
                    // the root also drops the section tag.
                    xmlPathString.removeLastIndexedPathTag();
                }
                else
                {
                    SettingsElementDefinition elementDefinition = currentPath.getElementDefinition();

                    // List entry nodes appear in the XML under their configured entry node name,
                    // not the path element string.
                    if (elementDefinition == null || !elementDefinition.getIsListEntry())
                    {
                        xmlPathString.appendToPath(currentPath.getElementAsString());
                    }
                    else
                    {
                        xmlPathString.appendToPath(elementDefinition.getListEntryNodeName());
                    }

                    if (elementDefinition == null)
                    {
                        // Nodes without a definition are only containers; their handler keeps the
                        // indexed path depth right.
                        parser.addPathHandler(new EmptyNodeDefaultsAndTemplatesXMLPathHandler(xmlPathString.getPath(), isGlobalSetting));
                    }
                    else if (elementDefinition.getIsListCount())
                    {
                        // The list count node sits under the list node, so the list entry path of
                        // its parent supplies the entry node name. The three XML paths come from
                        // temporarily rewinding XMLPathString. For X/List/Count this gives the
                        // list path X/List and the entries path X/List/<entry name>. The builder
                        // is then restored to X/List/Count, so the walk continues unchanged.
                        final BasicPath listEntryPathBasicPath = currentPath.getParent().getListEntryPathOrNull();
                        final SettingsElementDefinition listEntryDefinition = listEntryPathBasicPath.getElementDefinition();

                        final String listCountNodeXmlPathString = xmlPathString.getPath();
                        final String listCountNodeXmlNodeName = xmlPathString.getTopPathTag();
                        xmlPathString.removeLastIndexedPathTag();
                        final String listNodeXmlPathString = xmlPathString.getPath();
                        xmlPathString.appendToPath(listEntryDefinition.getListEntryNodeName());
                        final String listEntriesNodeXmlPathString = xmlPathString.getPath();
                        xmlPathString.removeLastIndexedPathTag();
                        xmlPathString.appendToPath(listCountNodeXmlNodeName);

                        pathHandler = new ListCountSettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler(listCountNodeXmlPathString, listEntriesNodeXmlPathString, listNodeXmlPathString, elementDefinition, isGlobalSetting);
                        parser.addPathHandler(pathHandler);
                    }
                    else if (elementDefinition.getIsListEntry())
                    {
                        // For entries, the list path is the entry path minus its last tag; the
                        // builder is restored afterwards to stay in step with the walk.
                        final String listEntryNodeXmlPathString = xmlPathString.getPath();
                        final String listEntryNodeXmlNodeName = xmlPathString.getTopPathTag();
                        xmlPathString.removeLastIndexedPathTag();
                        final String listNodeXmlPathString = xmlPathString.getPath();
                        xmlPathString.appendToPath(listEntryNodeXmlNodeName);

                        pathHandler = new ListEntrySettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler(listEntryNodeXmlPathString, listNodeXmlPathString, elementDefinition, isGlobalSetting);
                        parser.addPathHandler(pathHandler);
                    }
                    else if (elementDefinition.getIsList())
                    {
                        // The list node itself only needs depth tracking; the list entry and list
                        // count handlers handle its entries and count.
                        parser.addPathHandler(new EmptyNodeDefaultsAndTemplatesXMLPathHandler(xmlPathString.getPath(), isGlobalSetting));
                    }
                    else
                    {
                        pathHandler = new RegularSettingsElementDefinitionBasedDefaultsAndTemplatesXMLPathHandler(xmlPathString.getPath(), elementDefinition, isGlobalSetting);
                        parser.addPathHandler(pathHandler);
                    }
                }
            }
        }

        return parser;
    }

    /**
     * Default entry point: parses the built-in resources file and clears the cache afterwards.
     */
    public static XMLDefaultsAndTemplatesResult parseDefaultsAndTemplates(final Context context, final SettingsAccessor settingsAccessor)
    {
        return parseDefaultsAndTemplatesFromResources(context, settingsAccessor);
    }

    public static XMLDefaultsAndTemplatesResult parseDefaultsAndTemplatesFromAssets(final Context context, final SettingsAccessor settingsAccessor)
    {
        // Reads the asset named DefaultsAndTemplates.xml and clears the cache afterwards; the
        // resource id argument is not used for loading from assets.
        return parseDefaultsAndTemplates(context, settingsAccessor, true, "DefaultsAndTemplates.xml", -1, true);
    }

    public static XMLDefaultsAndTemplatesResult parseDefaultsAndTemplatesFromAssets(final Context context, final SettingsAccessor settingsAccessor, String assetsDefaultsAndTemplatesFilename, boolean clearCacheAfterwards)
    {
        return parseDefaultsAndTemplates(context, settingsAccessor, true, assetsDefaultsAndTemplatesFilename, -1, clearCacheAfterwards);
    }

    public static XMLDefaultsAndTemplatesResult parseDefaultsAndTemplatesFromResources(final Context context, final SettingsAccessor settingsAccessor)
    {
        // Parses the default resources file named by SettingsAccessor and clears the cache
        // afterwards.
        return parseDefaultsAndTemplatesFromResources(context, settingsAccessor, SettingsAccessor.DEFAULTS_AND_TEMPLATES_DEFAULT_XML_RESOURCES_FILE_IDENTIFIER, true);
    }

    public static XMLDefaultsAndTemplatesResult parseDefaultsAndTemplatesFromResources(final Context context, final SettingsAccessor settingsAccessor, int resourcesDefaultsAndTemplatesXMLFileIdentifier, boolean clearCacheAfterwards)
    {
        return parseDefaultsAndTemplates(context, settingsAccessor, false, null, resourcesDefaultsAndTemplatesXMLFileIdentifier, clearCacheAfterwards);
    }

    /**
     * Shared path of all entry points. It returns a cached result when one exists; otherwise it
     * builds a fresh parser from the settings accessor's path tree and parses the asset file or
     * resource. With clearCacheAfterwards the result is not stored and both caches are emptied,
     * which also discards parent and include results cached by nested parses during this call.
     * With false, the result is cached under its file name or resource id. A cached result is
     * returned as the same object, so callers share it.
     */
    private static XMLDefaultsAndTemplatesResult parseDefaultsAndTemplates(final Context context, final SettingsAccessor settingsAccessor, boolean parseFromAssets, String assetsDefaultsAndTemplatesFilename, int resourcesDefaultsAndTemplatesXMLFileIdentifier, boolean clearCacheAfterwards)
    {
        final boolean isDebugMode = AGEphoneProfile.isDebug();

        if (isDebugMode)
        {
            // In debug mode the source is logged. For resources the id is resolved to its resource
            // name, and getResourceName throws for an id that does not exist.
            ManagedLog.d(LOG_TAG, "parseDefaultsAndTemplates(parseFromAssets: %b, assetsDefaultsAndTemplatesFilename: %s, resourcesDefaultsAndTemplatesXMLFileIdentifier: %s)",
                    parseFromAssets, String.valueOf(assetsDefaultsAndTemplatesFilename), parseFromAssets ? String.valueOf(resourcesDefaultsAndTemplatesXMLFileIdentifier) : context.getResources().getResourceName(resourcesDefaultsAndTemplatesXMLFileIdentifier));
        }
        XMLDefaultsAndTemplatesResult result;

        if (parseFromAssets)
        {
            result = xmlFromAssetsCache.get(assetsDefaultsAndTemplatesFilename);
        }
        else
        {
            result = xmlFromResourcesCache.get(resourcesDefaultsAndTemplatesXMLFileIdentifier);
        }

        if (result != null)
        {
            // A cache hit skips both building a parser and parsing.
            ManagedLog.d(LOG_TAG, "Result was taken from cache");
            return result;
        }

        DefaultsAndTemplatesXMLParser parser = DefaultsAndTemplatesXMLParser.createSettingsAndTemplatesXMLParser(settingsAccessor);

        if (parseFromAssets)
        {
            result = parser.parseFromAssets(assetsDefaultsAndTemplatesFilename);
        }
        else
        {
            result = parser.parseFromResources(context, resourcesDefaultsAndTemplatesXMLFileIdentifier);
        }

        if (clearCacheAfterwards)
        {
            xmlFromResourcesCache.clear();
            xmlFromAssetsCache.clear();
        }
        else
        {
            if (parseFromAssets)
            {
                xmlFromAssetsCache.put(assetsDefaultsAndTemplatesFilename, result);
            }
            else
            {
                xmlFromResourcesCache.put(resourcesDefaultsAndTemplatesXMLFileIdentifier, result);
            }
        }

        return result;
    }
}
