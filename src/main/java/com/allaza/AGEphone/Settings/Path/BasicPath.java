package com.allaza.AGEphone.Settings.Path;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Node in the immutable tree of setting paths. It also links a list node with its count and entry
 * children, and caches the indexed paths built from it.
 */
public class BasicPath extends SettingsPath implements Iterable<BasicPath> {
    private static final String LOG_TAG = "BasicPath";

    public static final String IDENTIFIER_GLOBAL_SETTINGS = "GlobalSettings";
    public static final String IDENTIFIER_PROFILE_SETTINGS = "Profile";
    public static final String IDENTIFIER_LIST_COUNT = "Count";

    /**
     * The single and pair arrays are shared scratch buffers that the one- and two-index overloads
     * overwrite on every call. Their contents only mean something during that call.
     */
    public static final int[] emptyIndexList = new int[0];
    public static final int[] singleEntryIndexList = new int[1];
    public static final int[] pairEntryIndexList = new int[2];

    /**
     * Bit codes combine atomic = 4, list = 2 and list entry = 1. For example, ATOMIC_LIST_ENTRY is
     * 4|1 = 5, LIST_NODE_LIST_ENTRY is 2|1 = 3 and COMPOUND is 0.
     */
    public static enum PathElementType {
        /**
         * This entry represents a non-list inner path segment that is an atomic path segment itself.
         * Such a path segment has a database entry associated.
         */
        ATOMIC(PathElementType.IS_ATOMIC_BIT_MASK),

        /**
         * This entry represents a non-list inner path segment that contains other compound or atomic
         * path segments itself.
         */
        COMPOUND(0),

        /**
         * This entry represents a list node that contains a list of list entry path segments.
         */
        LIST_NODE(PathElementType.IS_LIST_BIT_MASK),

        /**
         * This entry represents an entry of a list of atomic inner path segments.
         */
        ATOMIC_LIST_ENTRY(PathElementType.IS_LIST_ENTRY_BIT_MASK|PathElementType.IS_ATOMIC_BIT_MASK),

        /**
         * This entry represents an entry of a list of compound path segments.
         */
        COMPOUND_LIST_ENTRY(PathElementType.IS_LIST_ENTRY_BIT_MASK),

        /**
         * This entry represents an entry of a list of list nodes that contains a set of other
         * list entry path segments.
         */
        LIST_NODE_LIST_ENTRY(PathElementType.IS_LIST_BIT_MASK|PathElementType.IS_LIST_ENTRY_BIT_MASK);


        private int bitCode = 0;

        /**
         * These must stay compile-time constants. The enum constants are constructed before
         * ordinary static fields are initialised, so only inlined constants give them the correct
         * bits.
         */
        public static final int IS_ATOMIC_BIT_MASK = 4;
        public static final int IS_LIST_BIT_MASK = 2;
        public static final int IS_LIST_ENTRY_BIT_MASK = 1;

        PathElementType(int bitCode) {
            this.bitCode = bitCode;
        }

        public int getBitCode() {
            return this.bitCode;
        }

        /**
         * This method returns whether this path segment identifies a list node,
         * and represents a list of several other compound, atomic or list node path elements.
         *
         * @return {@code true} if this path segment represents a valid list path node, else {@code false}
         */
        public boolean isListNode() {
            return (bitCode & IS_LIST_BIT_MASK) == IS_LIST_BIT_MASK;
        }

        /**
         * This methods whether this path segment identifies an entry of a list.
         *
         * @return {@code true} if this path segment represents a list entry, else {@code false}
         */
        public boolean isListEntry() {
            return (bitCode & IS_LIST_ENTRY_BIT_MASK) == IS_LIST_ENTRY_BIT_MASK;
        }

        /**
         * This method returns whether this path segment not only identifies an inner path segment
         * that represents a portion of a compound path, but also identifies the inner path segment
         * that stores the actual settings value.
         *
         * @return  {@code true} if this path segment identifies the entry that stores the setting,
         *          else {@code false}
         */
        public boolean isAtomic() {
            return (bitCode & IS_ATOMIC_BIT_MASK) == IS_ATOMIC_BIT_MASK;
        }
    }

