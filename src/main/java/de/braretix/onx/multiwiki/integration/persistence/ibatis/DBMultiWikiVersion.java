/*
 * Mutable bean for a version row, holding its id and the id of the wiki it belongs to;
 * IbatisMultiWikiDAO reads rows into it and converts each with MultiWikiVersion.COPY.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.server.model.IMultiWikiVersion;

import javax.annotation.Nonnull;

public class DBMultiWikiVersion implements IMultiWikiVersion {

  private MultiWikiVersionId _id;

  private MultiWikiId _parentId;

  @Override
  public MultiWikiVersionId getId() {
    return _id;
  }

  public void setId(@Nonnull MultiWikiVersionId id) {
    _id = id;
  }

  @Override
  public MultiWikiId getParentId() {
    return _parentId;
  }

  public void setParentId(@Nonnull MultiWikiId parentId) {
    _parentId = parentId;
  }

}
