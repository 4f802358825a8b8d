/*
 * Declares one operation, with no arguments, that publishes all entities.
 */
package de.braretix.onx.container.business;

public interface EntityItemPublishService {
    void publishAllEntities();
}
