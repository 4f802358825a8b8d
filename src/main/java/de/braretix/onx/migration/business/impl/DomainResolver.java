/*
 * Resolves the domain for a person, either from a fixed default domain or from the dc components
 * of a distinguished name. A non-null default given to the constructor wins over the input in both
 * getDomain overloads. Domain is a small immutable holder whose constructor is private, so only
 * this resolver creates it.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.InvalidNameException;
import javax.naming.Name;

import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.LdapRdn;
import org.springframework.stereotype.Service;

@Service ( "domainResolver" )
public class DomainResolver {

   @CheckForNull
   private final String _defaultDomain;

   public static final class Domain {

      @Nonnull
      private final String _name;

      private Domain(@Nonnull String domainName) {
         _name = domainName;
      }

      @Nonnull
      public String getName() {
         return _name;
      }
   }

   public DomainResolver() {
      this(null);
   }

   public DomainResolver(@Nullable String defaultDomain) {
      _defaultDomain = defaultDomain;
   }

   @Nonnull
   public Domain getDomain(@Nonnull final Name distinguishedName) throws InvalidNameException {
      if (_defaultDomain != null) {
         return new Domain(_defaultDomain);
      }

      final DistinguishedName dn;
      if (distinguishedName instanceof DistinguishedName) {
         dn = (DistinguishedName) distinguishedName;
      } else {
         // Other Name implementations are reparsed from their string form so their components can
         // be read as LdapRdn values.
         dn = DistinguishedName.immutableDistinguishedName(distinguishedName.toString());
      }

      final List<LdapRdn> names = dn.getNames();
      final List<String> domain = Lists.newArrayList();

      for (final LdapRdn ldaprdn : names) {
         // Only dc components count, matched without regard to case; components such as cn or ou
         // are skipped.
         if (ldaprdn.getKey().equalsIgnoreCase("dc")) {
            domain.add(ldaprdn.getValue());
         }
      }

      if (!domain.isEmpty()) {
         // The collected values are reversed and joined with dots, so dc values collected as com
         // then example give example.com.
         return new Domain(Joiner.on('.').skipNulls().join(Lists.reverse(domain)));
      }

      // A dn with no dc component is an error unless a default domain is configured.
      throw new InvalidNameException("Failed to extract domain from dn: No domain part found in dn " + distinguishedName);
   }

   @Nonnull
   public Domain getDomain(@Nonnull String domain) {
      if (_defaultDomain != null) {
         return new Domain(_defaultDomain);
      }

      // Without a default, the given text becomes the domain name unchanged.
      return new Domain(domain);
   }
}
