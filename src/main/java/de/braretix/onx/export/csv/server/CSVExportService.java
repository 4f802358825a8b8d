/*
 * Contract for exporting member lists and a new-entity export as CSV text, each returned whole as
 * a non-null String. Platform members need a context carrying a user id; the other exports take an
 * AuthorizationContext, and entity members also need the EntityId.
 */
package de.braretix.onx.export.csv.server;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CSVExportService
{
   @Nonnull
   String getPlatformMembersAsCSV(AuthorizationCheckContextWithUserId context);

   /**
    * Exports the members of the caller's own tenant.
    */
   @Nonnull
   String getTenantMembersAsCSV(AuthorizationContext context);

   @Nonnull
   String getEntityMembersAsCSV(EntityId entityId, AuthorizationContext context);

   @Nonnull
   String getNewEntityAsCSV(AuthorizationContext context);
}
