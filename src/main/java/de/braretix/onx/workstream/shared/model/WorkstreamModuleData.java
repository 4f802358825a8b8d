package de.braretix.onx.workstream.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.Nonnull;

/**
 * A {@link ModuleData} for workstreams, which holds the id of the parent the workstream data was requested for.
 * 
 */
public class WorkstreamModuleData implements ModuleData
{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 3L;
	private final GlobalId _parentId;

	public WorkstreamModuleData(@Nonnull final GlobalId parentId)
	{
		_parentId = parentId;
	}

	@Nonnull
	public GlobalId getParentId()
	{
		return _parentId;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this).add("parentId", _parentId).toString();
	}

	/**
	 * A parent id is always present, so this module data always reports that it has data.
	 */
	@Override
	public boolean hasData()
	{
		return true;
	}
}
