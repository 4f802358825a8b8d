package de.braretix.onx.common.shared.util;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityLinkUtil {
	/**
	 * Both the "#!" and the "#/" forms of entity links are accepted.
	 */
	private static final String OLD_ENTITY_LINK_PREFIX = "#!entity.";
	private static final String ENTITY_LINK_PREFIX = "#/entity.";

	/**
	 * Parses urls that link to Entities and returns their EntityIds.
	 * For a list of supported urls see {@link HistoryToken#ENTITY}. If the url is not supported,
	 * <code>null</code> is returned.
	 *
	 * @param url url to parse
	 * @return entity id or <code>null</code> if entity could not be found
	 */
	@CheckForNull
	public static EntityId parseEntityLink(final String url, final TokenUtil tokenUtil) {
		// Only these four prefixes are parsed, with or without "/toro/resource/html" in front. Any
		// other url gives null at once.
		if (!url.startsWith(ENTITY_LINK_PREFIX) && !url.startsWith(OLD_ENTITY_LINK_PREFIX)
				&& !url.startsWith("/toro/resource/html" + ENTITY_LINK_PREFIX)
				&& !url.startsWith("/toro/resource/html" + OLD_ENTITY_LINK_PREFIX)) {
			return null;
		}

		// remove prefix "/toro/resource/html"
		final String urlWithoutPrefix = url.startsWith("/toro/resource/html") ? url.substring("/toro/resource/html".length()) : url;

		// try to build history token Entity
		try {
			final HistoryTokenParser parsedHistoryToken = tokenUtil.parse(urlWithoutPrefix);

			// invalid if it's not an history token entity url
			if (parsedHistoryToken.getToken() != HistoryToken.ENTITY) {
				return null;
			}

			// The first param is the entity id. Parse errors and non-numeric ids give null instead
			// of throwing.
			final Long idAsLong = parsedHistoryToken.getParams().get(0).asLong();
			return (idAsLong == null) ? null : new EntityId(idAsLong.longValue());
		} catch (final TokenUtil.TokenParseException e) {
			return null;
		} catch (final NumberFormatException e) {
			return null;
		}
	}
}
