/*
 * Registers ThemeId with the shared long-id type handler base so iBATIS statements can bind and
 * read ThemeId values.
 */
package de.braretix.onx.design.persistence.model;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.design.shared.model.ThemeId;

/**
 * {@link TypeHandlerCallback} for {@link ThemeId}
 */
public class ThemeIdTypeHandler extends AbstractLongIdTypeHandlerCallback<ThemeId> {

	public ThemeIdTypeHandler() {
		super(ThemeId.class);
	}
}
