package com.allaza.AGEphone.Settings.XML;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class can be derived to implement a parser for a specific XML structure. The resulting object
 * that contains the state of the deserialization is a type that can be specified by template.
 * The derived class has to implement the XMLPathHandler interface and add corresponding objects to specify what to do when parser receives
 * data via the addPathHandler method. A custom/generic approach is possible by using the unhandledPathHandler, if none path handler
 * was added.
 */
public abstract class DistributedXMLParser<RESULT_TYPE> {

    private static final String LOG_TAG = "DistributedXMLParser";

    /** The result object that is filled during the lifecycle of the parsing process.
     * Will be returned to the class's user when parsing finished */
    private RESULT_TYPE result = null;

    /** A temporary map to save parsing states between several XML tags. Will be
     * provided to the customized handlers implemented by the user of this class.
     * For instance if you want to save the attributes of a tag to describe something
     * that is defined later by more or other tags ;) i.e.
     * <Parent attr1="1" attr2="a">
     *     <Childs attr3="x">
     *         ...
     *     </Childs>
     * </Parent>
     * You can save attr1 and attr2 and onlay the current result once the </Parent> tag was closed
     * (means you leaf "Parent" and go back to the parent's parent in the xml structure.
     */
    private Map<String, Object> temporaryData = null;

    /** Keeps track of the current xml structure of nested tags. Will be used to inform the
     * customized path handler classes about nested structures */
    private Stack<String> tagStack = new Stack<String>();

    /** The represents the tagStack as an unmodifiable list, with the order that the root tag
     * comes first and the inner most tag last. So you can check for i.e.  root->child->subchild by summing all entities
     * (well ordered) to one string by separating it by '/'. List has a size of one, when you are
     * at root level. */
    private List<String> tagStackUnmodifiableForUser = null;

    /** This stack is helpful to create the path string temporary. It has the following advantages:
     * 1. No longer scanning the tagStack and sum up the single tags by string concatenation because
     *    of 2.
     * 2. We could store a path string several times when one tag has several path handlers to be informed
     */
    private Stack<String> tagPathStack = new Stack<String>();


    /** Collects the path handlers that you are interested in (and get informed). It does not check the misusage of that handlers
     * (when the same handler class is assigned to several nodes etc.). You have to take care of yourself! */
    private Map<String, List<XMLPathHandler<RESULT_TYPE>>> pathHandler = new HashMap<String, List<XMLPathHandler<RESULT_TYPE>>>();

    /** These xml path handler will be informed about all tags that have no path handler of their own.
     * Can be used to display some generic informations without knowing the parsing hierarchie.
     *
     * IMPORTANT: Make no assumption about the tag hierarchie. */
    private Set<XMLPathHandler<RESULT_TYPE>> unhandledPathHandler = new HashSet<XMLPathHandler<RESULT_TYPE>>();

    /** Used to request xml data */
    private XmlPullParser parser = null;

    /** Input stream to read a local file */
    private FileInputStream fileInputStream = null;

    /** Buffered input stream to read a local file (more performant) */
    private BufferedInputStream bufferedInputStream = null;

    /** temporary list for working purpose to save on array list allocations. */
    private List<String> temporaryStringList = new LinkedList<String>();



    /***
     * Creates the parser. The callbacks only make sense if you inherit this class.
     */
    public DistributedXMLParser() {
        // The list is a live read-only view over tagStack, made once, so every handler gets the
        // same object and sees later pushes and pops through it. Stack keeps insertion order, so
        // index 0 is the root tag and the last element is the innermost one. A handler that stores
        // this list and reads it later sees the stack as it is then, not as it was during the
        // call.
        this.tagStackUnmodifiableForUser = Collections.unmodifiableList(tagStack);

        // create a new xml pull parser
        parser = Xml.newPullParser();
    }


    /**
     * handler for a specific xml node will be informed about what is read inside that tag.
     * @param pathHandler
     */
    public void addPathHandler(XMLPathHandler<RESULT_TYPE> pathHandler) {

        // let that handler give you informations about the nodes its interested in
        pathHandler.fillHandledPaths(temporaryStringList);

        // register the handler for every given path
        for (String path : temporaryStringList) {
            // Paths are matched as exact full paths from the root tag, with no leading slash. A
            // handler that lists the same path twice is added twice to that list and is called
            // twice for each event on that path.
            List<XMLPathHandler<RESULT_TYPE>> handlerList;
            if ((handlerList = this.pathHandler.get(path)) == null) {
                handlerList = new LinkedList<XMLPathHandler<RESULT_TYPE>>();
                this.pathHandler.put(path, handlerList);
            }
            handlerList.add(pathHandler);
        }

        // clear the temporary helper list again for next usage
        temporaryStringList.clear();
    }

