/*
 * Turns the member person ids and LDAP attributes of an entry into a static role import model,
 * with the role names read by a configured extractor.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import javax.naming.directory.Attributes;

import org.springframework.util.Assert;

public class LDAPSearchStaticRoleImportDataProvider
  extends AbstractLDAPMemberGroupImportDataProvider<StaticRoleImportPostProcessor.StaticRoleImportModel>
  implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<LDAPPersonImportModel>
{
  private LDAPValueExtractor<String> _roleExtractor;

  public void setRoleExtractor(final LDAPValueExtractor<String> roleExtractor)
  {
    _roleExtractor = roleExtractor;
  }

  @Override
  public void afterPropertiesSet()
    throws Exception
  {
    // Checked before the superclass setup, so a bean without an extractor fails at startup with
    // this message.
    Assert.notNull(_roleExtractor, "Property 'roleExtractor' is required.");
    super.afterPropertiesSet();
  }

  @Override
  protected StaticRoleImportPostProcessor.StaticRoleImportModel mapMembersFromAttributes(final ImmutableSet<PersonId> memberAsPersonIds, final Attributes attrs)
  {
    // Role names come only from these attributes; the member ids are passed through unchanged.
    ImmutableSet<String> roleNames = _roleExtractor.getValues(attrs);
    return new StaticRoleImportPostProcessor.StaticRoleImportModel(memberAsPersonIds, roleNames); 
  }

}
