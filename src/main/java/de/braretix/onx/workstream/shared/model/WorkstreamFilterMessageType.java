/*
 * Filter entries that stand for a set of workstream message types, with a Guava Function for
 * pulling out those sets.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

public interface WorkstreamFilterMessageType {
	@Nonnull
	ImmutableSet<WorkstreamMessageType> getMessageTypes();

	/**
	 * Maps a null input to null instead of calling getMessageTypes, so it can be applied to
	 * collections that contain nulls.
	 */
	Function<WorkstreamFilterMessageType,
	        ImmutableSet<WorkstreamMessageType>> GET_MESSAGE_TYPES = new Function<WorkstreamFilterMessageType, ImmutableSet<WorkstreamMessageType>>() {
		        @Override
		        public ImmutableSet<WorkstreamMessageType> apply(final WorkstreamFilterMessageType input) {
			        return null == input ? null : input.getMessageTypes();
		        }
	        };
}