    /**
     * Adds a xml path handler that is called every time when the parser starts with new st tag, that
     * was no handled until now.
     * You can add several generic handlers.
     * @param pathHandler an implementation of the interface that will be called with corresponding parsed informations.
     */
    public void addUnhandledPathHandler(XMLPathHandler<RESULT_TYPE> pathHandler) {
        // The set drops a second add of an equal handler. HashSet iteration order is unspecified,
        // so generic handlers must not depend on being called in any particular order.
        this.unhandledPathHandler.add(pathHandler);
    }

    /**
     * Removes the generic handler with the specified handler.
     * @param pathHandler
     */
    public void removeUnhandledPathHandler(XMLPathHandler<RESULT_TYPE> pathHandler) {
        // Removing a handler that was never added changes nothing.
        this.unhandledPathHandler.remove(pathHandler);
    }


    /**
     * Getter of the result object to return the parsed informations.
     * Should be called when parse*() returned
     * @return result object containing all parsed informations
     */
    public RESULT_TYPE getResult() {
        // This is null before the first parse. A parse that fails partway still leaves the object
        // from createInitialResult here, partly filled, because parse() assigns it before reading
        // any input.
        return result;
    }



    /***
     * Parse directly from a stream (string). Fails if anythings wrong ;)
     * @param fileContentAsString xml as string
     * @return result object containing all parsed informations
     */
    public RESULT_TYPE parseFromString(String fileContentAsString) {

        // new StringReader(null) throws NullPointerException before the try, so a null string is
        // not translated into XmlSettingsParserException.
        StringReader reader = new StringReader(fileContentAsString);
        try {
            // use string reader as source for parsing
            parser.setInput(reader);
            // parse() translates its own parsing errors, so this catch only sees an
            // XmlPullParserException thrown by setInput.
            parse();
        } catch (XmlPullParserException e)  {
            ManagedLog.w(LOG_TAG, "parseFromString() " + e.getMessage());
            throw new XmlSettingsParser.XmlSettingsParserException(XmlSettingsParser.XmlSettingsParserException.XmlSettingsParserExceptionType.XML_ERROR);
        } finally {
            reader.close();
        }


        // This is the same object that getResult() returns afterwards.
        return this.result;
    }

    /**
     * Parse a xml file from the apk assets.
     * Load a settings xml file as asset from the apk file.
     * assetFileName is the file path connected to the assets folder (starting from assets e.g. "settings/settings.xml").
     * @param assetFileName the file name as described above
     * @return result object containing all parsed informations
     */
    public RESULT_TYPE parseFromAssets(String assetFileName) {

        // openInputStreamsFromAssets reports every failure to open the asset as
        // FileNotFoundException. That makes it the only source of FILE_DOES_NOT_EXIST, which
        // callers can tell apart from XML_ERROR.
        try {
            // prepare file stream
            openInputStreamsFromAssets(assetFileName);

            // prepare parser
            // use file as source for parsing
            parser.setInput(bufferedInputStream, "UTF-8");

            // parse it from file
            parse();

        }  catch (FileNotFoundException e) {
            // translate to internal exception
            e.printStackTrace();
            throw new XmlSettingsParser.XmlSettingsParserException(XmlSettingsParser.XmlSettingsParserException.XmlSettingsParserExceptionType.FILE_DOES_NOT_EXIST);

        } catch (XmlPullParserException e) {
            // parsing error
            ManagedLog.w(LOG_TAG, "parseFromAssets() " + e.getMessage());

            // translate
            throw new XmlSettingsParser.XmlSettingsParserException(XmlSettingsParser.XmlSettingsParserException.XmlSettingsParserExceptionType.XML_ERROR);
        } finally {
            // close streams (consume if errors appear)
            closeInputStreams();
        }

        return this.result;
    }

    /**
     * Parse a xml file from the project resources.
     * @param context the context whose resources contain the xml file
     * @param resourceXmlFileIdentifier the identifier of the xml resource (e.g. R.xml.settings)
     * @return result object containing all parsed informations
     */
    public RESULT_TYPE parseFromResources(Context context, int resourceXmlFileIdentifier) {

        // prepare parser
        // get parser from resources
        XmlPullParser defaultParser = parser;
        XmlResourceParser resourceParser = context.getResources().getXml(resourceXmlFileIdentifier);
        parser = resourceParser;

        // parse it from resources
        try {
            parse();
        } finally {
            resourceParser.close();
            parser = defaultParser;
        }

        // release streams (no stream exceptions can occur)
        // this method closes the input streams if needed.
        closeInputStreams();

        // The parser field holds the one made in the constructor again, so later parseFromString
        // or parseFromAssets calls set their input on that object.
        return this.result;
    }


