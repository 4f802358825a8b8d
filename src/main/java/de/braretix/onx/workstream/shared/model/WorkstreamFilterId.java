/*
 * String-based identifier of a workstream filter, used as the key in WorkstreamFilterListModel's
 * map and held by each WorkstreamFilterModel.
 */
package de.braretix.onx.workstream.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

public class WorkstreamFilterId extends StringId {
	private static final long serialVersionUID = 1L;
	
	@Deprecated
	public WorkstreamFilterId() {}

	public WorkstreamFilterId(@Nonnull final String id) {
		super(id);
	}
}
