/*
 * Binds the shared long-id type handler base to LinkId, so iBATIS can read and write LinkId
 * values.
 */
package de.braretix.onx.link.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.link.shared.model.LinkId;

public class LinkIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<LinkId> {

	public LinkIdTypeHandlerCallback() {
		super(LinkId.class);
	}
}
