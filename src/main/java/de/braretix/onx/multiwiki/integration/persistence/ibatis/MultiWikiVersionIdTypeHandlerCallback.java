/*
 * iBatis type handler callback for MultiWikiVersionId, configured by passing that class to the
 * shared AbstractLongIdTypeHandlerCallback base constructor.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

public class MultiWikiVersionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<MultiWikiVersionId> {

  public MultiWikiVersionIdTypeHandlerCallback() {
    super(MultiWikiVersionId.class);
  }
}
