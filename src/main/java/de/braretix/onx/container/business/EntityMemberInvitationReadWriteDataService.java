/*
 * Joins the invitation read and write data services into one type.
 */
package de.braretix.onx.container.business;

public interface EntityMemberInvitationReadWriteDataService
extends EntityMemberInvitationReadDataService, EntityMemberInvitationWriteDataService {
}
