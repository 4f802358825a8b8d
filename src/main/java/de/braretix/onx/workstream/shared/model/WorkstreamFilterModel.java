/*
 * Immutable description of one workstream filter: its id, scope, origin strings, message-type
 * groups and a maximum message count. Four predefined filters are declared as constants. The clone
 * methods return a new model with one set replaced and everything else, id included, kept.
 * getByIdOrDefault resolves a requested filter against a WorkstreamFilterListModel and falls back
 * to that list's default filter.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamFilterModel implements Serializable {

	public static final String CFG_ALL_ENTITIES = "ALL_ENTITIES";

	/**
	 * ALL and HERE differ only in id and context. Both leave the origins and message types empty
	 * and use a limit of 30.
	 */
	public static final WorkstreamFilterModel ALL = new WorkstreamFilterModel(new WorkstreamFilterId("ALL"),
	        WorkstreamFilterContext.ALL,
	        ImmutableSet.<String>of(),
	        ImmutableSet.<WorkstreamFilterMessageType>of(),
	        30);
	public static final WorkstreamFilterModel HERE = new WorkstreamFilterModel(new WorkstreamFilterId("HERE"),
	        WorkstreamFilterContext.HERE,
	        ImmutableSet.<String>of(),
	        ImmutableSet.<WorkstreamFilterMessageType>of(),
	        30);

	/**
	 * MICROBLOG and FEED both use the ALL context and a limit of 30; they differ in which
	 * MultiWorkstreamFilterMessageType group they hold.
	 */
	public static final WorkstreamFilterModel MICROBLOG = new WorkstreamFilterModel(new WorkstreamFilterId("MICROBLOG"),
	        WorkstreamFilterContext.ALL,
	        ImmutableSet.<String>of(),
	        ImmutableSet.of(MultiWorkstreamFilterMessageType.MICROBLOG),
	        30);
	public static final WorkstreamFilterModel FEED = new WorkstreamFilterModel(new WorkstreamFilterId("FEED"),
	        WorkstreamFilterContext.ALL,
	        ImmutableSet.<String>of(),
	        ImmutableSet.of(MultiWorkstreamFilterMessageType.ALL_ACTIVITIES),
	        30);

	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final and the sets are ImmutableSets, so a model never changes after
	 * construction; the clone methods are how variants are made.
	 */
	private final WorkstreamFilterId _id;
	private final WorkstreamFilterContext _context;
	private final ImmutableSet<String> _origins;
	/**
	 * Wildcard type, so any set of a WorkstreamFilterMessageType subtype, such as
	 * MultiWorkstreamFilterMessageType, can be stored.
	 */
	private final ImmutableSet<? extends WorkstreamFilterMessageType> _messageTypes;
	private final int _maxCount;

	public WorkstreamFilterModel(final WorkstreamFilterId id,
	        final WorkstreamFilterContext context,
	        final ImmutableSet<String> origins,
	        final ImmutableSet<? extends WorkstreamFilterMessageType> messageTypes,
	        final int maxCount) {
		super();
		this._id = id;
		this._context = context;
		this._origins = origins;
		this._messageTypes = messageTypes;
		this._maxCount = maxCount;
	}

	@Nonnull
	public WorkstreamFilterId getId() {
		return _id;
	}

	@Nonnull
	public WorkstreamFilterContext getContext() {
		return _context;
	}

	@Nonnull
	public ImmutableSet<String> getOrigins() {
		return _origins;
	}

	@Nonnull
	public ImmutableSet<? extends WorkstreamFilterMessageType> getMessageTypes() {
		return _messageTypes;
	}

	public int getMaxCount() {
		return _maxCount;
	}

	/**
	 * The copy keeps this filter's id, so it resolves under the same key as the original.
	 */
	@Nonnull
	public WorkstreamFilterModel cloneWithMessageTypes(final ImmutableSet<? extends WorkstreamFilterMessageType> messageTypes) {
		return new WorkstreamFilterModel(this._id, this._context, this._origins, messageTypes, this._maxCount);
	}

	@Nonnull
	public WorkstreamFilterModel cloneWithOrigins(final ImmutableSet<String> origins) {
		return new WorkstreamFilterModel(this._id, this._context, origins, this._messageTypes, this._maxCount);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
		        .add("id", _id)
		        .add("context", _context)
		        .add("origin", _origins)
		        .add("messageType", _messageTypes)
		        .add("maxCount", _maxCount)
		        .toString();
	}

	/**
	 * A null id and an id missing from the map are resolved the same way: by looking up the list's
	 * default filter id. Example: with default "FEED" and map {FEED, ALL}, requesting "MICROBLOG"
	 * returns the FEED model, and requesting "ALL" returns ALL.
	 */
	@Nonnull
	public static WorkstreamFilterModel getByIdOrDefault(@Nullable final WorkstreamFilterId filterId,
	        @Nonnull final WorkstreamFilterListModel filters) {
		final Map<WorkstreamFilterId, WorkstreamFilterModel> filterMap = filters.getFilters();
		if (filterId == null) {
			return filterMap.get(filters.getDefaultfilter());
		}
		final WorkstreamFilterModel res = filterMap.get(filterId);
		if (res != null) {
			return res;
		}
		return filterMap.get(filters.getDefaultfilter());
	}

}
