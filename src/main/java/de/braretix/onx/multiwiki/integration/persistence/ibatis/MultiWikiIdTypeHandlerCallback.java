/*
 * iBatis type handler callback for MultiWikiId, configured by passing that class to the shared
 * AbstractLongIdTypeHandlerCallback base.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;

public class MultiWikiIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<MultiWikiId> {

  public MultiWikiIdTypeHandlerCallback() {
    super(MultiWikiId.class);
  }
}
