package com.allaza.AGEphone.Settings.Path;

import java.util.LinkedList;
import java.util.regex.Pattern;

public class IndexedPath extends SettingsPath implements Comparable<IndexedPath> {
	/**
	 * Instances of this class represent paths in the settings tree.
	 * An IndexedPath contains references to all ancestor entries/parents (using instance references).
	 * Child paths are not available in instances of this class.
	 * 
	 * An instance of this class also contains essential path information, e.g.: its string path representation, its corresponding BasicPath instance, parent ...
	 */
	
	/**
	 * Contains string constants to convert indexed path string representations to basic path string representations.
	 * The string constants are composed from SettingsPathConstants.PATH_SEPARATOR and regular expressions.
	 */
	private static final String basicPathConversionFormatStringForIndices = String.format("%s\\d+(?=%s)", SettingsPathConstants.PATH_SEPARATOR, SettingsPathConstants.PATH_SEPARATOR);
	/**
	 * Regex patterns for index elements in the middle and at the end of a path. PATH_SEPARATOR is
	 * inserted unescaped, so it must not be a regex metacharacter.
	 */
	private static final String basicPathConversionFormatStringForIndicesAtEndOfPath = String.format("%s\\d+$", SettingsPathConstants.PATH_SEPARATOR);
	private static final String basicPathConversionReplacementString = String.format("%s%s", SettingsPathConstants.PATH_SEPARATOR, "*");
	private static final String basicPathConversionReplacementStringAtEndOfPath = String.format("%s%s", SettingsPathConstants.PATH_SEPARATOR, "*");

	
	/**
	 * Constructs new IndexedPath instances from their components (i.e. BasicPath, parent entry, and element string/index path element)
	 * @param correspondingBasicPath BasicPath instance that corresponds to the IndexedPath to be constructed
	 * @param parentPath parent path, i.e. the path to the parent entry of the IndexedPath to be constructed
	 * @param listEntryIndex settings entry identifier (index of parent) - integer variant
	 */
	public IndexedPath(BasicPath correspondingBasicPath, IndexedPath parentPath, int listEntryIndex) {
		// The int form marks a list entry; its element text is the decimal index, e.g. 3 gives
		// "3".
		this(correspondingBasicPath, parentPath, true, listEntryIndex, String.valueOf(listEntryIndex) );
	}
	
	/**
	 * Constructs new IndexedPath instances from their components (i.e. BasicPath, parent entry, and element string/index path element)
	 * @param correspondingBasicPath BasicPath instance that corresponds to the IndexedPath to be constructed
	 * @param parentPath parent path, i.e. the path to the parent entry of the IndexedPath to be constructed
	 * @param settingsEntryElementStringPath settings entry identifier (index of parent) - string variant
	 */
	public IndexedPath(BasicPath correspondingBasicPath, IndexedPath parentPath, String settingsEntryElementStringPath) {
		// The string form is never a list entry, so listEntryIndex stays -1.
		this(correspondingBasicPath, parentPath, false, -1, settingsEntryElementStringPath );
	}
	
	/**
	 * Common constructor used by the public constructors.
	 */
	private IndexedPath(BasicPath correspondingBasicPath, IndexedPath parentPath, boolean isListEntry, int listEntryIndex, String settingsEntryElementStringPath) {
		// The full path string is built from the parent before any field is set, so it cannot
		// depend on instance state.
		super( initializePathAsString(parentPath, settingsEntryElementStringPath) );
		
		this.correspondingBasicPath = correspondingBasicPath;
		this.parentPath = parentPath;
		this.elementAsString = settingsEntryElementStringPath;
		
		this.isListEntry = isListEntry;
		this.listEntryIndex = listEntryIndex;
	}
	
	/**
	 * Builds the string path representation from the parent's path and the given path element.
	 * @param parentPath IndexedPath instance that corresponds to the parent of the current path to initialize
	 * @param elementString string/index path element of the current path to initialize
	 * @return initialized string path representation for the current path to initialize
	 */
	private static String initializePathAsString( IndexedPath parentPath, String elementString) {
		// A root path has no leading separator: root "a" with child "b" gives "a" + PATH_SEPARATOR
		// + "b".
		if (parentPath != null) {
			return parentPath.getPathAsString() + SettingsPathConstants.PATH_SEPARATOR + elementString;
		}
		
		return elementString;
	}
	