    /**
     * Trie of built indexed paths: each list index descends one level through subCaches. For
     * example, indices (12, 25) are cached at root.subCaches[12].subCaches[25].indexedPath.
     * Entries are never removed.
     */
    public static class CachedIndexedPathNode {
        public IndexedPath indexedPath = null;
        public Map<Integer, CachedIndexedPathNode> subCaches = new HashMap<>();
    }

    private BasicPath parent;
    private List<BasicPath> children = new LinkedList<>();

    private BasicPath listNodePathOrNull = null;
    private BasicPath listCountPathOrNull = null;
    private BasicPath listEntryPathOrNull = null;

    private boolean isContainedInList = false;
    private PathElementType type;
    private String elementAsString;
    private SettingsElementDefinition elementDefinition;

    private CachedIndexedPathNode cachedIndexedPaths = new CachedIndexedPathNode();

    /**
     * The element definition is pointed back at this node, so a definition shared by several nodes
     * ends up referring to the last one constructed.
     */
    private BasicPath(
            PathElementType type,
            String pathAsString,
            String elementAsString,
            BasicPath parent,
            SettingsElementDefinition elementDefinition) {
        super(pathAsString);

        this.type = type;
        this.elementAsString = elementAsString;
        this.parent = parent;
        this.elementDefinition = elementDefinition;
        if(elementDefinition != null) {
            elementDefinition.setBasicPath(this);
        }

        // Computed once from the parent, so the parent must be constructed first. A node counts as
        // inside a list if it is a list entry or any ancestor is.
        this.isContainedInList = this.isListEntry() ||
                (this.parent != null && this.parent.isContainedInList());

        // List entries, list counts and everything below a list entry need a non-null parent here.
        // Deeper nodes inherit the parent's list node, which gives the nearest enclosing list
        // node.
        if (this.isContainedInList || this.isListCount()) {
            // the related list node is either the parent itself or the list node of the parent
            this.listNodePathOrNull =  this.parent.isListNode() ?
                this.parent :
                this.parent.getListNodePathOrNull();
        }
    }

    /**
     * Builds depth-first. All children exist before the list links are wired, because the count
     * and entry nodes are looked up among this node's direct children. If either is not a direct
     * child, the lookup returns null and wiring fails with a NullPointerException.
     */
    static BasicPath fromPathBuilder(
            BasicPath parentPath,
            PathBuilderNode pathBuilderNode) {

        BasicPath newBasicPath = new BasicPath(
                pathBuilderNode.getType(),
                pathBuilderNode.getPathAsString(),
                pathBuilderNode.getElementAsString(),
                parentPath,
                pathBuilderNode.getElementDefinition());

        // create the children and add them to the new path
        Map<PathBuilderNode, BasicPath> pathsMap = new HashMap<>();
        for(PathBuilderNode childPathBuilderNode : pathBuilderNode.getChildren()) {
            BasicPath newChildBasicPath = BasicPath.fromPathBuilder(
                        newBasicPath,
                        childPathBuilderNode);

            pathsMap.put(childPathBuilderNode, newChildBasicPath);

            newBasicPath.addChild(newChildBasicPath);
        }

        boolean isListNode = pathBuilderNode.getType().isListNode();
        if(isListNode) {
            BasicPath listCountPath =
                    pathsMap.get(pathBuilderNode.getListCountNode());

            BasicPath listEntryPath =
                    pathsMap.get(pathBuilderNode.getListEntryNode());

            newBasicPath.addListNodeInformation(
                    listCountPath,
                    listEntryPath);

            // Overwrites the list node that the count's constructor derived, and adds the entry
            // link.
            listCountPath.addListCountInformation(
                    newBasicPath,
                    listEntryPath);

            listEntryPath.addListEntryInformation(
                    newBasicPath,
                    listCountPath);
        }
        // Must run after every child has been added: from here on the children list is
        // unmodifiable, and a further add throws UnsupportedOperationException.
        newBasicPath.finishInitialization();

        return newBasicPath;
    }

    /**
     * This method adds a child path to the node.
     *
     * @param path  the path that is being linked as child
     */
    private void addChild(BasicPath path) {
        children.add(path);
    }

    /**
     * This method preloads list node related paths from the list node path
     * entry (e.g. "List" or "List/Count" into "List/*")
     * to references of "List", "List/Count" and "List/*".
     *
     * @param listCountPath  the path of "List/Count"
     * @param listEntryPath  the path of "List/*"
     */
    private void addListNodeInformation(
            BasicPath listCountPath,
            BasicPath listEntryPath) {

        // Only list nodes may carry count and entry links. Any other type throws.
        if(!type.isListNode()) {
            throw new RuntimeException();
        }

        Objects.requireNonNull(listCountPath);
        Objects.requireNonNull(listEntryPath);

        this.listCountPathOrNull = listCountPath;
        this.listEntryPathOrNull = listEntryPath;
    }

