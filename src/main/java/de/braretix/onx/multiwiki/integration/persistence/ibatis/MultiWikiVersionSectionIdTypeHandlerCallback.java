/*
 * iBatis type handler callback for MultiWikiVersionSectionId, configured by passing that class to
 * the shared AbstractLongIdTypeHandlerCallback base constructor.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;

public class MultiWikiVersionSectionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<MultiWikiVersionSectionId> {

  public MultiWikiVersionSectionIdTypeHandlerCallback() {
    super(MultiWikiVersionSectionId.class);
  }
}
