/*
 * Maps each LDAP search result to its distinguished name alone, for searches that need entry names
 * but no attributes.
 */
package de.braretix.onx.migration.business.impl;

import javax.naming.Name;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;

public class DistinguishedNameContextMapper extends AbstractContextMapper<Name> {

   @Override
   protected Name doMapFromContext(DirContextOperations contextOperations) {
      return contextOperations.getDn();
   }
}