	/**
	 * basic path instance that corresponds to current indexed path
	 */
	private BasicPath correspondingBasicPath;	
	
	/**
	 * parent IndexedPath instance
	 */
	private IndexedPath parentPath;
	
	/**
	 * string/index path element of current indexed path
	 */
	private String elementAsString;
	
	/**
	 * true if current indexed path corresponds to a list entry
	 */
	private boolean isListEntry;
	
	/**
	 * if current indexed path corresponds to a list entry, this field contains the list index
	 */
	private int listEntryIndex;
	

	/**
	 * @return basic path instance that corresponds to current indexed path
	 */
	public BasicPath getBasicPath() {
		return correspondingBasicPath;
	}
	
	/**
	 * @return parent indexed path instance
	 */
	public IndexedPath getParentPath() {
		return parentPath;
	}
	
	/**
	 * @return settings entry identifier (index of parent) - string variant
	 */
	public String getElementAsString() {
		return elementAsString;
	}

	/**
	 * @return string path representation for the current indexed path
	 */
	public String getPathAsString() {
		return pathAsString;
	}
	
	/**
	 * @return list indices count between root node and current indexed path
	 */
	public int retrieveListIndicesCount() {
		// Walks every ancestor on each call, so the cost grows with path depth.
		int count = isListEntry ? 1 : 0;
		
		if (parentPath != null) {
			count += parentPath.retrieveListIndicesCount();
		}
		
		return count;
	}
	
	/**
	 * @return list indices between root node and current indexed path
	 */
	public int[] retrieveListIndices() {
		// The array is sized to the exact count, so the recursive fill ends at position -1.
		int[] listIndexArrayToUse = new int[retrieveListIndicesCount()];
		
		retrieveListIndices(listIndexArrayToUse);
		
		return listIndexArrayToUse;
	}
	
	/**
	 * Fills the given array with this path's and its parents' list indices.
	 * @param listIndexArrayToUse array to use for placing the list indices (note that the arrays size matches the size of this path\s list indices, no list indices count is added)
	 */
	public void retrieveListIndices(int[] listIndexArrayToUse) {
		// Fills from the last slot backwards while walking up, so the result is root-first. With
		// separator "/", "a/2/b/5" gives [2, 5].
		retrieveListIndices(listIndexArrayToUse, listIndexArrayToUse.length - 1);
	}
	
	/**
	 * Fills the given array with this path's and its parents' list indices.
	 * @param listIndexArrayToUse array to use for placing the list indices (note that the arrays size matches the size of this path\s list indices, no list indices count is added)
	 * @param nextArrayPositionToUse determines position in array to use: start of list indices (max. length of array)
	 */
	public void retrieveListIndices(int[] listIndexArrayToUse, int nextArrayPositionToUse) {
		if (isListEntry) {
			listIndexArrayToUse[nextArrayPositionToUse] = listEntryIndex;
			
			// this functionality consumes one position from the list indices array
			// usually this is the last position (therefore we use and reduce it before traversing to the parent)
			--nextArrayPositionToUse;
		}
		
		if (parentPath != null) {
			parentPath.retrieveListIndices(listIndexArrayToUse, nextArrayPositionToUse);
		}
		else {
			// we should have filled the whole array
			if (nextArrayPositionToUse != -1) {
				// Reached when the array size or start position does not match this path's list
				// index count.
				throw new RuntimeException();
			}
		}
		
	}

	
	/**
	 * Indexed paths are equal if they are completely equal, i.e. if the string representations match.
	 * @return true if the given object is an IndexedPath instance and the string representations match
	 */
	@Override
	public boolean equals(Object object) {
		// Equality uses only the path string; the corresponding BasicPath is not compared.
		// hashCode uses the same string.
		if (object instanceof IndexedPath) {
			return this.getPathAsString().equals( ((IndexedPath) object).getPathAsString() );
		}
		else {
			return false;
		}
	}

	/**
	 * Returns hash based on string representation. 
	 * @return current instance's hash code
	 */
	@Override
	public int hashCode() {
		return this.pathAsString.hashCode();
	}
	
	/**
	 * Compares this indexed path to another indexed path through string comparison of their string representations.
	 */
	@Override
	public int compareTo(IndexedPath other) {
		// Plain string order, so "a/10" sorts before "a/2".
		return this.getPathAsString().compareTo( other.getPathAsString() );
	}
	
