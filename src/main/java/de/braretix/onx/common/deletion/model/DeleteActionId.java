/*
 * Typed long identifier for delete actions, built on the shared LongId base.
 */
package de.braretix.onx.common.deletion.model;

import de.braretix.onx.common.shared.model.LongId;

public class DeleteActionId extends LongId {

	private static final long serialVersionUID = 1L;

	public DeleteActionId( long id ) {
		super( id );
	}

}
