package de.braretix.onx.news.migration.channel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * DAO for providing data from onx.legacy to map legacy channels to onx.news
 * channels.
 */
@ParametersAreNonnullByDefault
public interface ChannelMigrationDAO {
      /**
      * Retrieves all available channels for migration
       * @return a map of all channels for migration,
       *         where {@link DBEntity} contains channels data
       *         empty map if no channels found to migrate
       */
      @Nonnull
      ImmutableMap<EntityId, DBEntity> getAllChannels();

      /**
       * Retrieves all admins for specific channel
       * @param entityId
       *       channel id(entity id) to retrieve admins for
       *
       * @return a set of all admins for specified channel
       */
      @Nonnull
      ImmutableSet<PersonId> getAllChannelAdmins(final EntityId entityId);

      /**
       * Retrieves all members for specific channel,
       * persons that have access to specific channel directly(not using roles)
       *
       * @param entityId
       *        channel id(entity id) to retrieve members for
       *
       * @return a set of all members for specified channel
       */
      @Nonnull
      ImmutableSet<PersonId> getAllChannelMembers(final EntityId entityId);
}
