/*
 * Mutable bean for a wiki row with its id and parent entity id; IbatisMultiWikiDAO reads query
 * rows into it and turns each into a MultiWiki with MultiWiki.COPY.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.server.model.IMultiWiki;

import javax.annotation.Nonnull;

public class DBMultiWiki implements IMultiWiki {

  private MultiWikiId _id;

  private EntityId _parentId;

  @Override
  public MultiWikiId getId() {
    return _id;
  }

  public void setId(@Nonnull MultiWikiId id) {
    _id = id;
  }

  @Override
  public EntityId getParentId() {
    return _parentId;
  }

  public void setParentId(@Nonnull EntityId parentId) {
    _parentId = parentId;
  }

}