    /**
     * This method preloads list entry related paths from the list entry path
     * (e.g. "List" or "List/Count" into "List/*")
     * to references of "List", "List/Count" and "List/*".
     *
     * @param listNodePath  the path for list node "List"
     * @param listCountPath  the path for list count "List/Count"
     */
    private void addListEntryInformation(
            BasicPath listNodePath,
            BasicPath listCountPath) {

        // Only list-entry types may carry these links.
        if(!type.isListEntry()) {
            throw new RuntimeException();
        }

        Objects.requireNonNull(listNodePath);
        Objects.requireNonNull(listCountPath);

        this.listNodePathOrNull = listNodePath;
        this.listCountPathOrNull = listCountPath;
    }

    /**
     * This method preloads list count related paths from the list count path
     * (e.g. "List" or "List/Count" into "List/*")
     * to references of "List", "List/Count" and "List/*"
     *
     * @param listNodePath  the path for list node "List"
     * @param listEntryPath  the path for list node "List/*"
     */
    private void addListCountInformation(
            BasicPath listNodePath,
            BasicPath listEntryPath) {

        Objects.requireNonNull(listNodePath);
        Objects.requireNonNull(listEntryPath);

        this.listNodePathOrNull = listNodePath;
        this.listEntryPathOrNull = listEntryPath;
    }

    /**
     * This method finishes the initialization of this basic path, by making the children
     * list of this path immutable.
     */
    private void finishInitialization() {
        // Freezes the list so getChildren can hand it out directly.
        this.children = Collections.unmodifiableList(this.children);
    }

    /**
     * This method returns whether this path segment identifies a list node,
     * and represents a list of several other compound, atomic or list node path elements.
     *
     * @return  {@code true} if this path segment represents a valid list path node, else {@code false}
     */
    public boolean isListNode() {
        return this.type.isListNode();
    }

    /**
     * This methods whether this path segment identifies an entry of a list.
     *
     * @return  {@code true} if this path segment represents a list entry, else {@code false}
     */
    public boolean isListEntry() {
        return this.type.isListEntry();
    }

    /**
     * This method returns whether this path segment identifies a field that represents
     * the item count of a list node.
     *
     * @return  {@code true} if this path segment represents a list count field, else {@code false}
     */
    public boolean isListCount() {
        // Decided only by the element definition's flag, not by the path type. A node without a
        // definition is never a list count.
        return this.elementDefinition != null &&
                this.elementDefinition.getIsListCount();
    }

    /**
     * This method returns whether this path segment is contained in a list
     * This is the case if one of its predecessor is a list entry.
     *
     * @return {@code true} if this path segment is inside of a list path segment
     */
    public boolean isContainedInList() {
        return this.isContainedInList;
    }

    /**
     * This method returns the type of this path segment ({@link PathElementType}).
     *
     * @return  the type of this path segment
     */
    public PathElementType getType() {
        return this.type;
    }

    /**
     * This method returns the element identifier of the path segment represented
     * by this instance.
     * (e.g. "SettingName" or "Entry" or "Entry" for "SettingsPath.List[2].Entry.SettingName").
     *
     * @return  the element identifier of this path segment
     */
    public String getElementAsString() {
        return this.elementAsString;
    }

    /**
     * This method returns the parent instance of {@link BasicPath} of this instance.
     *
     * @return  the parent instance of {@link BasicPath}
     */
    public BasicPath getParent() {
        return this.parent;
    }

    /**
     * This method returns all the children {@link BasicPath} instances as immutable list.
     *
     * @return  an immutable list of all children paths
     */
    public List<BasicPath> getChildren() {
        return this.children;
    }

    /**
     * This method returns the definition of the setting values for this path element.
     *
     * @return  the definition of the settings element for this path element
     */
    public SettingsElementDefinition getElementDefinition() {
        return this.elementDefinition;
    }

