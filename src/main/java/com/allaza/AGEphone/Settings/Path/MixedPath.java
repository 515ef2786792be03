package com.allaza.AGEphone.Settings.Path;

import com.allaza.AGEphone.Helper.ErrorManager;

import java.util.LinkedList;

public class MixedPath extends SettingsPath {
	/**
	 * The MixedPath class is a container for IndexedPath and BasicPath instances that correspond to the same basic path (i.e. they correspond to the same settings entry description/meta data).
	 * 
	 * With MixedPath, even instances of BasicPath (which actually correspond to settings tree defining paths) can represent paths to list entries.
	 * 
	 * In addition, initialized MixedPath instances always contain a basic path instance, but do not always have a corresponding indexed path.
	 * 
	 * Each MixedPath instance represents a path, where every path element is defined.
	 * However, not every path element may be indexed (e.g. a path "a/b/*" has no corresponding indexed path).
	 */
	private static final String LOG_TAG = "MixedPath";
	
	
	/**
	 * Initializes MixedPath instances from indexed path instances.
	 */
	public MixedPath(IndexedPath indexedPath) {
		// The indices come from the indexed path in root-first order.
		super(indexedPath.getPathAsString());
		
		// we know the corresponding basic path, indexed path, and the list indices contained in its string path representation; no further initialization necessary
		this.basicPath = indexedPath.getBasicPath();
		this.indexedPath = indexedPath;
		this.indices = indexedPath.retrieveListIndices();
	}
	
	/**
	 * Initializes MixedPath instances from basic path instances.
	 * The given BasicPath instance must be either non-ambiguous or the BasicPath instance has to point to a list entry.
	 */
	public MixedPath(BasicPath basicPath) {
		// The path string is the basic path's string, so it may contain "*" elements.
		super(basicPath.getPathAsString());
		
		// we know the corresponding basic path
		this.basicPath = basicPath;
		
		// before we create the corresponding indexed path, we have to check whether the BasicPath instance is ambiguous
		if ( ! basicPath.isContainedInList() ) {
			try {
				this.indexedPath = basicPath.createIndexedPath();
			} catch (SettingPathInconsistencyException spie) {
				// The error is reported and construction continues with a null indexedPath.
				ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, spie);
			}
		}
		else {
			// paths in a list are ambiguous; we can not create a corresponding indexed path
			this.indexedPath = null;
		}
		
		// no list indices present in a non-indexed path representation
		this.indices = new int[0];
		
	}
	
	/**
	 * Initializes MixedPath instances from basic path instances.
	 * The given BasicPath instance can point to a list entry.
	 */
	public MixedPath(BasicPath basicPath, int... indices) {
		// The given array is stored as passed, not copied, so later changes by the caller are
		// visible here.
		super(constructPath(basicPath, indices));
		
		// we know the corresponding basic path and the given indices
		this.basicPath = basicPath;
		this.indices = indices;
		
		// construct corresponding indexed path
		try {
			// Fewer indices than list levels lead here. The mixed path keeps its "*"-containing
			// string and reports no error.
			this.indexedPath = basicPath.createIndexedPath(indices);
		} catch (SettingPathInconsistencyException spie) {
			// no indexed path can be created for the given indices
			indexedPath = null;
		}
		
	}
	
	/**
	 * @param basicPath BasicPath instance to construct a path for
	 * @param indices list indices to use
	 * @return settings tree path as string; ambiguous paths result in "*" elements in the path string
	 */
	private static String constructPath(BasicPath basicPath, int... indices) {
		// construct basicPathAsString
		LinkedList<BasicPath> path = new LinkedList<BasicPath>();
		
		// Collects the ancestor chain root-first so the indices can be applied from the top down.
		while (basicPath.getParent() != null) {
			path.addFirst(basicPath);
			basicPath = basicPath.getParent();
		}
		path.addFirst(basicPath);
		
		// iterate through BasicPath instances and construct path
		String pathAsString = "";
		String currentElementAsString;
		int indexIndex = 0;
		
		for (BasicPath currentBasicPath : path) {
			// check whether current path element is a list
			if ( currentBasicPath.getType().isListEntry() ) {
				if (indices.length > indexIndex) {
					currentElementAsString = String.valueOf( indices[indexIndex] );
				}
				else {
					currentElementAsString = "*";
				}
				
				++indexIndex;
			}
			else {
				// normal element
				currentElementAsString = currentBasicPath.getElementAsString();
			}
			
			pathAsString += SettingsPathConstants.PATH_SEPARATOR + currentElementAsString;
		}
		
		
		return pathAsString;
	}

	
	/**
	 * @param other IndexedPath instance to compare with
	 * @return true if both refer to the same basic path and the indices of this mixed path match the corresponding indices of the other path
	 * We do not check whether the MixedPath has an indexed path representation (i.e. this method will also work on ambiguous MixedPaths).
	 */
	public boolean doesMatchGenerical(IndexedPath other) {
		// both have to refer to the same BasicPath instance
		if ( other.getBasicPath() != basicPath ) {
			return false;
		}
		
		int[] otherListIndices = other.retrieveListIndices();
		for (int i = 0; i < indices.length; i++) {
			if (indices[i] != otherListIndices[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * basic path instance that corresponds to current mixed path
	 */
	private BasicPath basicPath;
	
	/**
	 * indexed path instance that corresponds to current mixed path
	 */
	private IndexedPath indexedPath;
	
	
	/**
	 * @return true if this MixedPath can be represented as a complete IndexedPath, i.e. if every path element is indexed
	 */
	public boolean isCompletelyIndexed() {
		// the indexed path is only set when it could be constructed
		return (this.indexedPath != null);
	}

	
	/**
	 * list indices that apply to the current mixedPath
	 */
	private int[] indices;
	
	
	/**
	 * @return basic path instance corresponding to this mixed path instance
	 */
	public BasicPath getBasicPath() {
		return basicPath;
	}


	/**
	 * @return indexed path instance corresponding to this mixed path instance; if it can not be constructed, null is returned
	 */
	public IndexedPath getIndexedPath() {
		return indexedPath;
	}

	
	/**
	 * @return string representation of this mixed path instance (either corresponding to an indexed or a basic path instance)
	 */
	public String getPathAsString() {
		return pathAsString;
	}
	
	
	/**
	 * @return string representation of current mixed path instance (either corresponding to an indexed or a basic path instance)
	 */
	public String toString() {
		return pathAsString;
	}
}
