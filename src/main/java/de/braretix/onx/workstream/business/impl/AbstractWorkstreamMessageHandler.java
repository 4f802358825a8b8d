/*
 * Base class for handlers typed to one WorkstreamMessage subtype. It gives a default answer for
 * keepMessageWithNoAttachments and a static helper that turns the item ids of one class into an
 * attribute-name-to-string-values multimap for subclasses.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public abstract class AbstractWorkstreamMessageHandler<W extends WorkstreamMessage> implements WorkstreamMessageHandler<W> {
	private static final Logger LOG = LoggerFactory.getLogger(AbstractWorkstreamMessageHandler.class);

	/**
	 * By default the message is kept, and an error naming the concrete handler class is logged;
	 * subclasses override this to answer otherwise.
	 */
	@Override
	public boolean keepMessageWithNoAttachments() {
		LOG.error("Found attachment on WorkstreamMessages of type {} which may not have any arrachments", getClass());
		return true;
	}

	/**
	 * Each kept id maps under attributeName, so the result has at most one key, and repeated
	 * values collapse. For example, a GlobalId whose getId is 42 yields its asString form plus
	 * "42". Input that is empty or fully filtered out gives an empty multimap.
	 */
	@Nonnull
	protected static ImmutableSetMultimap<String, String> attributesToDelete( //
			final Set<? extends ItemId> itemIds, //
			final String attributeName, //
			final Class<? extends ItemId> itemIdType) {
		return itemIds.stream()
				.filter(itemIdType::isInstance)
				.collect(ImmutableSetMultimap.flatteningToImmutableSetMultimap(id -> attributeName,
						AbstractWorkstreamMessageHandler::idAsStringStream));
	}

	@Nonnull
	private static Stream<? extends String> idAsStringStream(final ItemId input) {
		if (input instanceof GlobalId) {
			return Stream.of(input.asString(), Long.toString(((GlobalId) input).getId()));
		} else {
			return Stream.of(input.asString());
		}
	}
}