    /**
     * This method returns the nearest predecessor of this path that is a list node,
     * starting with its parent.
     *
     * @return  the basic path of the nearest predecessor list node or {@code null}
     */
    public BasicPath getNextListBasicParentPath() {
        // Starts at the parent, never at this node. It returns null when no ancestor is a list
        // node.
        BasicPath listBasicPath = this.getParent();

        while (listBasicPath != null && !listBasicPath.getType().isListNode()) {
            listBasicPath = listBasicPath.getParent();
        }

        return listBasicPath;
    }

    /**
     * This method returns the basic path instance that represents the affiliated list node
     * instance or {@code null} if this path isn't related to a list.
     *
     * @return  the basic path instance that represent the affiliated list node
     */
    public BasicPath getListNodePathOrNull() {
        return this.listNodePathOrNull;
    }

    /**
     * This method returns the basic path instance that represents the list count
     * of the affiliated list node instance or {@code null} if this path isn't related to a list.
     *
     * @return  the basic path instance that represent the affiliated list count
     */
    public BasicPath getListCountPathOrNull() {
        return this.listCountPathOrNull;
    }

    /**
     * This method returns the basic path instance that represents the list entry
     * of the affiliated list node instance or {@code null} if this path isn't related to a list.
     *
     * @return  the basic path instance that represent the affiliated list node instance
     */
    public BasicPath getListEntryPathOrNull() {
        return this.listEntryPathOrNull;
    }

    /**
     * This method creates the indexed path for a basic path that doesn't need any list indices.
     *
     * @return  the instantiated indexed path ({@link IndexedPath})
     * @throws SettingPathInconsistencyException this exception is being thrown, if an indexed path can't be built
     */
    public IndexedPath createIndexedPath()
            throws SettingPathInconsistencyException {
        // Only valid for paths with no list entry on the way from the root. Otherwise it throws
        // for missing indices.
        return createIndexedPath(this, 0, emptyIndexList);
    }

    /**
     * This method creates an indexed path with the specified list of indices, that match
     * to the list entries being contained in the paths that are contained in the path segment
     * that is represented by this {@link BasicPath} instance.
     *
     * E.g. if this path instance represents "SettingsPath.List[].List2.Entry.SettingName"
     * and you want to create the indexed path "SettingsPath.List[12].List2[25].Entry.SettingName",
     * you have to call {@code indexedPathFromBasicPath.createIndexedPath(12, 25)};
     *
     * This methods caches already instantiated indexed paths.
     *
     * @param indices     the list of indices that shall have access to list entries of the represented path
     * @return            the instantiated indexed path ({@link IndexedPath})
     * @throws SettingPathInconsistencyException this exception is being thrown, if an indexed path can't be built
     */
    public IndexedPath createIndexedPath(int... indices)
            throws SettingPathInconsistencyException {
        return createIndexedPath(this, indices.length, indices);
    }

    /**
     * This method is being provided for convenience for the case that only
     * one list index needs to be put. In order to create an indexed path
     * for a basic path where only one list index needs to be set.
     *
     * @param index the index for the first contained list
     * @return      the instantiated indexed path ({@link IndexedPath})
     * @throws SettingPathInconsistencyException this exception is being thrown, if an indexed path can't be built
     */
    public IndexedPath createIndexedPath(int index)
            throws SettingPathInconsistencyException {
        // A single int argument binds to this overload rather than to the varargs one, because
        // fixed-arity methods win overload resolution. The two-int overload works the same way.
        return createIndexedPath(this, index);
    }

    /**
     * This method is being provided for convenience for the case that only
     * two list indices need to be put.
     *
     * @param index0    the index for the first contained list
     * @param index1    the index for the second contained list or
     *                  the entry of the first contained list
     *
     * @return          the instantiated indexed path ({@link IndexedPath})
     * @throws SettingPathInconsistencyException this exception is being thrown, if an indexed path can't be built
     */
    public IndexedPath createIndexedPath(int index0, int index1)
            throws SettingPathInconsistencyException {
        return createIndexedPath(this, index0, index1);
    }

    /**
     * This method is being provided for convenience for the case that the indices are
     * contained in an array, where the beginning of the array contains all the used indices
     * and the ending of the array contains values that need to be ignored.
     *
     * E.g. if indices contains 2,5,7,12 and usedArrayLength is 2, the created indexed path
     * will only contain the list indices for 2 and 5.
     *
     * @param indices           the list of indices that shall have access to list entries of the represented path
     * @param usedArrayLength   the amount of indices to use
     * @return                  the instantiated indexed path ({@link IndexedPath})
     * @throws SettingPathInconsistencyException this exception is being thrown, if an indexed path can't be built
     */
    public IndexedPath createIndexedPath(int usedArrayLength, int indices[])
            throws SettingPathInconsistencyException {
        return createIndexedPath(this, usedArrayLength, indices);
    }

