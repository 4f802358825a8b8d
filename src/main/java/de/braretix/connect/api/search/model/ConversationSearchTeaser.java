/*
 * Carries a conversation search hit. The shared teaser fields go to SearchTeaser along with the
 * conversations app id, and the conversation-specific values are kept in final fields that the
 * getters return unchanged. Because the collections are Guava immutable types, callers cannot
 * change the teaser's lists or sets after construction.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.message.model.Participant;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.message.shared.model.ConversationType;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Search Teaser unique for conversation.
 */

@ParametersAreNonnullByDefault
public class ConversationSearchTeaser extends SearchTeaser
{

  /**
   * Fixed serial version, so changing the field layout without adjusting it can break reading
   * teasers that were serialized earlier.
   */
  private static final long serialVersionUID = 1L;

  private final ConversationType _conversationType;
  private final ImmutableList<String> _messages;
  private final ImmutableList<String> _participantNames;
  private final ImmutableSet<Participant> _participants;
  private final ImmutableSet<Participant> _deletedParticipants;

  public ConversationSearchTeaser(ItemId id,
      String type,
      String name,
      @Nullable String imageUrl,
      @Nullable String imageUrlPattern,
      @Nullable Date modifyDate,
      ConversationType conversationType,
      @Nullable ImmutableList<String> messages,
      @Nullable ImmutableList<String> participantNames,
      ImmutableSet<Participant> participants,
      ImmutableSet<Participant> deletedParticipants)
  {
    // The app id is always the conversations app, whatever type string the caller passes.
    super(id,
        type,
        name,
        imageUrl,
        imageUrlPattern,
        modifyDate,
        CoreApp.CONVERSATIONS.getAppId());
    _conversationType = conversationType;
    // Stored without turning null into an empty list, so getMessages keeps the two states apart.
    _messages = messages;
    _participantNames = participantNames;
    _participants = participants;
    _deletedParticipants = deletedParticipants;
  }

  @Nonnull
  public ConversationType getConversationType()
  {
    return _conversationType;
  }

  /**
   * Null when the constructor received no messages. An empty list is a different state.
   */
  @CheckForNull
  public ImmutableList<String> getMessages()
  {
    return _messages;
  }

  /**
   * Null when the constructor received no participant names.
   */
  @CheckForNull
  public ImmutableList<String> getParticipantNames()
  {
    return _participantNames;
  }

  @Nonnull
  public ImmutableSet<Participant> getParticipants()
  {
    return _participants;
  }

  @Nonnull
  public ImmutableSet<Participant> getDeletedParticipants()
  {
    return _deletedParticipants;
  }
}
