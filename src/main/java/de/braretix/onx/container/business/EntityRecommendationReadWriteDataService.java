package de.braretix.onx.container.business;

/**
 * This interface contains all methods regarding reading or manipulating data for
 * {@link de.braretix.onx.container.server.shared.model.EntityRecommendation} from the entity service layer.
 * <p> This interface extracts all read and write methods from entity service interface and disregards an other relation or service.
 *
 */
public interface EntityRecommendationReadWriteDataService extends EntityRecommendationReadDataService, EntityRecommendationWriteDataService { }