    /**
     * This method prints the basic paths information, including sub/child-paths to the log
     */
    public void printToLog() {
        // Logs this node and, recursively, its whole subtree.
        ManagedLog.iTagged(LOG_TAG, "BasicPath", "path: %s type:%s",
            this.pathAsString, this.type);

        if (isListNode()) {
            ManagedLog.iTagged(LOG_TAG, "BasicPath", "  is list node:");
            // Count and entry paths are set for every list node built through fromPathBuilder, so
            // they are not null here.
            ManagedLog.iTagged(LOG_TAG, "BasicPath", "    list count path: " + this.listCountPathOrNull.getPathAsString());
            ManagedLog.iTagged(LOG_TAG, "BasicPath", "    list entry path: " + this.listEntryPathOrNull.getPathAsString());
        }

        ManagedLog.iTagged(LOG_TAG, "BasicPath", "  child count: %d", this.children.size());
        for (BasicPath childPath : this.children) {
            childPath.printToLog();
        }
    }

    /**
     * This method creates an indexed path with the specified list of indices, that match
     * to the list entries being contained in the paths that are contained in the path segment
     * that is represented by this {@link BasicPath} instance.
     *
     * E.g. if this path instance represents "SettingsPath.List[].List2.Entry.SettingName"
     * and you want to create the indexed path "SettingsPath.List[12].List2[25].Entry.SettingName",
     * you have to call {@code indexedPathFromBasicPath.createIndexedPath(12, 25)};
     *
     * This methods caches already instantiated indexed paths.
     *
     * @param originatingBasicPath  the basic path instance that this method is being called on
     * @param usedArrayLength       the amount of indices to use from the beginning of the array
     * @param listIndicesToUse      the list of indices that shall have access to list entries of the represented path
     * @return the instantiated indexed path ({@link IndexedPath})
     * @throws SettingPathInconsistencyException this exception is being thrown, if an indexed path can't be built
     */
    public static IndexedPath createIndexedPath(
            BasicPath originatingBasicPath,
            int usedArrayLength,
            int... listIndicesToUse)
            throws SettingPathInconsistencyException {

        // Only the first usedArrayLength values are read. A negative length acts like zero.
        if (usedArrayLength > listIndicesToUse.length) {
            throw new RuntimeException();
        }

        int usedIndices = 0;

        // find cache
        CachedIndexedPathNode cachedNode = originatingBasicPath.cachedIndexedPaths;

        // Cache nodes are created before the path is validated, so a call that throws later still
        // leaves empty cache nodes behind.
        for(int keyIndex = 0; keyIndex < usedArrayLength; keyIndex++) {
            // Keys are boxed, so equal index values find the same node through equals.
            Integer key = listIndicesToUse[keyIndex];

            CachedIndexedPathNode subNode = cachedNode.subCaches.get(key);
            if(subNode == null) {
                subNode = new CachedIndexedPathNode();
                cachedNode.subCaches.put(key, subNode);
            }

            cachedNode = subNode;
        }

        // in case the indexed path for the specified list indices already exists
        if(cachedNode.indexedPath != null) {
            return cachedNode.indexedPath;
        }

        IndexedPath result = null;

        // in reverse order, enlist parents
        LinkedList<BasicPath> paths = new LinkedList<>();
        BasicPath currentBasicPath = originatingBasicPath;
        while (currentBasicPath.getParent() != null) {
            paths.addFirst(currentBasicPath);
            currentBasicPath = currentBasicPath.getParent();
        }
        paths.addFirst(currentBasicPath);

        // build IndexedPath from list of parents
        for (BasicPath path : paths) {
            // Each list-entry segment consumes the next index, outermost list first. For example,
            // List[12].List2[25] takes 12 and then 25.
            if (path.getType().isListEntry()) {
                if (usedArrayLength <= usedIndices) {
                    throw new SettingPathInconsistencyException(
                            "Not enough provided list inidices for the path to index",
                            originatingBasicPath.getPathAsString());
                }

                int useIndex = listIndicesToUse[usedIndices++];
                result = new IndexedPath(path, result, useIndex);
            }
            else {
                // Segments that are not list entries contribute their element name instead of an
                // index.
                result = new IndexedPath(path, result, path.getElementAsString());
            }
        }

        // Surplus indices are rejected after the build, before anything is cached. Only complete,
        // consistent paths reach the cache.
        if(usedIndices < usedArrayLength) {
            throw new SettingPathInconsistencyException(
                    "Too many indices were provided for the specified path",
                    originatingBasicPath.getPathAsString());
        }

        cachedNode.indexedPath = result;

        return result;
    }

