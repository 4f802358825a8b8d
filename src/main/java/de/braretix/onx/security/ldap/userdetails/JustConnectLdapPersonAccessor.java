/*
 * Maps LDAP login names to persons through the import mapping table. A name is first looked up as
 * given. If that fails, a name of the form user@domain is rebuilt, with the domain replaced by the
 * name the DomainResolver gives for it, and looked up again, unless the rebuilt name equals the
 * original when case is ignored. The tenant version takes the same two steps but queries only that
 * tenant's mappings. A name that cannot be resolved yields null and a log entry, never an
 * exception from this class.
 */
package de.braretix.onx.security.ldap.userdetails;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.ExternalPersonAccessor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ldapExternalPersonAccessor")
public class JustConnectLdapPersonAccessor implements ExternalPersonAccessor {

  private static final Logger LOG = LoggerFactory.getLogger(JustConnectLdapPersonAccessor.class);
  private static final String SEPARATOR = "@";
  @Autowired
  private DomainResolver _domainResolver;
  @Autowired
  private PersonService _personService;
  @Autowired
  private PersonImportMappingDAO _importDAO;

  @Override
  public DBPerson getPersonByUsername(String externalId) {
    PersonId personId = getPersonIdByExternalId(externalId);
    // Null is returned rather than thrown, so callers must treat a null person as an unknown user.
    if (personId == null) {
      LOG.warn("User with LDAP username \"{}\" not known in DB", externalId);
      return null;
    }
    return _personService.getPersonById(personId);
  }

  @Override
  public PersonId getPersonIdByExternalId(String externalId) {

    PersonId directMapping = getInternalId(externalId);
    if (directMapping != null) {
      return directMapping;
    }
    LOG.info("First check failed to find a JuCo person by its original username {}!"
         + " Checking now domain component.", externalId);
    // Empty strings are dropped, so "bob@" or "@corp" gives one value and ends the search, and
    // "a@b@c" gives three values and ends it too.
    ImmutableList<String> values = ImmutableList.copyOf(Splitter.on(SEPARATOR).omitEmptyStrings().split(externalId));
    if (values.size() != 2) {
      LOG.info("No domain component is specified! Exiting user mapping.", externalId);
      return null;
    }
    String name = _domainResolver.getDomain(values.get(1)).getName();
    String externalIdWithDomain = values.get(0) + SEPARATOR + name;

    // Example: if the resolver maps "corp" to "CORP", then "bob@corp" becomes "bob@CORP". That
    // equals the original when case is ignored, so the second lookup is skipped and null is
    // returned.
    if (externalId.equalsIgnoreCase(externalIdWithDomain)) {
      LOG.info("Original username and username with domain component are the same. No JuCo person found for {}", externalId);
      return null;
    }

    // The result may still be null; that null is returned after the log line.
    PersonId byExternalIdWithDomain = getInternalId(externalIdWithDomain);
    if (byExternalIdWithDomain == null) {
      LOG.info("Could not find JuCo person for user with domain {}!", externalIdWithDomain);
    }
    return byExternalIdWithDomain;
  }

  /**
   * Resolves the LDAP username through the import mappings of the tenant only: first as given,
   * then with its domain component replaced by the resolver's name for it.
   */
  @Override
  public DBPerson getPersonByUsernameAndTenant(String externalId, TenantId tenantId) {
    // The tenant-scoped DAO lookup means a mapping that exists only for another tenant is not
    // found here.
    PersonId personId = _importDAO.getInternalId(externalId, tenantId);
    if (personId == null) {
      ImmutableList<String> values = ImmutableList.copyOf(Splitter.on(SEPARATOR).omitEmptyStrings().split(externalId));
      if (values.size() == 2) {
        // This is the same rebuild as in getPersonIdByExternalId, but without its log lines, and
        // only when the name has exactly two non-empty parts.
        String externalIdWithDomain = values.get(0) + SEPARATOR + _domainResolver.getDomain(values.get(1)).getName();
        if (!externalId.equalsIgnoreCase(externalIdWithDomain)) {
          personId = _importDAO.getInternalId(externalIdWithDomain, tenantId);
        }
      }
    }
    if (personId == null) {
      LOG.warn("User with LDAP username \"{}\" not known in DB for tenant {}", externalId, tenantId);
      return null;
    }
    return _personService.getPersonById(personId);
  }

  @CheckForNull
  private PersonId getInternalId(@Nullable String externalId) {
    // A null id returns null at once, without querying the DAO.
    return externalId != null ? _importDAO.getInternalId(externalId) : null;
  }
}
