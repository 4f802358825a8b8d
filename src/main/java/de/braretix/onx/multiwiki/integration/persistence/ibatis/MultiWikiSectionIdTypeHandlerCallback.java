/*
 * iBatis type handler callback for MultiWikiSectionId, configured by passing that class to the
 * shared AbstractLongIdTypeHandlerCallback base constructor.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;

public class MultiWikiSectionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<MultiWikiSectionId> {

  public MultiWikiSectionIdTypeHandlerCallback() {
    super(MultiWikiSectionId.class);
  }
}
