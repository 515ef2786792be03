/*
 * Holds one prefix of a setting path while the path tree is built: its full path string, last
 * element, parent link, children and optional element definition. finishConstruction derives the
 * node's element type and checks list rules; it reads the parent's type and Count child, so each
 * parent must be finished before its children. For a list node it records the "Count" child and
 * the "*" child so later lookups need no scan.
 */
package com.allaza.AGEphone.Settings.Path;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;

import java.util.LinkedList;
import java.util.List;

public class PathBuilderNode {
	private static final String LOG_TAG = "PathBuilderNode";
	
	PathBuilderNode(String pathAsString, String elementAsString, PathBuilderNode parent) {
		this.pathAsString = pathAsString;
		
		this.parent = parent;
		this.elementAsString = elementAsString;
	}
	
	
	/**
	 * Filled by the builder repository, in the order in which descendant prefixes were first
	 * added.
	 */
	private List<PathBuilderNode> children = new LinkedList<PathBuilderNode>();

	
	private String pathAsString;
	private String elementAsString;
	
	private PathBuilderNode parent;
	/**
	 * Stays null until finishConstruction runs, so getIsListNode returns false before then.
	 */
	private BasicPath.PathElementType type;
	private SettingsElementDefinition elementDefinition;
	
	// used to speed up lookups for information that can be found out when scanning all path elements
	private PathBuilderNode listCountNode = null;
	private PathBuilderNode listEntryNode = null;
	
	
	void setElementDefinition(SettingsElementDefinition elementDefinition) {
		this.elementDefinition = elementDefinition;
	}

	void addChildNode(PathBuilderNode node) {
		children.add(node);
	}
	
	// called when path building is completed
	void finishConstruction() {
		final boolean isList = (elementDefinition != null) ? elementDefinition.getIsList() : false;
		// A child of a list node is a list entry unless it is that list's Count child. Example:
		// for list L with children Count and *, Count is not a list entry and * is; any other
		// child of L also becomes a list entry and then fails the wildcard check below.
		final boolean isListEntry = (parent != null && parent.getIsListNode() && parent.listCountNode != this); 
		
		// determine element type
		final boolean isAtomic = (children.size() == 0);
		// A node without children is atomic even if its definition marks it as a list; such a node
		// then fails the Count check below.
		if (isAtomic) {
			if (isListEntry) {
				type = BasicPath.PathElementType.ATOMIC_LIST_ENTRY;
			}
			else {
				type = BasicPath.PathElementType.ATOMIC;
			}
		}
		else {
			// not atomic, i.e. compound
			if (! isList) {
				if (isListEntry) {
					type = BasicPath.PathElementType.COMPOUND_LIST_ENTRY;
				}
				else {
					type = BasicPath.PathElementType.COMPOUND;
				}
			}
			else {
				// we have to be either a "list node" (which also can be a "list node and list entry")
				if (isListEntry) {
					type = BasicPath.PathElementType.LIST_NODE_LIST_ENTRY;
				}
				else {
					type = BasicPath.PathElementType.LIST_NODE;
				}
			}
		}
		
		
		
		
		if (isList) {
			// Reset before scanning so a repeated call does not keep children found earlier.
			listCountNode = null;
			listEntryNode = null;
			
			for (PathBuilderNode child : children) {
				if ( child.getElementAsString().equals("Count") ) {
					listCountNode = child;
				}
				else if ( child.getElementAsString().equals("*") ) {
					if (listEntryNode != null) {
						throw new RuntimeException();
					}
					
					listEntryNode = child;
				}
			}
			
			// validate list semantics
			if (listCountNode == null) {
				// Both list checks name the expected missing path, e.g. a list at L needs L plus
				// the separator plus Count.
				final String expectedCountPath = pathAsString + SettingsPathConstants.PATH_SEPARATOR + "Count";
				throw new RuntimeException("List does not specify count element, you have to define a path for a count element: " + expectedCountPath);
			}
			
			if (listEntryNode == null) {
				final String expectedListEntryPath = pathAsString + SettingsPathConstants.PATH_SEPARATOR + "*" + String.format("(%s...)", SettingsPathConstants.PATH_SEPARATOR);
				throw new RuntimeException("A list was specified but no list entries, you have to define list entry: " + expectedListEntryPath);
			}
		}
		
		
		// Wildcard placement is checked both ways: a list entry must be named "*", and a "*"
		// element must sit under a list node.
		if (isListEntry) {
			if (! elementAsString.equals("*")) {
				throw new RuntimeException(String.format(
					"Direct list entries have to use the list wildcard as path element: \n"
						+ "  path that failed: %s \n" 
						+ "  required path: %s"
					, pathAsString
					, parent.getPathAsString() + SettingsPathConstants.PATH_SEPARATOR + "*") );
			}
		}
		else {
			if (elementAsString.equals("*")) {
				throw new RuntimeException( String.format("You specified this element as list entry, but the parent element was not specified as list: \n  %s", pathAsString) );
			}
		}
	}

	
	public BasicPath.PathElementType getType() {
		return type;
	}
	public String getPathAsString() {
		return pathAsString;
	}
	public String getElementAsString() {
		return elementAsString;
	}
	public PathBuilderNode getParent() {
		return parent;
	}
	public List<PathBuilderNode> getChildren() {
		return children;
	}
	SettingsElementDefinition getElementDefinition() {
		return elementDefinition;
	}
	
	private boolean getIsListNode() {
		return (type == BasicPath.PathElementType.LIST_NODE || type == BasicPath.PathElementType.LIST_NODE_LIST_ENTRY);
	}
	
	private boolean getIsListEntry() {
		return (type == BasicPath.PathElementType.ATOMIC_LIST_ENTRY || type == BasicPath.PathElementType.COMPOUND_LIST_ENTRY || type == BasicPath.PathElementType.LIST_NODE_LIST_ENTRY);
	}
	
	public PathBuilderNode getListCountNode() {
		return listCountNode;
	}
	public PathBuilderNode getListEntryNode() {
		return listEntryNode;
	}
	
	
	
	/**
	 * Logs this node and its direct children, then recurses, giving a depth-first pre-order dump.
	 */
	public void printToLog() {
		ManagedLog.iTagged(LOG_TAG, "PathBuilderNode", "builder node path: %s type: %s", pathAsString, type);
		
		ManagedLog.iTagged(LOG_TAG, "PathBuilderNode", "  parent path: %s", getParent() == null ? "" : getParent().getPathAsString() );
		
		ManagedLog.iTagged(LOG_TAG, "PathBuilderNode", "  child count: %d", children.size() );
		for (PathBuilderNode child : children) {
			ManagedLog.iTagged(LOG_TAG, "PathBuilderNode", "  child path: %s", child.getPathAsString() );
		}

		for (PathBuilderNode child : children) {
			child.printToLog();
		}
	}
}