    /***
     * The heart of the parser that runs the parsing loop and calls the correct methods and
     * cares about the exception stuff.
     * Throws a XmlSettingsParserException if any error occurred.
     */
    private void parse() {

        // create our result object the derived class wants to use
        result = createInitialResult();

        // drop tag entries left over from an earlier parse
        tagStack.clear();
        tagPathStack.clear();

        // create temporary buffer to offer it to our users
        temporaryData = new HashMap<String, Object>();

        // user hook
        onStartParsing(temporaryData);

        // createInitialResult, onStartParsing and any handler registration they do all run before
        // this try. Exceptions from them pass out unchanged and skip this finally.
        // RuntimeExceptions thrown by hooks or handlers inside the try also pass out untranslated.
        // The finally still closes the streams, but onEndParsing is skipped and temporaryData
        // keeps its contents.
        try {

            // start parsing
            processStartDocument();

            // parse xml
            int eventType = parser.getEventType();
            // as long as the document is not finished
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // next() only reports START_TAG, TEXT, END_TAG and END_DOCUMENT. Comments and
                // processing instructions are skipped and entities are resolved, so no other event
                // types need a case here.
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        // never used/needed; you are in that state (before calling next)
                        break;
                    }
                    // The loop starts from getEventType() rather than next(). For fresh input that
                    // event is START_DOCUMENT, which falls through to the first next().
                    case XmlPullParser.START_TAG: {
                        // Order for one start tag: push the tag and path, onStartTag,
                        // handleStartTagStarted for all handlers of the path, handleStartTag for
                        // all of them, then the attribute callbacks.
                        processStartTag();
                        break;
                    }
                    // Whitespace between tags also arrives as TEXT. After trimming it reaches
                    // onText and the handlers as an empty string, so handlers must tolerate "".
                    case XmlPullParser.TEXT: {
                        processText();
                        break;
                    }
                    // An empty element such as <a/> is reported as START_TAG followed by END_TAG,
                    // so the two stacks stay balanced.
                    case XmlPullParser.END_TAG: {
                        processEndTag();
                        break;
                    }
                    case XmlPullParser.END_DOCUMENT: {
                        // not possible, cause check in while loop
                        break;
                    }
                }
                // get next event type
                eventType = parser.next();
            }

            // end parsing
            processEndDocument();

        } catch (XmlPullParserException e) {
            // catch general parsing(i.e. format) issues here
            ManagedLog.w(LOG_TAG, "parse() " + e.getMessage());
            e.printStackTrace();

            // Callers only receive the XML_ERROR type. The parser message appears only in the log.
            throw new XmlSettingsParser.XmlSettingsParserException(XmlSettingsParser.XmlSettingsParserException.XmlSettingsParserExceptionType.XML_ERROR);
        } catch (IOException e) {
            // catch reading issues here
            e.printStackTrace();

            // Read failures map to the same XML_ERROR as malformed XML, so callers cannot tell
            // them apart.
            throw new XmlSettingsParser.XmlSettingsParserException(XmlSettingsParser.XmlSettingsParserException.XmlSettingsParserExceptionType.XML_ERROR);
        } finally {
            // close streams (consume if read errors appeared)
            closeInputStreams();
        }

        // user hook
        onEndParsing(temporaryData);

        // clear temporary data to free memory
        temporaryData = null;
    }

    /**
     * Opens the input streams to load a xml file from the apk assets.
     * fileName is the file path connected to the assets folder (starting from assets e.g. "settings/settings.xml").
     * @param fileName the file name as described above
     * @throws FileNotFoundException
     */
    private void openInputStreamsFromAssets(String fileName) throws FileNotFoundException {
        // load a settings xml file as asset from the apk file
        AssetManager xmlSettingsAssetManager = ApplicationBase.getContext().getAssets();
        if(xmlSettingsAssetManager == null) {
            ManagedLog.e(LOG_TAG, "openInputStreamsFromAssets() null assetManager");
            return;
        }

        ManagedLog.d(LOG_TAG, "openInputStreamsFromAssets() fileName: " + fileName);

        try {

            // the target file might not exist
            InputStream inputStream = xmlSettingsAssetManager.open(fileName);
            if (inputStream == null) {
                throw new NullPointerException();
            }
            bufferedInputStream = new BufferedInputStream(inputStream);

        }
        catch (IOException e ) {
            e.printStackTrace();
            // Any IOException from AssetManager.open, not only a missing file, becomes
            // FileNotFoundException here. Its details are only printed.
            throw new FileNotFoundException();
        }
    }


    /***
     * Closes all open streams, which are needed to open input from the assets or files etc.
     */
    private void closeInputStreams() {

        // release streams (no stream exceptions can occur)
        try {
            // Setting the field to null after closing makes a second call a no-op. parse() and
            // parseFromAssets both call this for the same stream.
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
                bufferedInputStream = null;
            }
        } catch (IOException e) {
            // consume; we cant handle the instream close error
            e.printStackTrace();
        }

        // Each stream has its own try, so an error while closing the first does not keep the
        // second open.
        try {
            if (fileInputStream != null) {
                fileInputStream.close();
                fileInputStream = null;
            }
        } catch (IOException e) {
            // consume; we cant handle the instream close error
            e.printStackTrace();
        }
    }

    // the general parsing pipeline follows

    /**
     * Called when the xml document starts
     */
    private void processStartDocument() {

        // user hook
        onStartDocument(temporaryData);

        // then call generall custom path handler
        for (List<XMLPathHandler<RESULT_TYPE>> allHandlerForOnePath : pathHandler.values()) {
            // call every handler
            for (XMLPathHandler<RESULT_TYPE> handler : allHandlerForOnePath) {
                // inform handler that the document starts
                handler.handleStartDocument(temporaryData, result);
            }
        }

        // then call generic handlers
        // call them all with the same informations
        for (XMLPathHandler<RESULT_TYPE> handler : unhandledPathHandler) {
            // Generic handlers get the document start even if every tag later turns out to have a
            // specific handler. The loop above calls a specific handler once per path it
            // registered, so a handler with two paths gets this call twice.
            handler.handleStartDocument(temporaryData, result);
        }

    }



    /**
     * Called with a new xml tag is started
     */
    private void processStartTag() {

        // extract the tag string
        String tag = parser.getName();
        // add tag as new last path segment
        tagStack.add(tag);
        // create the path (can be done with stack but not more performat than this)
        String path = tagPathStack.isEmpty() ? tag : tagPathStack.peek() + "/" + tag;
        // tagStack and tagPathStack always have the same depth. For <a><b><c> the path stack is
        // ["a", "a/b", "a/b/c"]. Both are pushed before any hook runs, so hooks and handlers see
        // the new tag as the innermost entry.
        tagPathStack.add(path);

        // user hook
        onStartTag(tag, temporaryData);


        // then call generall custom path handler
        {
            // give all handler informations about new tag
            informHandlersOfStartTag(tag, path);
        }

        // custom/individual
        {
            // give all handler informations about attributes
            int numberOfAttributes = parser.getAttributeCount();

            // inform about any attribute if needed
            if (numberOfAttributes > 0) {
                // forward attributes
                for (int i = 0; i < numberOfAttributes; i++) {
                    // extract an attribute
                    String attrName = parser.getAttributeName(i);
                    // For each attribute, onAttribute runs before the handlers, in the parser's
                    // attribute order. handleAttributesFinished follows only when the tag has at
                    // least one attribute, so a tag without attributes never receives it.
                    String attrVal = parser.getAttributeValue(i);

                    // user hook
                    onAttribute(tag, attrName, attrVal, temporaryData);

                    // inform the path handlers of this tag
                    informHandlersOfAttribute(tag, path, attrName, attrVal);
                }

                // user send generic callback
                informHandlersOfAttributesFinished(tag, path);
            }
        }

    }




    /***
     * Called when text informations are within a tag,
     */
    private void processText() {
        // Text belongs to the innermost open tag. For <a>x<b/>y</a>, both x and y go to "a", in
        // two separate calls.
        String currentTag = tagStack.peek();
        String currentPath = tagPathStack.peek();

        // extract text (trim since xml adds "\n" etc. for format, which we wouldn't want) and url decode it
        String text_encoded = parser.getText().trim();
        String text_decoded;
        try {
            // Trimming happens before decoding, so "%20x%20" yields " x " with its spaces kept.
            // "+" becomes a space, so "a+b%21" yields "a b!". A malformed escape such as "%zz"
            // makes URLDecoder throw IllegalArgumentException, which is not caught here and passes
            // out of parse() untranslated.
            text_decoded = URLDecoder.decode(text_encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // should never happen
            throw new XmlSettingsParser.XmlSettingsParserException(XmlSettingsParser.XmlSettingsParserException.XmlSettingsParserExceptionType.FORMAT_ERROR);
        }

        // user hook
        onText(currentTag, text_decoded, temporaryData);

        // then call generall custom path handler
        {
            // give all handler the text of the current tag
            informHandlersOfText(currentTag, currentPath, text_decoded);
        }
    }


    /**
     * Called if current tag is finished
     */
    private void processEndTag() {
        // we are in an end tag so give the handler information about that tag.

        // extract tag
        String currentTag = tagStack.peek();
        // The tag comes from the stack rather than parser.getName(). The parser rejects mismatched
        // end tags, so both always name the same tag.
        String currentPath = tagPathStack.peek();

        // user hook
        onEndTag(currentTag, temporaryData);

        // then call generall custom path handler
        {
            // give all handler informations about the ending tag
            informHandlersOfEndTag(currentTag, currentPath);
        }

        // remove the current tag from our xml tree positio memory
        tagStack.pop();
        // Both stacks are popped only after all end callbacks, so handleEndTag and
        // handleEndTagFinished still see the closing tag in the list and the path.
        tagPathStack.pop();
    }

    /**
     * This runs only when the loop reached END_DOCUMENT without an exception, so handleEndDocument
     * is never called after a failed parse.
     */
    private void processEndDocument() {

        // user hook
        onEndDocument(temporaryData);

        // then call generall custom path handler
        for (List<XMLPathHandler<RESULT_TYPE>> allHandlerForOnePath : pathHandler.values()) {
            // call every handler
            for (XMLPathHandler<RESULT_TYPE> handler : allHandlerForOnePath) {
                // inform handler that the document ends
                handler.handleEndDocument(temporaryData, result);
            }
        }

        // then call generic handlers
        // call them all with the same informations
        for (XMLPathHandler<RESULT_TYPE> handler : unhandledPathHandler) {
            handler.handleEndDocument(temporaryData, result);
        }
    }

    /**
     * Calls all the specific and generic handlers
     * @param tag The current tag name player on
     * @param path The whole path to the tag
     */
    private void informHandlersOfStartTag(String tag, String path) {
        // inform about new tag
        Collection<XMLPathHandler<RESULT_TYPE>> allHandlerForOnePath = pathHandler.get(path);
        // tags that nobody handles go to the generic handlers
        if (allHandlerForOnePath == null) {
            // The fallback is all-or-nothing per exact path. A path with a specific handler never
            // reaches the generic handlers, while the same tag name at another depth, e.g. "x/a"
            // when only "a" is registered, counts as unhandled. The same rule holds in the other
            // inform methods.
            allHandlerForOnePath = unhandledPathHandler;
        }

        // call generall custom path handler
        for (XMLPathHandler<RESULT_TYPE> handler : allHandlerForOnePath) {
            // inform handler with current informations on that parsed tag
            handler.handleStartTagStarted(tag, tagStackUnmodifiableForUser, path, temporaryData, result);
        }

        // call generall custom path handler
        for (XMLPathHandler<RESULT_TYPE> handler : allHandlerForOnePath) {
            // inform handler with current informations on that parsed tag
            handler.handleStartTag(tag, tagStackUnmodifiableForUser, path, temporaryData, result);
        }
    }


    /**
     * Calls all the specific and generic handlers
     * @param tag The current tag name player on
     * @param path The whole path to the tag
     * @param attrName Name of the parsed attribute
     * @param attrVal Value of the parsed attribute
     */
    private void informHandlersOfAttribute(String tag, String path, String attrName, String attrVal) {
        // inform about new attribute
        Collection<XMLPathHandler<RESULT_TYPE>> allHandlerForOnePath = pathHandler.get(path);
        // tags that nobody handles go to the generic handlers
        if (allHandlerForOnePath == null) {
            allHandlerForOnePath = unhandledPathHandler;
        }

        for (XMLPathHandler<RESULT_TYPE> handler:  allHandlerForOnePath) {
            // inform handler with current informations on that parsed tag
            handler.handleAttribute(tag, tagStackUnmodifiableForUser, path, attrName, attrVal, temporaryData, result);
        }
    }

    /**
     * Calls all the specific and generic handlers
     * @param tag The current tag name player on
     * @param path The whole path to the tag
     */
    private void informHandlersOfAttributesFinished(String tag, String path) {
        // inform about finished attributes
        Collection<XMLPathHandler<RESULT_TYPE>> allHandlerForOnePath = pathHandler.get(path);
        // tags that nobody handles go to the generic handlers
        if (allHandlerForOnePath == null) {
            allHandlerForOnePath = unhandledPathHandler;
        }

        for (XMLPathHandler<RESULT_TYPE> handler:  allHandlerForOnePath) {
            // inform handler with current informations on that parsed tag
            handler.handleAttributesFinished(tag, tagStackUnmodifiableForUser, path, temporaryData, result);
        }
    }


    /**
     * Calls all the specific and generic handlers
     * @param tag The current tag name player on
     * @param path The whole path to the tag
     * @param text the text to hand over to all handler
     */
    private void informHandlersOfText(String tag, String path, String text) {
        // inform about text
        Collection<XMLPathHandler<RESULT_TYPE>> allHandlerForOnePath = pathHandler.get(path);
        // tags that nobody handles go to the generic handlers
        if (allHandlerForOnePath == null) {
            allHandlerForOnePath = unhandledPathHandler;
        }

        // call generall custom path handler
        for (XMLPathHandler<RESULT_TYPE> handler: allHandlerForOnePath) {
            // inform handler with current informations on that parsed tag
            handler.handleValue(tag, tagStackUnmodifiableForUser, path, text, temporaryData, result);
        }
    }

    /**
     * Calls all the specific and generic handlers
     * @param tag The current tag name player on
     * @param path The whole path to the tag
     */
    private void informHandlersOfEndTag(String tag, String path) {
        // inform about ending tag
        Collection<XMLPathHandler<RESULT_TYPE>> allHandlerForOnePath = pathHandler.get(path);
        // tags that nobody handles go to the generic handlers
        if (allHandlerForOnePath == null) {
            // All handlers finish handleEndTag before any handleEndTagFinished runs. A handler can
            // therefore rely, in the second phase, on the first-phase work of every other handler
            // for this tag. Start tags follow the same two-phase order.
            allHandlerForOnePath = unhandledPathHandler;
        }

        // call generall custom path handler
        for (XMLPathHandler<RESULT_TYPE> handler :  allHandlerForOnePath) {
            // inform handler with current informations on that parsed tag
            handler.handleEndTag(tag, tagStackUnmodifiableForUser, path, temporaryData, result);
        }

        // then call generall custom path handler
        for (XMLPathHandler<RESULT_TYPE> handler:  allHandlerForOnePath) {
            // inform handler with current informations on that parsed tag
            handler.handleEndTagFinished(tag, tagStackUnmodifiableForUser, path, temporaryData, result);
        }


    }


    /***
     * Needs to be derived to create the initial state of the result object that all parsers
     * fill with their informations and that will be passed to the path handlers ;)
     * The object has to be the same object through the whole parsing process.
     * @return instance of the derived work result object class.
     */
    protected abstract RESULT_TYPE createInitialResult();

    /***
     * Called before the parsing process starts. You can implement it to use the given temp. data object
     * yourself. I.e. to use it to fill it for your own state process ;)
     * Empty in the base implementation.
     * @param temporaryData the temp. data object that you can use for your own.
     */
    protected void onStartParsing(Map<String, Object> temporaryData) {
        // empty for users of that class
        // convenience method to save some object allocations, cause you might allocate some objects
        // from the start ;)
    }


    /***
     * Called when the parsing process ends. You can implement it to use the given temp. data object
     * yourself. I.e. to use it to fill it for your own state process ;)
     * Empty in the base implementation.
     * @param temporaryData the temp. data object that you can use for your own.
     */
    protected void onEndParsing(Map<String, Object> temporaryData) {
        // empty for users of that class
    }

    /***
     * Called before every parser callback started. Directly at the beginning. You can implement it to use the given temp. data object
     * yourself. I.e. to use it to fill it for your own state process ;)
     * Empty in the base implementation.
     * @param temporaryData the temp. data object that you can use for your own.
     */
    protected void onStartDocument(Map<String, Object> temporaryData) {
        // empty for users of that class
    }

    /***
     * Called after the left the xml file. You can implement it to use the given temp. data object
     * yourself. I.e. to use it to fill it for your own state process ;)
     * Empty in the base implementation.
     * @param temporaryData the temp. data object that you can use for your own.
     */
    protected void onEndDocument(Map<String, Object> temporaryData) {
        // empty for users of that class
    }


    /***
     * Called when a new start tag comes in. You can use the temp data object to save some informations.
     * Empty in the base implementation.
     * @param tagName xml tag that comes in.
     * @param temporaryData the temp. data object that you can use for your own.
     */
    protected void onStartTag(String tagName, Map<String, Object> temporaryData) {
        // empty for users of that class;
    }

    /***
     * Called when a new end tag comes in. You can use the temp data object to save some informations.
     * Empty in the base implementation.
     * @param tagName xml tag that comes in.
     * @param temporaryData the temp. data object that you can use for your own.
     */
    protected void onEndTag(String tagName, Map<String, Object> temporaryData) {
        // empty for users of that class;
    }

    /***
     * Called when a attribute appears inside a tag. You can use the temp data object to save some informations.
     * Empty in the base implementation.
     * @param tagName xml tag that comes in.
     * @param attrName xml attribute of the tag
     * @param attrVal xml value of the attribute
     * @param temporaryData the temp. data object that you can use for your own.
     */
    protected void onAttribute(String tagName, String attrName, String attrVal, Map<String, Object> temporaryData) {
        // empty for users of that class;
    }

    /***
     * Called when a xml tag appears and offers internal text. Which implies, that it is always in a start and end tag like
     * 'this is the sample string' in <example>this is a sample string</example>
     * @param tagName xml tag that comes in.
     * @param text the text value inside this tag.
     * @param temporaryData the temp. data object that you can use for your own.
     */
    protected void onText(String tagName, String text, Map<String, Object> temporaryData) {
        // empty for users of that class;
    }



    /**
     * If you want to do some high level generic parsing you might add some different custom path handler instances to this
     * tool. It will inform YOU about all xml token states that come in.
     * For normal usage you should implement the path handler and use the add method yourself.
     * This will reduce the informations the handler gets to the needed ones ;)
     */
    public class EmptyXMLPathHandler<RESULT_TYPE> implements XMLPathHandler<RESULT_TYPE> {
        /**
         * The list is left empty. If a subclass that does not override this is passed to
         * addPathHandler, it is registered for no path and receives no calls from there.
         */
        @Override
        public void fillHandledPaths(List<String> allHandledXMLPaths) { /** empty */ }

        @Override
        public void handleStartDocument(Map<String, Object> temporaryData, RESULT_TYPE result) { /** empty */ }

        @Override
        public void handleEndDocument(Map<String, Object> temporaryData, RESULT_TYPE result) { /** empty */ }

        @Override
        public void handleStartTagStarted(String tagName, List<String> tagPath, String pathAsString, Map<String, Object> temporaryData, RESULT_TYPE result) { /** empty */ }

        @Override
        public void handleStartTag(String tagName, List<String> tagPath, String pathAsString, Map<String, Object> temporaryData, RESULT_TYPE result) { /** empty */ }

        @Override
        public void handleAttribute(String tagName, List<String> tagPath, String pathAsString, String attributeName, String attributeValue, Map<String, Object> temporaryData, RESULT_TYPE result) { /** empty */ }

        @Override
        public void handleAttributesFinished(String tagName, List<String> tagPath, String pathAsString, Map<String, Object> temporaryData, RESULT_TYPE result) { /** empty */ }

        @Override
        public void handleValue(String tagName, List<String> tagPath, String pathAsString, String value, Map<String, Object> temporaryData, RESULT_TYPE result) { /** empty */ }

        @Override
        public void handleEndTag(String tagName, List<String> tagPath, String pathAsString, Map<String, Object> temporaryData, RESULT_TYPE result) { /** empty */ }

        @Override
        public void handleEndTagFinished(String tagName, List<String> tagPath, String pathAsString, Map<String, Object> temporaryData, RESULT_TYPE result) { /** empty */ }
    }


    /**
     * Every path handler implements this interface and cares about assigning to a corresponding path in the settings xml.
     */
    public interface XMLPathHandler<RESULT_TYPE> {
        /**
         * This method tells the calling side which tag paths should be handled by the current implementation.
         * some examples
         * "SettingDefinitions/SettingDefinition" scans all SettingDefinition nodes inside SettingDefinitions ;)
         * "SettingGroups/Group" scans all Group nodes inside SettingGroups
         * @param allHandledXMLPaths put new path descriptions into this list (assumed to be empty).
         */
        void fillHandledPaths(List<String> allHandledXMLPaths);

        /**
         * Called before the first tag is processed, once for each path a specific handler
         * registered, and once for each generic handler.
         */
        void handleStartDocument(Map<String, Object> temporaryData, RESULT_TYPE result);

        /**
         * Called with the xml document ends. You might let this callback with no functionality in your implementation!
         * @param temporaryData a hashmap for caching some values you might need. Send through all handler
         */
        void handleEndDocument(Map<String, Object> temporaryData, RESULT_TYPE result);

        /**
         * Called if tag starts
         * @param tagName string description of the current tag that was scanned
         * @param tagPathAsList List that contains the tag name hierarchie. Order is from root to inner most: <root><child1></child1></root> gives [root,child1]. You can  check to which parent a node belongs.
         * @param tagPathAsString String containing a path leading to the current tag name in this xml file. <root><child1></child1></root> root/child1.
         * @param temporaryData a hashmap for caching some values you might need. Send through all handler
         */
        void handleStartTagStarted(String tagName, List<String> tagPathAsList, String tagPathAsString, Map<String, Object> temporaryData, RESULT_TYPE result);

        /**
         * Called if tag starts, after handleStartTagStarted was called for all handlers
         * @param tagName string description of the current tag that was scanned
         * @param tagPathAsList List that contains the tag name hierarchie. Order is from root to inner most: <root><child1></child1></root> gives [root,child1]. You can  check to which parent a node belongs.
         * @param tagPathAsString String containing a path leading to the current tag name in this xml file. <root><child1></child1></root> root/child1.
         * @param temporaryData a hashmap for caching some values you might need. Send through all handler
         */
        void handleStartTag(String tagName, List<String> tagPathAsList, String tagPathAsString, Map<String, Object> temporaryData, RESULT_TYPE result);

        /**
         * Called for every attribute that the current tag was marked with.
         * @param tagName string description of the current tag that was scanned
         * @param tagPathAsList List that contains the tag name hierarchie. Order is from root to inner most: <root><child1></child1></root> gives [root,child1]. You can  check to which parent a node belongs.
         * @param tagPathAsString String containing a path leading to the current tag name in this xml file. <root><child1></child1></root> root/child1.
         * @param attributeName the in the xml file tag marked attribute name e.g. type="autofill", where type was the attributeName
         * @param attributeValue the in the xml file tag marked attributes value e.g. type="autofill", where autofill was the attributeValue
         * @param temporaryData a hashmap for caching some values you might need. Send through all handler
         */
        void handleAttribute(String tagName, List<String> tagPathAsList, String tagPathAsString, String attributeName, String attributeValue, Map<String, Object> temporaryData, RESULT_TYPE result);

        /**
         * All attributes of the currently fished element were iterated and handle over by handleAttribute calls.
         * @param tagName string description of the current tag that was scanned
         * @param tagPathAsList List that contains the tag name hierarchie. Order is from root to inner most: <root><child1></child1></root> gives [root,child1]. You can  check to which parent a node belongs.
         * @param tagPathAsString String containing a path leading to the current tag name in this xml file. <root><child1></child1></root> root/child1.
         * @param temporaryData a hashmap for caching some values you might need. Send through all handler
         */
        void handleAttributesFinished(String tagName, List<String> tagPathAsList, String tagPathAsString, Map<String, Object> temporaryData, RESULT_TYPE result);


        /**
         * Called for the (trimmed and url decoded) text inside a tag
         * @param tagName string description of the current tag that was scanned
         * @param tagPathAsList List that contains the tag name hierarchie. Order is from root to inner most: <root><child1></child1></root> gives [root,child1]. You can  check to which parent a node belongs.
         * @param tagPathAsString String containing a path leading to the current tag name in this xml file. <root><child1></child1></root> root/child1.
         * @param value the text inside the tag
         * @param temporaryData a hashmap for caching some values you might need. Send through all handler
         */
        void handleValue(String tagName, List<String> tagPathAsList, String tagPathAsString, String value, Map<String, Object> temporaryData, RESULT_TYPE result);


        /***
         * Is called when the endTag of the tag from calledForTag appears.
         * @param tagName string description of the current tag that was scanned
         * @param tagPathAsList List that contains the tag name hierarchie. Order is from root to inner most: <root><child1></child1></root> gives [root,child1]. You can  check to which parent a node belongs.
         * @param tagPathAsString String containing a path leading to the current tag name in this xml file. <root><child1></child1></root> root/child1.
         * @param temporaryData a hashmap for caching some values you might need. Send through all handler
         */
        void handleEndTag(String tagName, List<String> tagPathAsList, String tagPathAsString, Map<String, Object> temporaryData, RESULT_TYPE result);

        /***
         * Is called after handleEndTag was called for all handlers of that tag.
         * You can store the informations for the next xml parsing cycle in this method.
         * @param tagName string description of the current tag that was scanned
         * @param tagPathAsList List that contains the tag name hierarchie. Order is from root to inner most: <root><child1></child1></root> gives [root,child1]. You can  check to which parent a node belongs.
         * @param tagPathAsString String containing a path leading to the current tag name in this xml file. <root><child1></child1></root> root/child1.
         * @param temporaryData a hashmap for caching some values you might need. Send through all handler
         */
        void handleEndTagFinished(String tagName, List<String> tagPathAsList, String tagPathAsString, Map<String, Object> temporaryData, RESULT_TYPE result);

    }
}
