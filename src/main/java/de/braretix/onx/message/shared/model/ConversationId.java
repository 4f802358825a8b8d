/*
 * Wraps a UUID as the typed identifier of a conversation, reports ItemType.CONVERSATION, and
 * dispatches to both the item-ID visitor and the searchable-ID visitor. New values come from the
 * UUID constructor, from random(), or from parseNonnull, which turns a string into a UUID through
 * the shared base-class parser for this item type.
 */
package de.braretix.onx.message.shared.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * The public ID of a conversation - see {@link ItemType#CONVERSATION}.
 * 
 */
public class ConversationId extends AbstractUUIDBasedItemId implements SearchableId.SearchableItemId {
  private static final long serialVersionUID = 1L;


  /**
   * Passes no UUID to the base class; the deprecation points callers to the UUID constructor or to
   * the factories below.
   */
  @Deprecated
  public ConversationId() {
  }


  public ConversationId(UUID id) {
    super(id);
  }


  @Override
  public ItemType getType() {
    return ItemType.CONVERSATION;
  }


  @Override
  public <T> T accept(ItemIdVisitor<T> v) {
    return v.visit(this);
  }


  @Override
  public <T> T accept(SearchableId.Visitor<T> v) {
    return v.visit(this);
  }


  @Nonnull
  public static ConversationId parseNonnull(@Nonnull String string) throws IdParseException {
    // Any parse failure propagates as the declared IdParseException before a ConversationId is
    // built.
    UUID uuid = AbstractUUIDBasedItemId.getUUID(string, ItemType.CONVERSATION);
    return new ConversationId(uuid);
  }


  /**
   * @return a randomly generated ID
   */
  @Nonnull
  public static ConversationId random() {
    return new ConversationId(UUID.randomUUID());
  }
}
