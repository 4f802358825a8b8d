/*
 * UUID-backed identifier for chat attachments; the constructor passes the given UUID up to the
 * shared base class, and random() makes a fresh one.
 */
package de.braretix.onx.message.shared.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatAttachmentId extends AbstractUUIDBasedId {

	private static final long serialVersionUID = 1L;

	public ChatAttachmentId(final UUID id) {
		super(id);
	}

	@Nonnull
	public static ChatAttachmentId random() {
		return new ChatAttachmentId(UUID.randomUUID());
	}
}
