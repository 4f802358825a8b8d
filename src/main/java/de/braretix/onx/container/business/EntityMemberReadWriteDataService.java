/*
 * Joins the entity member read and write data services into one type.
 */
package de.braretix.onx.container.business;

public interface EntityMemberReadWriteDataService
extends EntityMemberReadDataService, EntityMemberWriteDataService {
}
