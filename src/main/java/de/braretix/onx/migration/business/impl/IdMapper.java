package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Interface to receive a set of IDs based on a given external key.
 */
public interface IdMapper<T>
{
	/**
	 * Retrieves a set of IDs based on a given external key.
	 */
	@Nonnull
	ImmutableSet<T> getIdsByExternalKeys(@Nonnull String externalKey); 
	
}
