package de.braretix.onx.container.business;

/**
 * This interface contains all methods regarding reading or manipulating data only for an {@link de.braretix.onx.container.shared.model.EntityId} from the entity service layers.
 * <p>> This interface extracts all read and write methods from entity service interface and disregards an other relation or service.
 *
 */
public interface EntityReadWriteDataService extends EntityReadDataService, EntityWriteDataService { }
