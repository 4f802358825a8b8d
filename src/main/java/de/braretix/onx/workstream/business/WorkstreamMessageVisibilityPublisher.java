/*
 * Publishes the visibility of workstream posts in three ways: for one scheduled post within its
 * topic item, for the scheduled posts of a set of entities, or for the published posts of a set of
 * public topics.
 */
package de.braretix.onx.workstream.business;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface WorkstreamMessageVisibilityPublisher {

  void publishVisibilityForScheduledPost(WorkstreamMessageId workstreamMessageId, ItemId topicItemId);

  void publishVisibilityForScheduledPosts(Set<EntityId> entityIds);

  void publishVisibilitiesForPublishedPosts(Set<EntityId> publicTopicIds);
}