    /**
     * This method is being provided for convenience for the case that only
     * one list index needs to be put. In order to create an indexed path
     * for a basic path where only one list index needs to be set.
     *
     * @param originatingBasicPath  the basic path instance that this method is being called on
     * @param index the index for the first contained list
     * @return      the instantiated indexed path ({@link IndexedPath})
     * @throws SettingPathInconsistencyException this exception is being thrown, if an indexed path can't be built
     */
    public static IndexedPath createIndexedPath(
            BasicPath originatingBasicPath,
            int index)
            throws SettingPathInconsistencyException {
        // Overwriting the shared array later does not change earlier results: indices leave it
        // only as boxed cache keys and int values.
        singleEntryIndexList[0] = index;

        return BasicPath.createIndexedPath(
                originatingBasicPath,
                singleEntryIndexList.length,
                singleEntryIndexList);
    }

    /**
     * This method is being provided for convenience for the case that only
     * two list indices need to be put.
     *
     * @param originatingBasicPath  the basic path instance that this method is being called on
     * @param index0  the index for the first contained list
     * @param index1  the index for the second contained list or
     *                the entry of the first contained list
     * @return        the instantiated indexed path ({@link IndexedPath})
     * @throws SettingPathInconsistencyException this exception is being thrown, if an indexed path can't be built
     */
    public static IndexedPath createIndexedPath(
            BasicPath originatingBasicPath,
            int index0,
            int index1)
            throws SettingPathInconsistencyException {

        pairEntryIndexList[0] = index0;
        pairEntryIndexList[1] = index1;

        return BasicPath.createIndexedPath(
                originatingBasicPath,
                pairEntryIndexList.length,
                pairEntryIndexList);
    }

    @Override
    public Iterator<BasicPath> iterator() {
        // Pre-order walk that computes the following node eagerly. After this node's subtree it
        // climbs to the ancestors' later siblings. Started from a non-root node, it therefore
        // continues into the rest of the tree, and only from the root does it cover exactly one
        // tree.
        Iterator<BasicPath> iterator = new Iterator<BasicPath>() {
            private BasicPath nextPath = BasicPath.this;

            @Override
            public boolean hasNext() {
                return nextPath != null;
            }

            @Override
            public BasicPath next() {

                BasicPath result = nextPath;

                if (result == null) {
                    // there isn't an next element
                    throw new NoSuchElementException();
                } else if (nextPath.getChildren().isEmpty()) {
                    // there are no children below this one, so get the next path of this list

                    // search for entry and decide between next siblings or next on parent level
                    BasicPath currentEntry = nextPath;
                    // stays null if no further path follows, which ends the iteration
                    nextPath = null;

                    while (currentEntry.getParent() != null) {
                        BasicPath parent = currentEntry.getParent();
                        List<BasicPath> siblingPaths = currentEntry.getParent().getChildren();

                        int index = siblingPaths.indexOf(currentEntry);

                        // For example, with 3 siblings at index 1, 2 > 1 selects index 2. At
                        // index 2 nothing follows, so the walk climbs to the parent.
                        int lastSiblingIndex = siblingPaths.size() - 1;
                        if (lastSiblingIndex > index) {
                            nextPath = siblingPaths.get(index + 1);
                            break;
                        } else {
                            currentEntry = parent;
                        }
                    }
                } else {
                    // next entry is the first path of the children list
                    nextPath = nextPath.getChildren().get(0);
                }

                return result;
            }

            @Override
            public void remove() {
                // The tree is fixed after construction, so removal is not supported.
                throw new UnsupportedOperationException();
            }
        };

        return iterator;
    }

    @Override
    public String toString() {
        return this.pathAsString;
    }
}
