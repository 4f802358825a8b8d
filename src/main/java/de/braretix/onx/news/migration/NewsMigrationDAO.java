/*
 * Read-only access to the news-related tables that the migration needs: subscriptions, likes,
 * comments, polls, microblog workstream entries with their attributes, already migrated item
 * mappings and news zoom settings. Most queries go through the ibatis statement builder named
 * after a mapping namespace. Id sets are passed via partition, so large inputs are split across
 * several executions. Polls and zoom settings are loaded through injected mappers and the poll DAO
 * instead.
 */
package de.braretix.onx.news.migration;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.integration.persistence.model.DBSubscription;
import de.braretix.onx.news.migration.newscover.NewsZoomSettingsMigration;
import de.braretix.onx.newszoom.integration.persistence.mapper.NewsZoomSettingsMapper;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.workstream.shared.model.DBAttributesType;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.polls.model.Poll;
import de.braretix.polls.model.pollid.PollId;
import de.braretix.polls.persistence.PollDAO;
import de.braretix.polls.persistence.mapper.PollMapper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * A DAO that handles loading stuff from the DB tables of the news module to enable the migration
 */
@Repository
@ParametersAreNonnullByDefault
public class NewsMigrationDAO {
  private static final Logger LOG = LoggerFactory.getLogger(NewsMigrationDAO.class);
  /**
   * Copies item id, subscriber, state and type from each result row into a SubscriptionModel; null
   * rows are left to NullPermeableFunction rather than to applySafe.
   */
  private static final NullPermeableFunction<DBSubscription, SubscriptionModel> SUBSCRIPTION_MODEL_FUNCTION =
          new NullPermeableFunction<DBSubscription, SubscriptionModel>() {
            @Override
            protected SubscriptionModel applySafe(DBSubscription input) {
              return new SubscriptionModel(input.getItemId(), input.getSubscriber(), input.getState(), input.getType());
            }
          };
  private final StatementBuilderFactory _statementBuilderFactory;
  private final PollMapper _pollMapper;
  private final PollDAO _pollDAO;
  private final NewsZoomSettingsMapper _newsZoomSettingsMapper;

  @Autowired
  public NewsMigrationDAO(StatementBuilderFactory statementBuilderFactory,
                          PollMapper pollMapper, PollDAO pollDAO, NewsZoomSettingsMapper newsZoomSettingsMapper) {
    _statementBuilderFactory = statementBuilderFactory;
    _pollMapper = pollMapper;
    _pollDAO = pollDAO;
    _newsZoomSettingsMapper = newsZoomSettingsMapper;
  }

  public ImmutableList<SubscriptionModel> getSubscribers(Set<? extends ItemId> items) {
    // Runs getSubscribersNotDeleted once per partition of the given item ids and maps each row
    // through SUBSCRIPTION_MODEL_FUNCTION into one combined list.
    return _statementBuilderFactory.ibatisStatementBuilder("Like")
            .select("getSubscribersNotDeleted")
            .<ItemId>partition(items)
            .asList(SUBSCRIPTION_MODEL_FUNCTION);
  }

  public ImmutableMap<CommentId, DBComment> getCommentsByItemId(ItemId parentId) {
    // Keyed by the "id" column; no value column is named, so each value is the whole mapped
    // DBComment row.
    return _statementBuilderFactory.ibatisStatementBuilder("MdlComments")
            .<Void>select("getCommentsByItemId")
            .param(parentId)
            .asMap("id", null);
  }

  /**
   * A null or empty id list from the mapper yields Optional.empty(). Otherwise only the first
   * returned poll id is loaded and any further ids are skipped after one warning, so the result
   * depends on the order the mapper returns.
   */
  public Optional<Poll> findPollByWorkstreamMessageId(WorkstreamMessageId id) {
    final List<PollId> polls = _pollMapper.findPollIdByParentId(id.asString());
    if (polls == null || polls.isEmpty()) {
      return Optional.empty();
    } else {
      if (polls.size() > 1) {
        LOG.warn("Migrating Post with more than 1 Poll, migrating only newest Poll.");
      }
      return _pollDAO.findPoll(polls.get(0));
    }
  }

  /**
   * Returns the distinct set of persons that liked the given item, read through the Like
   * namespace.
   */
  public ImmutableSet<PersonId> getLikesByItemId(ItemId itemId) {
    return _statementBuilderFactory.ibatisStatementBuilder("Like")
            .<PersonId>select("getLikesByItemId")
            .param(itemId)
            .asSet();
  }

  /**
   * @param destinationType i.e. comment, channel, post, ...
   */
  public ImmutableMap<ItemId, ItemId> getAllMigratedItems(String destinationType) {
    // Maps origin_id to destination_id. Callers in this package pass a type prefix followed by
    // "%", for example "CHANNEL,%".
    return _statementBuilderFactory.ibatisStatementBuilder("MigratedItem")
            .<String>select("getAllMigratedEntities")
            .param(destinationType)
            .asMap("origin_id", "destination_id");
  }

  public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getEntriesOfTypeMicroblogPosting(Set<WorkstreamMessageId> ids) {
    // Loads the entries per partition of ids, keyed by their "id" column, and then fills in their
    // attributes in place.
    final ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> res = _statementBuilderFactory.ibatisStatementBuilder("Workstream")
            .<WorkstreamMessageId>select("getEntriesMicroblogPosting")
            .partition(ids)
            .asMap("id", null);
    // Skipping the join for an empty result avoids running the attributes query with no keys at
    // all.
    if (!res.isEmpty()) {
      joinAttributes(res);
    }
    return res;
  }

  /**
   * Collects, partition by partition, the ids of all workstream messages whose origin is one of
   * the given ids.
   */
  public ImmutableSet<WorkstreamMessageId> getAllWorkstreamMessageIdsByOrigins(Set<? extends ItemId> originIds) {
    return _statementBuilderFactory.ibatisStatementBuilder("Workstream")
            .<WorkstreamMessageId>select("getAllWorkstreamMessageIdsByOrigins")
            .partition(originIds)
            .asSet();
  }

  /**
   * Streams the attribute rows for all keys of res and writes each key/value onto the matching
   * message object. The map itself is not changed, only the messages it holds. Every attribute row
   * must belong to a key of res, because the lookup result is dereferenced directly.
   */
  private <M extends Map<WorkstreamMessageId, DBWorkstreamMessage>> void joinAttributes(@Nonnull M res) {
    _statementBuilderFactory.ibatisStatementBuilder("Workstream")
            .select("getAttributes")
            .partition(res.keySet())
            .executeWithConsumer((Consumer<DBAttributesType>) att -> res.get(new WorkstreamMessageId(att.getEntryId()))
                    .setAttribute(att.getKey(), att.getValue()));
  }

  /**
   * Delegates straight to the zoom settings mapper without any filtering.
   */
  public Set<NewsZoomSettingsMigration> getAllNewsZoomSettings() {
    return _newsZoomSettingsMapper.getAllNewsZoomSettings();
  }
}
