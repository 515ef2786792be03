/*
 * Collects string setting paths into a tree of PathBuilderNode instances and turns that tree into
 * a BasicPathRepository. Each addPath call splits a path and walks its prefixes, reusing the node
 * already stored for a prefix or creating and linking a new one, so paths with a shared prefix
 * share ancestor nodes. buildRepository must run after all paths are added, because it finalizes
 * each node's type and list rules before passing the roots on.
 */
package com.allaza.AGEphone.Settings.Path;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BasicPathBuilderRepository {
	private static final String LOG_TAG = "BasicPathBuilderRepository";

	/**
	 * Nodes whose prefix is a single element, in insertion order; buildRepository starts its
	 * traversal from these.
	 */
	private List<PathBuilderNode> rootNodes = new LinkedList<PathBuilderNode>();
	/**
	 * Keyed by prefix string, so each prefix maps to exactly one node across all addPath calls.
	 */
	private Map<String, PathBuilderNode> pathMappings = new HashMap<String, PathBuilderNode>();


	public BasicPathBuilderRepository() {

	}

	public void addPath(String pathAsString, SettingsElementDefinition elementDefinition) {
		String[] pathElements = SettingsPath.splitStringPath(pathAsString);

		PathBuilderNode nodeToUse = null;
		PathBuilderNode parentNodeToUse = null;

		String currentPathAsString;

		String currentElement;

		for (int pathElementIndex = 0; pathElementIndex < pathElements.length; pathElementIndex++) {

			// extract path element string
			currentElement = pathElements[pathElementIndex];

			// update parent reference
			parentNodeToUse = nodeToUse;

			// construct path element text
			currentPathAsString = SettingsPath.combineStringPath(pathElements, pathElementIndex + 1);

			// validate element text

			final int length = currentElement.length();
			// Empty elements are rejected before a node is created for this prefix, though nodes
			// made for earlier prefixes of the same path stay in the maps.
			if (length == 0) {
				throw new RuntimeException(String.format("Path elements are not allowed to be empty (%s, %s, %s)", pathAsString, currentElement, currentPathAsString));
			}

			// validate no wildcards are used (only whole elements, not part of an element)
			if (length > 1 && currentElement.contains("*")) {
				// A lone "*" passes as a list wildcard, while an element such as "a*" or "**"
				// fails here.
				throw new RuntimeException(String.format("List wildcards have to be single path elements without additional text (%s, %s)", pathAsString, currentElement));
			}

			// try to find corresponding path node
			nodeToUse = pathMappings.get(currentPathAsString);
			if (nodeToUse == null) { // if not already exists
				// create node
				nodeToUse = new PathBuilderNode(currentPathAsString, currentElement, parentNodeToUse);

				// add to main map
				pathMappings.put(currentPathAsString, nodeToUse);

				// check if this is a root element
				if (parentNodeToUse != null) {
					// add child reference to parent
					parentNodeToUse.addChildNode(nodeToUse);
				}
				else {
					rootNodes.add(nodeToUse);
				}
			}


			// set parent node for next iteration
			parentNodeToUse = nodeToUse;
		}

		// Adding the same path twice replaces the earlier definition; intermediate nodes keep a
		// null definition unless they are added as paths themselves.
		nodeToUse.setElementDefinition(elementDefinition);
	}

	/**
	 * Finalizes nodes parent before child, since PathBuilderNode.finishConstruction reads the
	 * parent's computed type and Count child; any list rule violation surfaces here as a
	 * RuntimeException.
	 */
	public BasicPathRepository buildRepository() {
		for (PathBuilderNode pathBuilderNode : rootNodes) {
			constructNodeTree(pathBuilderNode);
		}

		return BasicPathRepository.fromBasicSettingPathBuilderRepository(this);
	}

	private void constructNodeTree(PathBuilderNode builderNode) {
		builderNode.finishConstruction();

		for (PathBuilderNode childBuilderNode : builderNode.getChildren()) {
			constructNodeTree(childBuilderNode);
		}
	}

	public List<PathBuilderNode> getRootNodes() {
		return rootNodes;
	}

	public void printToLog() {
		ManagedLog.iTagged(LOG_TAG, "BasicPathBuilderRepository", "Printing path mapping:");
		Iterator<Map.Entry<String, PathBuilderNode>> it = pathMappings.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, PathBuilderNode> entry = it.next();

			ManagedLog.i(LOG_TAG, "BasicPathBuilderRepository", "entry: path: %s", entry.getKey());
		}

		ManagedLog.iTagged(LOG_TAG, "BasicPathBuilderRepository", "");

		ManagedLog.iTagged(LOG_TAG, "BasicPathBuilderRepository", "Printing tree:");
		for (PathBuilderNode rootNode : rootNodes) {
			rootNode.printToLog();
		}
	}
}
