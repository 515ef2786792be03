/*
 * Drives a pull parser over XML from a file, an app asset, a compiled resource or a string, and
 * hands each parse event to subclass hooks that build the result of type T. Each public parse
 * method first resets shared state through initialize, points the parser at its source, runs
 * parse, and returns result, which only the hooks set. While parsing, tagStack mirrors the open
 * elements and textValue holds the decoded text of the current element. On each end tag the
 * slash-joined path of the element is rebuilt and decides whether that text is passed to
 * addTextValueToResult. Failures surface as the unchecked XmlSettingsParserException carrying a
 * type.
 */
package com.allaza.AGEphone.Settings.XML;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.XML.XmlSettingsParser.XmlSettingsParserException.XmlSettingsParserExceptionType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The parse state lives in instance fields that each parse method resets first, so one instance
 * parses one source at a time.
 */
public abstract class XmlSettingsParser<T>
{
    private static final String LOG_TAG = "XmlSettingsParser";

    protected final Context context;

    /**
     * Set only when reading a plain file; asset input fills only bufferedInputStream.
     */
    private FileInputStream fileInputStream = null;
    private BufferedInputStream bufferedInputStream = null;

    /**
     * Occurrence count per element path, filled by increaseSettingsElementPathCount and cleared on
     * every initialize.
     */
    protected Map<String, Integer> settingsElementPathCount = null;
    /**
     * Paths whose empty text is not passed to addTextValueToResult; subclasses fill it, and unlike
     * the count map initialize does not clear it.
     */
    protected Set<String> xmlPathsThatShouldBeSkippedWhenValueIsEmpty = null;

    // parameters used during xml data loading

    protected XmlPullParser parser = null;

    /**
     * Slash-joined path of the element whose end tag is being handled, rebuilt by buildXmlPath.
     */
    private String xmlPath = "";
    protected String textValue = "";
    /**
     * Open element names from the root down, plus any count strings pushed by
     * increaseSettingsElementPathCount.
     */
    protected Stack<String> tagStack = null;
    /**
     * Depth the parser reports for the current event; -1 until the first event is read.
     */
    protected int elementDepth = -1;

    protected T result = null;

    protected static final String TAG_COUNT = "Count";

    // constants

    public static final String PATH_SEPARATOR = "/";

    protected static final String ENCODING_UTF8 = "UTF-8";

    /**
     * A null context fails at once, and the pull parser created here is reused by every parse
     * except parseFromResources.
     */
    public XmlSettingsParser(Context context)
    {
        if (context == null)
        {
            throw new NullPointerException();
        }

        this.parser = Xml.newPullParser();
        this.settingsElementPathCount = new HashMap<String, Integer>();
        this.xmlPathsThatShouldBeSkippedWhenValueIsEmpty = new HashSet<String>();

        this.context = context;

        this.tagStack = new Stack<String>();

        ManagedLog.d(LOG_TAG, "XmlPullParser is of class " + this.parser.getClass());

        // onInitialize runs here before the subclass constructor body, so it cannot rely on
        // subclass field initializers.
        this.initialize();
    }

    /**
     * Clears per-parse state and lets the subclass reset its own; the skip set and result are left
     * as they are.
     */
    private void initialize()
    {
        this.textValue = "";
        this.xmlPath = "";
        this.tagStack.clear();
        this.settingsElementPathCount.clear();

        this.onInitialize();
    }

    /**
     * A null name makes the File constructor throw NullPointerException, which is reported as
     * FILE_DOES_NOT_EXIST.
     */
    public T parseFromFile(String fileName)
    {
        File file;

        try
        {
            file = new File(fileName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FILE_DOES_NOT_EXIST);
        }

        return this.parseFromFile(file);
    }

    /**
     * A missing file is reported before any stream is opened; the finally block closes streams
     * whether parsing succeeds or throws.
     */
    public T parseFromFile(File file)
    {
        this.initialize();

        if (!file.exists())
        {
            ManagedLog.e(LOG_TAG, "parseSettingsXML() The file does not exist");
            throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FILE_DOES_NOT_EXIST);
        }

