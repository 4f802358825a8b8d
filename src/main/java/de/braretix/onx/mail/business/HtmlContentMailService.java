package de.braretix.onx.mail.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.mail.business.model.ContentBlock;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Loads content blocks form content module, card sequence module and file
 * module to display them in a mail
 * 
 */
public interface HtmlContentMailService {

	/**
	 * Loads contents
	 * 
	 * @param authContext
	 * @param entity
	 * @param componentTypes
	 * @return Immutable list of content blocks
	 */
	@Nonnull
	ImmutableList<ContentBlock> loadContents(
			@Nonnull AuthorizationCheckContextWithUserId authContext,
			@Nonnull DBEntity entity,
			@Nonnull Set<? extends ComponentType> componentTypes);

}
