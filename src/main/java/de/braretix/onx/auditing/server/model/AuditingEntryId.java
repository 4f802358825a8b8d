/*
 * Identifies one audit entry by a long value, passed unchanged to the LongId constructor.
 */
package de.braretix.onx.auditing.server.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * ID of an auditing entry
 */
public class AuditingEntryId extends LongId {

	private static final long serialVersionUID = 1L;

	public AuditingEntryId(final long value) {
		super(value);
	}

}
