/*
 * A chat message that records which participants a change touched. It holds "all" and "some" sets
 * for both user groups and profiles, a set of removed profiles that stay in user groups, and a
 * total count. The constructor keeps the given sets by reference, so later changes to those sets
 * show through the getters. Visitors are dispatched to visitAffectedParticipantsChatMessage, and
 * toString adds the six fields after the base message fields.
 */
package de.braretix.onx.chat.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

public class AffectedParticipantsChatMessage extends ChatMessage {
  private final Set<ProfileId> _allAffectedProfileIds;
  private final Set<ProfileId> _someAffectedProfileIds;
  private final Set<UserGroupId> _allAffectedUserGroupIds;
  private final Set<UserGroupId> _someAffectedUserGroupIds;
  private final Set<ProfileId> _removedProfileIdsStayingInUserGroups;
  private final long _totalAffectedCount;

  @ParametersAreNonnullByDefault
  public AffectedParticipantsChatMessage(final ChatMessageId id,
                                         final ProfileId sentFrom,
                                         final ChatMessageType type,
                                         final Set<UserGroupId> allAffectedUserGroupIds,
                                         final Set<UserGroupId> someAffectedUserGroupIds,
                                         Set<ProfileId> allAffectedProfileIds,
                                         Set<ProfileId> someAffectedProfileIds,
                                         final Set<ProfileId> removedProfileIdsStayingInUserGroups,
                                         final long totalAffectedCount,
                                         final ConversationId conversationId,
                                         final DateTime createDate) {
    // The superclass takes the conversation id before the type and sender, which is a different
    // order from this constructor's parameters.
    super(id, conversationId, type, sentFrom, createDate);
    _allAffectedProfileIds = allAffectedProfileIds;
    _someAffectedProfileIds = someAffectedProfileIds;
    _allAffectedUserGroupIds = allAffectedUserGroupIds;
    _someAffectedUserGroupIds = someAffectedUserGroupIds;
    _removedProfileIdsStayingInUserGroups = removedProfileIdsStayingInUserGroups;
    _totalAffectedCount = totalAffectedCount;
  }

  @JsonIgnore
  @Nonnull
  public Set<UserGroupId> getAllAffectedUserGroupIds() {
    return _allAffectedUserGroupIds;
  }

  @Nonnull
  public Set<UserGroupId> getSomeAffectedUserGroupIds() {
    return _someAffectedUserGroupIds;
  }

  /**
   * Despite the PersonIds name, this returns the "all" profile-id set. Like the group counterpart,
   * it is excluded from JSON.
   */
  @JsonIgnore
  @Nonnull
  public Set<ProfileId> getAllAffectedPersonIds() {
    return _allAffectedProfileIds;
  }

  @Nonnull
  public Set<ProfileId> getSomeAffectedPersonIds() {
    return _someAffectedProfileIds;
  }

  @Nonnull
  public Set<ProfileId> getRemovedPersonIdsStayingInUserGroups() {
    return _removedProfileIdsStayingInUserGroups;
  }

  /**
   * The count is stored as passed in and is not derived from the sizes of the sets, so it can
   * differ from them.
   */
  public long getTotalAffectedCount() {
    return _totalAffectedCount;
  }

  @Override
  public <T> T apply(final ChatMessageVisitor<T> visitor) {
    return visitor.visitAffectedParticipantsChatMessage(this);
  }

  @Override
  public String toString() {
    MoreObjects.ToStringHelper sb = MoreObjects.toStringHelper(this);
    return toString(sb).toString();
  }

  @Override
  public MoreObjects.ToStringHelper toString(MoreObjects.ToStringHelper sb) {
    // The base fields are added first and these six follow, all on the same helper that the base
    // returns.
    sb = super.toString(sb);
    sb.add("allAffectedProfileIds", _allAffectedProfileIds);
    sb.add("someAffectedProfileIds", _someAffectedProfileIds);
    sb.add("allAffectedUserGroupIds", _allAffectedUserGroupIds);
    sb.add("someAffectedUserGroupIds", _someAffectedUserGroupIds);
    sb.add("removedProfileIdsStayingInUserGroups", _removedProfileIdsStayingInUserGroups);
    sb.add("totalAffectedCount", _totalAffectedCount);
    return sb;
  }
}
