package client;

import app.LogEntry;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Holds a reference to a tree node together with a visited flag.
 */
final class TreeNodeHolder extends LogEntry {
	//~ Instance fields --------------------------------------------------------

	// reference to a tree node
	DefaultMutableTreeNode node = null;
	// visited flag
	boolean visited = false;
}