        try
        {
            this.openInputStreamsFromFile(file);
            this.parser.setInput(this.bufferedInputStream, ENCODING_UTF8);
            this.parse();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FILE_DOES_NOT_EXIST);
        }
        catch (XmlPullParserException e)
        {
            ManagedLog.w(LOG_TAG, "parseFromFile() " + e.getMessage());
            throw new XmlSettingsParserException(XmlSettingsParserExceptionType.XML_ERROR);
        }
        finally
        {
            this.closeInputStreams();
        }

        return this.result;
    }

    /**
     * An asset that cannot be opened surfaces as FILE_DOES_NOT_EXIST, because
     * openInputStreamsFromAssets turns IOException into FileNotFoundException.
     */
    public T parseFromAssets(String filePathInAssets)
    {
        this.initialize();

        try
        {
            this.openInputStreamsFromAssets(filePathInAssets);
            this.parser.setInput(this.bufferedInputStream, ENCODING_UTF8);
            this.parse();

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FILE_DOES_NOT_EXIST);
        }
        catch (XmlPullParserException e)
        {
            ManagedLog.w(LOG_TAG, "parseFromAssets() " + e.getMessage());
            throw new XmlSettingsParserException(XmlSettingsParserExceptionType.XML_ERROR);
        }
        finally
        {
            this.closeInputStreams();
        }

        return this.result;
    }

    /**
     * The resource parser replaces the `parser` field during this parse only; it is closed and the
     * previous parser is restored afterwards.
     */
    public T parseFromResources(Context context, int resourceXmlFileIdentifier)
    {
        this.initialize();

        XmlPullParser previousParser = this.parser;
        // The resource is looked up through the context passed in, not the field.
        XmlResourceParser resourceParser = context.getResources().getXml(resourceXmlFileIdentifier);
        this.parser = resourceParser;
        try
        {
            this.parse();
        }
        finally
        {
            resourceParser.close();
            this.parser = previousParser;
        }

        // Reached only when parse returns normally; no stream is opened for a resource, so this
        // only releases one still held.
        this.closeInputStreams();

        return this.result;
    }

    /**
     * A string source needs no encoding argument; an XmlPullParserException from setInput becomes
     * XML_ERROR.
     */
    public T parseFromString(String xmlData)
    {
        this.initialize();

        StringReader reader = new StringReader(xmlData);

        try
        {
            this.parser.setInput(reader);
            this.parse();
        }
        catch (XmlPullParserException e)
        {
            ManagedLog.w(LOG_TAG, "parseFromString() " + e.getMessage());
            throw new XmlSettingsParserException(XmlSettingsParserExceptionType.XML_ERROR);
        }
        finally
        {
            reader.close();
        }

        return this.result;
    }

    protected void resetSettingsElementPathCount()
    {
        this.settingsElementPathCount.clear();
    }

    /**
     * Returns how often path was seen before this call. The first call returns 0 and pushes
     * nothing, while the third returns 2 and pushes "2" onto tagStack above the current tag. A
     * null or empty path is logged and returns 0 without being counted.
     */
    protected int increaseSettingsElementPathCount(String path)
    {
        ManagedLog.debugPrint(LOG_TAG, "increaseSettingsElementPathCount(%s)", path);

        if (path == null)
        {
            ManagedLog.w(LOG_TAG, "increasePathCount() path is null");
            return 0;
        }

        if (path.length() == 0)
        {
            ManagedLog.w(LOG_TAG, "increasePathCount() path is empty");
            return 0;
        }

        Integer currentCount = this.settingsElementPathCount.get(path);
        int intCount = currentCount != null ? currentCount : 0;

        this.settingsElementPathCount.put(path, intCount + 1);

        if (intCount > 0)
        {
            this.tagStack.push(String.valueOf(intCount));
        }

        ManagedLog.debugPrint(LOG_TAG, "intCount: %d", intCount);
        ManagedLog.debugPrint(LOG_TAG, "tagStack: %s", this.tagStack.toString());

        return intCount;
    }

    /**
     * Called by initialize, including from the constructor, to reset subclass state before a
     * parse.
     */
    protected abstract void onInitialize();

    /**
     * Called once END_DOCUMENT is reached, before the parse method returns result.
     */
    protected abstract void onExitParse() throws XmlSettingsParserException;

    /**
     * Called after the element name is pushed and before its attributes are read.
     */
    protected abstract void onStartTag() throws XmlSettingsParserException;

    /**
     * Called once per attribute in document order; tag is the top of tagStack as onStartTag left
     * it.
     */
    protected abstract void onAttribute(String tag, String key, String value) throws XmlSettingsParserException;

    /**
     * Called after the last attribute, and only for elements that have at least one.
     */
    protected abstract void onAttributesFinished(String tag) throws XmlSettingsParserException;

    /**
     * Called after text handling, with textValue already cleared and the element still on
     * tagStack.
     */
    protected abstract void onEndTag() throws XmlSettingsParserException;

    /**
     * Receives textValue for the element at xmlPath unless the skip rule drops it.
     */
    protected abstract void addTextValueToResult() throws XmlSettingsParserException;

    /**
     * Walks events until END_DOCUMENT, recording the depth of each one and dispatching start, end
     * and text events; other event types are passed over. Parser and IO errors become XML_ERROR,
     * and streams are closed in every case.
     */
    private void parse()
    {
        try
        {
            int eventType = this.parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // For a text event this is the depth of the enclosing element, and for an end tag
                // the depth of the closing element, e.g. 2 for </Account> inside <Settings>.
                this.elementDepth = this.parser.getDepth();

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        this.processStartTag();
                        break;
                    case XmlPullParser.END_TAG:
                        this.processEndTag();
                        break;
                    case XmlPullParser.TEXT:
                        this.processText();
                        break;
                }
                eventType = this.parser.next();
            }

            this.onExitParse();
        }
        catch (XmlPullParserException e)
        {
            ManagedLog.w(LOG_TAG, "parse() " + e.getMessage());

            throw new XmlSettingsParserException(XmlSettingsParserExceptionType.XML_ERROR);
        }
        catch (IOException e)
        {
            e.printStackTrace();

            throw new XmlSettingsParserException(XmlSettingsParserExceptionType.XML_ERROR);
        }
        finally
        {
            this.closeInputStreams();
        }
    }

    private void processStartTag()
    {
        // Drops text read before this element, so an element with no text of its own ends with an
        // empty value.
        this.textValue = "";

        this.tagStack.push(this.parser.getName());

        this.onStartTag();

        // Read after onStartTag, so it is whatever top the hook leaves, which may be a count
        // pushed by increaseSettingsElementPathCount.
        String currentTag = this.tagStack.lastElement();

        int attributeCount = this.parser.getAttributeCount();
        if (attributeCount > 0)
        {
            for (int i = 0; i < attributeCount; i++)
            {
                String key = this.parser.getAttributeName(i);
                String value = this.parser.getAttributeValue(i);

                this.onAttribute(currentTag, key, value);
            }

            this.onAttributesFinished(currentTag);
        }
    }

    private void processText()
    {
        // Text is trimmed and then URL-decoded, so " a%20b+c " becomes "a b c". Whitespace between
        // elements trims to an empty value.
        String text = this.parser.getText();
        text = text.trim();

        this.textValue = text;

        try
        {
            this.textValue = URLDecoder.decode(text, ENCODING_UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new XmlSettingsParserException(XmlSettingsParserExceptionType.FORMAT_ERROR);
        }
    }

    /**
     * The path is built and the text offered before textValue is cleared for onEndTag. One entry
     * is popped last, so the hooks still see the closing element on the stack.
     */
    private void processEndTag()
    {
        this.buildXmlPath();

        this.addTextValueToResultIfAppropriate();

        this.textValue = "";
        this.onEndTag();

        // pop last tag
        this.tagStack.pop();
    }

    /**
     * Empty text is dropped only for paths in the skip set; any other element reaches
     * addTextValueToResult even with empty text.
     */
    private void addTextValueToResultIfAppropriate()
    {
        if ((this.textValue.length() == 0) && this.xmlPathsThatShouldBeSkippedWhenValueIsEmpty.contains(this.xmlPath))
        {
            return;
        }

        this.addTextValueToResult();
    }

    private void openInputStreamsFromFile(File file) throws FileNotFoundException
    {
        this.fileInputStream = new FileInputStream(file);
        this.bufferedInputStream = new BufferedInputStream(this.fileInputStream);
    }

    private void openInputStreamsFromAssets(String fileName) throws FileNotFoundException
    {
        AssetManager assetManager = this.context.getAssets();
        // With no AssetManager nothing is opened, and bufferedInputStream stays null.
        if (assetManager == null)
        {
            ManagedLog.e(LOG_TAG, "openInputStreamsFromAssets() null assetManager");
            return;
        }

        ManagedLog.d(LOG_TAG, "openInputStreamsFromAssets() fileName: " + fileName);

        try
        {
            InputStream assetInputStream = assetManager.open(fileName);
            if (assetInputStream == null)
            {
                throw new NullPointerException();
            }

            this.bufferedInputStream = new BufferedInputStream(assetInputStream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Rethrown as FileNotFoundException so that parseFromAssets maps it to
            // FILE_DOES_NOT_EXIST.
            throw new FileNotFoundException();
        }
    }

    /**
     * Each stream is closed in its own try, so a failure on one still closes the other. Nulling
     * the fields makes repeated calls, as from parse and then its caller, do nothing.
     */
    private void closeInputStreams()
    {
        try
        {
            if (this.bufferedInputStream != null)
            {
                this.bufferedInputStream.close();
                this.bufferedInputStream = null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            if (this.fileInputStream != null)
            {
                this.fileInputStream.close();
                this.fileInputStream = null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void printLogForXML(String printString, boolean startOrEndTag)
    {
        if (printString.length() == 0)
        {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.elementDepth; i++)
        {
            sb.append(" ");
        }
        if (startOrEndTag)
        {
            sb.append(" ");
        }

        sb.append(printString);
    }

    /**
     * Joins the first elementDepth stack entries from the bottom, so tagStack [Settings, Account]
     * at depth 2 gives "/Settings/Account". Entries above that depth are left out.
     */
    protected void buildXmlPath()
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < this.elementDepth; i++)
        {
            sb.append(PATH_SEPARATOR + this.tagStack.get(i));
        }

        this.xmlPath = sb.toString();
    }

    /**
     * Unchecked, so hooks and parse methods can throw it without declaring it; the type tells
     * callers which failure occurred.
     */
    public static class XmlSettingsParserException extends RuntimeException
    {
        private static final long serialVersionUID = 6289946371654548461L;

        public enum XmlSettingsParserExceptionType
        {
            FILE_DOES_NOT_EXIST,
            READ_ERROR,
            XML_ERROR,
            FORMAT_ERROR,
            SETTINGS_INVALID_ERROR
        }

        private XmlSettingsParserExceptionType type = null;

        public XmlSettingsParserException(XmlSettingsParserExceptionType type)
        {
            // The message is the constant name, e.g. "XML_ERROR".
            super(type.toString());
            this.type = type;
        }

        public XmlSettingsParserException(XmlSettingsParserExceptionType type, String errorMessage)
        {
            super(errorMessage);
            this.type = type;
        }

        public XmlSettingsParserExceptionType getType()
        {
            return type;
        }
    }

}
