/*
 * Mutable bean for one section row within a version: its own id, the owning version id, a section
 * id, headline, text and order. IbatisMultiWikiDAO reads section query results into it and wraps
 * each in a MultiWikiVersionSection, together with role names it loads in a separate query.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.IMultiWikiVersionSection;

import javax.annotation.Nonnull;

public class DBMultiWikiVersionSection implements IMultiWikiVersionSection {

  private MultiWikiVersionSectionId _id;

  private MultiWikiVersionId _parentId;

  /**
   * _id identifies this one row, while _sectionId can repeat across versions, since
   * insertVersionSection reuses a given section id for each new row.
   */
  private MultiWikiSectionId _sectionId;

  private String _headline;

  private String _text;

  private int _order;

  /**
   * Role names live in their own rows; the DAO loads them by section id and hands them to
   * MultiWikiVersionSection next to this bean.
   */
  private ImmutableSet<String> _selectedRolesAllowedToRead;

  @Override
  public MultiWikiVersionSectionId getId() {
    return _id;
  }

  public void setId(@Nonnull MultiWikiVersionSectionId id) {
    _id = id;
  }

  @Override
  public MultiWikiVersionId getParentId() {
    return _parentId;
  }

  public void setParentId(@Nonnull MultiWikiVersionId parentId) {
    _parentId = parentId;
  }

  @Override
  public String getHeadline() {
    return _headline;
  }

  public void setHeadline(@Nonnull String headline) {
    _headline = headline;
  }

  @Override
  public String getText() {
    return _text;
  }

  public void setText(@Nonnull String text) {
    _text = text;
  }

  @Override
  public MultiWikiSectionId getSectionId() {
    return _sectionId;
  }

  public void setSectionId(@Nonnull MultiWikiSectionId sectionId) {
    _sectionId = sectionId;
  }

  @Override
  public int getOrder() {
    return _order;
  }

  public void setOrder(int order) {
    _order = order;
  }

  @Override
  public ImmutableSet<String> getSelectedRolesAllowedToRead() {
    return _selectedRolesAllowedToRead;
  }

  public void setSelectedRolesAllowedToRead(@Nonnull ImmutableSet<String> roleNames) {
    _selectedRolesAllowedToRead = roleNames;
  }

}
