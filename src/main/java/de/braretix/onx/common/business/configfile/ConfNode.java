package de.braretix.onx.common.business.configfile;

import javax.annotation.CheckForNull;

/**
 * Represents a parsed node in an onx.conf file.
 */
public interface ConfNode {

	/**
	 * Returns the position of the node, or {@code null} if unknown.
	 *
	 */
	@CheckForNull
	ConfFilePosition getPos();

}
