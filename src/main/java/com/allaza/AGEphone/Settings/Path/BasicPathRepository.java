package com.allaza.AGEphone.Settings.Path;

import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Read-only view built once from a finished builder tree. Root paths are kept in insertion order,
 * and every path in the tree is reachable by its string.
 */
public class BasicPathRepository implements Iterable<BasicPath> {
	/**
	 * Private constructor. Use static factory method to construct BasicPathRepository instances.
	 */
	private BasicPathRepository(BasicPathBuilderRepository pathBuilderRepository) {
		// The field initializers declared below run before this body, so rootPaths and
		// pathMappings already exist here.
		for (PathBuilderNode node: pathBuilderRepository.getRootNodes() ) {
			rootPaths.add( BasicPath.fromPathBuilder(null, node) );
		}
		
		// The list is frozen only after all roots are added. Callers of getRootPaths cannot modify
		// it.
		rootPaths = Collections.unmodifiableList(rootPaths);
		
		// construct path mappings
		LinkedList<BasicPath> pendingNodes = new LinkedList<BasicPath>();
		
		for (BasicPath path : rootPaths) {
			pendingNodes.add(path);
		}
		
		BasicPath currentNode;
		
		// Breadth-first walk that registers every path, not only the roots. If two paths had the
		// same string, the later one would win.
		while (!pendingNodes.isEmpty()) {
			currentNode = pendingNodes.poll();
			pathMappings.put(currentNode.getPathAsString(), currentNode);
			
			for (BasicPath childNode : currentNode.getChildren() ) {
				pendingNodes.add(childNode);
			}
		}
		
	}
	
	/**
	 * Static factory method to create new instances of BasicPathRepository.
	 * @param pathBuilderRepository input data to initialize BasicPathRepository
	 * @return newly constructed BasicPathRepository instance
	 */
	static BasicPathRepository fromBasicSettingPathBuilderRepository(BasicPathBuilderRepository pathBuilderRepository) {
		return new BasicPathRepository(pathBuilderRepository);
	}
	
	/**
	 * Root paths.
	 */
	private List<BasicPath> rootPaths = new LinkedList<BasicPath>();
	
	/**
	 * Mappings between basic string path representations and constructed BasicPath instances (including corresponding child paths).
	 */
	private Map<String, BasicPath> pathMappings = new HashMap<String, BasicPath>();

	
	/**
	 * Get BasicPath instance that corresponds to the given basic string path representation.
	 * @param basicPathAsString basic string path representation of the requested BasicPath instance
	 * @return requested BasicPath instance
	 * @throws EntryNotFoundException when the given basic string path representation can not be found
	 */
	public BasicPath getBasicPath(String basicPathAsString) throws EntryNotFoundException {
		BasicPath path = pathMappings.get(basicPathAsString);
		
		// Unknown strings raise EntryNotFoundException instead of returning null.
		if (path == null) {
			// required path was not found
			throw new EntryNotFoundException( new UniqueKey( new String[] { basicPathAsString } ) );
		}
		
		return path;
	}
	
	/**
	 * @return immutable list containing all root paths of the current settings paths
	 */
	public List<BasicPath> getRootPaths() {
		return rootPaths;
	}

	@Override
	public Iterator<BasicPath> iterator() {
		// Chains each root path's own iterator in root order. remove is not supported.
		return new Iterator<BasicPath>() {
			// iterates through the root paths, using each root path's own iterator in turn
			private Iterator<BasicPath> rootPathIterator = rootPaths.iterator();
			// Null when there are no root paths; both hasNext and next treat that as exhausted.
			private Iterator<BasicPath> rootPathSubIterator = rootPathIterator.hasNext() ? rootPathIterator.next().iterator() : null;
			
			@Override
			public void remove() {
				// not supported
				throw new UnsupportedOperationException();
			}

			@Override
			public BasicPath next() {
				if (rootPathSubIterator == null) { // if no root path elements can be found
					throw new NoSuchElementException();
				}
				
				// there are more elements in current subIterator
				if (rootPathSubIterator.hasNext()) {
					return rootPathSubIterator.next();
				}
				
				// we do not have any more elements, check if we can start another rootPath subiterator
				while (rootPathIterator.hasNext()) {
					rootPathSubIterator = rootPathIterator.next().iterator();
					
					if (rootPathSubIterator.hasNext()) {
						return rootPathSubIterator.next();
					}
				}
				
				throw new NoSuchElementException();
			}

			@Override
			public boolean hasNext() {
				if (rootPathSubIterator == null) { // if no root path elements can be found
					return false;
				}
				
				if (rootPathSubIterator.hasNext() || rootPathIterator.hasNext()) {
					return true;
				}
				
				return false;
			}
			
		};
	}

	
	/**
	 * Prints this repository to the log output using ManagedLog.
	 */
	public void printToLog() {
		for (BasicPath path : rootPaths) {
			path.printToLog();
		}
	}
}
