/*
 * Turns an authenticated LDAP entry into the application's UserDetails. The external id is read
 * from the configured attribute. It is combined with the field name and the domain resolved from
 * the entry's DN into an LDAPPersonIdentifier string. That string is used to find the person
 * through the ExternalPersonAccessor. The user is passed through the UserDetailsChecker before it
 * is returned, and writing users back to the directory is refused.
 */
package de.braretix.onx.security.ldap.userdetails;

import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.migration.business.impl.LDAPExternalIdUtil;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;
import de.braretix.onx.person.business.ExternalPersonAccessor;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.naming.NamingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

public class JustConnectUserDetailsContextMapper implements UserDetailsContextMapper {

  @Autowired
  private DomainResolver _domainResolver;
  @Autowired
  private ExternalPersonAccessor _personAccessor;
  @Autowired
  private UserDetailsChecker _userValidator;

  /**
   * Set per instance, so different mappers can match persons on different LDAP attributes.
   */
  private final ExternalIdField _externalIdField;

  public JustConnectUserDetailsContextMapper(@Nonnull ExternalIdField externalIdField) {
    _externalIdField = externalIdField;
  }

  @Override
  public UserDetails mapUserFromContext(
      DirContextOperations ctx,
      String username,
      Collection<? extends GrantedAuthority> authorities) {
    // The lookup key comes from directory attributes, not from the login name; username appears
    // only in the error message.
    DBPerson dbPerson = _personAccessor.getPersonByUsername(determineExternalId(ctx));
    if (dbPerson == null) {
      throw new UsernameNotFoundException("User known by LDAP username " + username + " not known in DB");
    }
    UserDetails user = SecurityUtils.getJustConnectUser(dbPerson);
    // The check runs after mapping, so an account the checker rejects fails login through the
    // checker's exception even though the person exists.
    _userValidator.check(user);
    return user;
  }

  @Nonnull
  private String determineExternalId(@Nonnull DirContextOperations ctx) {
    try {
      String externalId = LDAPExternalIdUtil.getExternalIdAsString(ctx, _externalIdField);
      if (externalId == null) {
        // A missing attribute is raised as a NamingException so it goes through the same
        // conversion as real directory errors below.
        throw new NamingException("Unable to find external id in field \"" + _externalIdField.getFieldName() + "\".");
      }
      LDAPPersonIdentifier identifier = LDAPPersonIdentifier.fromName(
          _externalIdField.getFieldName(),
          externalId,
          _domainResolver.getDomain(ctx.getDn()));
      return identifier.toExternalIdString();
    } catch (NamingException e) {
      // LdapUtils turns the JNDI exception into Spring's unchecked LDAP exception, reported as an
      // internal authentication failure rather than bad credentials.
      throw new InternalAuthenticationServiceException("error getting external ID", LdapUtils.convertLdapException(e));
    }
  }

  @Override
  public void mapUserToContext(
      UserDetails user,
      DirContextAdapter ctx) {
    throw new UnsupportedOperationException("transforming a user to a directory entry is not supported");
  }
}