	/**
	 * Converts given indexed path string representation to a basic path representation (e.g. replaces "/0/" with "/*&#47;"). Consider using IndexedPath instances, where possible, and not converting indexed paths to basic paths. 
	 * @param indexedPathString indexed path string representation, for which to generate the corresponding basic path representation string
	 * @return corresponding basic path string representation
	 */
	public static String convertToBasicPathString(String indexedPathString) {
		return indexedPathString.replaceAll(basicPathConversionFormatStringForIndices, basicPathConversionReplacementString).replaceAll(basicPathConversionFormatStringForIndicesAtEndOfPath, basicPathConversionReplacementStringAtEndOfPath);
	}
	
	/**
	 * Returns true if the current indexed path contains indices in its string representation (e.g. /0/...).
	 * @param indexedPath indexed path to check
	 * @return true if the current indexed path contains indices in its string representation (e.g. /0/...).
	 */
	public static boolean containsListIndices(IndexedPath indexedPath) {
		// Returns whether the path string contains any index element. Both
		// patterns are compiled on each call.
		String indexedPathString = indexedPath.getPathAsString();
		return Pattern.compile(basicPathConversionFormatStringForIndices).matcher(indexedPathString).find() || Pattern.compile(basicPathConversionFormatStringForIndicesAtEndOfPath).matcher(indexedPathString).find();
	}
	
	/**
	 * Extracts and returns all list indices contained in the given indexed path string representation.
	 * @param indexedPathString indexed path, for which to extract and return all list indices
	 * @return all list indices contained in the given indexed path string representation
	 */
	public static int[] retrieveListIndicesFromIndexedPathString(String indexedPathString) {
		// Only elements that follow a '/' and consist entirely of digits are collected, so a first
		// element without a leading slash is never counted. "a/0/b/12" gives [0, 12]; "a/0x/b"
		// gives []. A digit run beyond int range makes Integer.valueOf throw
		// NumberFormatException.
		LinkedList<Integer> indices = new LinkedList<Integer>();
		
		int currentSubStringCnt = 0;
		int currentSubStringStartIdx;
		int currentSubStringEndIdx;
		int strLength = indexedPathString.length();
		
		char currentChar;
		currentChar = 'a';
		
		while ( currentSubStringCnt < strLength ) {
			// skip to the next slash (ignore normal characters)
			while ( currentChar != '/' && (currentSubStringCnt < strLength) ) {
				currentChar = indexedPathString.charAt( currentSubStringCnt );
				++currentSubStringCnt;
			}
			
			// the substring starts behind the slash; it stays empty unless it turns out to be a number
			currentSubStringStartIdx = currentSubStringCnt;
			currentSubStringEndIdx = currentSubStringStartIdx;

			// we want to search until we find the next slash or a non-digit character
			while ( currentSubStringCnt < strLength ) {
				currentChar = indexedPathString.charAt( currentSubStringCnt );
				++currentSubStringCnt;
				
				if (currentChar == '/') {
					// we have found the next slash, exclude it from the substring
					currentSubStringEndIdx = currentSubStringCnt - 1;
					break;
				}
				if (! Character.isDigit(currentChar)) {
					// we found a non-digit element (e.g. wildcard char); ignore the current substring
					break;
				}
			} 
			
			// a number at the very end of the string is not terminated by a slash
			if (currentSubStringCnt == strLength && currentSubStringStartIdx != currentSubStringCnt && Character.isDigit(currentChar)) {
				currentSubStringEndIdx = strLength;
			}
			
			// check whether the substring is empty
			if (currentSubStringStartIdx < currentSubStringEndIdx) {
				// substring contains elements; parse Integer and add to "indices" array
				indices.add( Integer.valueOf( indexedPathString.substring(currentSubStringStartIdx, currentSubStringEndIdx) ) );
			}
			
		}
		
		
		// copy Integer values into primitive int array
		int idx = 0;
		// An empty list of indices yields an empty array, never null.
		int indicesInts[] = new int[ indices.size() ];
		for (int index : indices) {
			indicesInts[idx] = index;
			++idx;
		}
		
		return indicesInts;
	}
	
	
	/**
	 * @return string path representation for current indexed path
	 */
	public String toString() {
		return pathAsString;
	}
}
