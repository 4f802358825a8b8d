/*
 * Set of workstream filters keyed by id, together with the id of the default filter.
 * WorkstreamFilterModel.getByIdOrDefault looks the default up in this map whenever a requested id
 * is null or not present. Callers reading one filter use getFilterById, while getFilters exposes
 * the whole immutable map.
 */
package de.braretix.onx.workstream.shared.model;

import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamFilterListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id looked up in _filters as the fallback; it has to be a key of that map for the fallback to
	 * find a model.
	 */
	private WorkstreamFilterId _defaultfilter;

	private ImmutableMap<WorkstreamFilterId, WorkstreamFilterModel> _filters;

	@Deprecated
	public WorkstreamFilterListModel() {
	}

	public WorkstreamFilterListModel(final WorkstreamFilterId defaultfilter,
	        final ImmutableMap<WorkstreamFilterId, WorkstreamFilterModel> filters) {
		super();
		this._defaultfilter = defaultfilter;
		this._filters = filters;
	}

	@Nonnull
	public WorkstreamFilterId getDefaultfilter() {
		return _defaultfilter;
	}

	/**
	 * A map miss gives null, which is handed to ObjectUtil.checkNotNull instead of being returned
	 * as is.
	 */
	@Nonnull
	public WorkstreamFilterModel getFilterById(final WorkstreamFilterId id) {
		return ObjectUtil.checkNotNull(_filters.get(id));
	}

	@Nonnull
	public ImmutableMap<WorkstreamFilterId, WorkstreamFilterModel> getFilters() {
		return _filters;
	}

	@Override
	public String toString() {
		// Prints the map size instead of its entries, and null for the size when no map was set.
		return MoreObjects.toStringHelper(this)
		        .add("defaultfilter", _defaultfilter)
		        .add("filters", _filters == null ? null : _filters.size())
		        .toString();
	}

}
