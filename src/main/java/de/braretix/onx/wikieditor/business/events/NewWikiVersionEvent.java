/*
 * Immutable record of a newly created wiki version, sent as a ServerEvent. It holds the entity the
 * wiki belongs to, the version number, the author and whether a feed message should be generated.
 * All four values are set once in the constructor and are only read back through getters.
 */
package de.braretix.onx.wikieditor.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

public class NewWikiVersionEvent implements ServerEvent
{
   private final EntityId _parentEntityId;
   private final int _version;
   private final PersonId _authorId;
   private final boolean _generateFeedMessage;

   public NewWikiVersionEvent(final EntityId parentEntityId,
      final int version,
      final PersonId authorId,
      final boolean generateFeedMessage)
   {
      _parentEntityId = parentEntityId;
      _version = version;
      _authorId = authorId;
      _generateFeedMessage = generateFeedMessage;
   }

   public int getVersion()
   {
      return _version;
   }
   
   public PersonId getAuthorId()
   {
      return _authorId;
   }
   
   public boolean isGenerateFeedMessage()
   {
      return _generateFeedMessage;
   }
   
   public EntityId getParentEntityId()
   {
      return _parentEntityId;
   }
}
