/*
 * Turns a CSV external id into the external id string of an LDAP person identifier, built from the
 * configured column name, the id and the domain the resolver returns for that id.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;


@ParametersAreNonnullByDefault
class DomainAwareExternalIdResolver implements ExternalIdResolver {

   private DomainResolver _domainResolver;

   private String _externalIdColName;

   public void setExternalIdColName(String externalIdColName) {
      _externalIdColName = externalIdColName;
   }

   public void setDomainResolver(DomainResolver domainResolver) {
      _domainResolver = domainResolver;
   }

   @Override
   public String resolveExternalId(@Nullable String csvExternalId) {
      // Both setters must run before a non-null id arrives; a null id returns null early without
      // touching the resolver.
      if (csvExternalId == null) {
         return null;
      }
      return LDAPPersonIdentifier.fromName(_externalIdColName, csvExternalId, _domainResolver.getDomain(csvExternalId)).toExternalIdString();
   }
}
