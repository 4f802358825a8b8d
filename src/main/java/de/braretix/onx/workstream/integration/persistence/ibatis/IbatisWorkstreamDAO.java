/*
 * Stores and reads workstream messages, their key/value attributes, their attachments and
 * per-person pinned hide dates, using named statements of one iBatis statement builder. Writes
 * that touch several rows run as a batch inside a TransactionHelper transaction. Reads that return
 * whole messages pass the result map to joinAttributes, which runs a second query and sets each
 * attribute row on its message in place. The three workstream queries share one parameter map from
 * packWorkstreamQueryParameters, which reads the configured entity types to decide whether an
 * origin filter is needed. Set-valued lookups and deletes hand their ids to the builder's
 * partition call.
 */
package de.braretix.onx.workstream.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.WorkstreamTypeAttributeValue;
import de.braretix.onx.workstream.business.model.WorkstreamMessagePublishedStateFilter;
import de.braretix.onx.workstream.integration.persistence.WorkstreamDAO;
import de.braretix.onx.workstream.integration.persistence.model.DBWorkstreamMessageAttachment;
import de.braretix.onx.workstream.shared.model.DBAttributesType;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterContext;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.util.WorkstreamFilterMessageTypes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Spring service implementing WorkstreamDAO. Its three fields are set once in the constructor and
 * never reassigned, and the class keeps no other state between calls.
 */
@Service
public class IbatisWorkstreamDAO implements WorkstreamDAO {

    /**
     * Wraps saveEntry, the attachment writes and updateAttributes, so that each one's statements
     * commit or roll back together.
     */
    private final TransactionHelper _transactionHelper;
    /**
     * Read only by getAllEntityTypes, to learn the configured entity types.
     */
    private final ConfigFileService _configFileService;
    /**
     * Every statement name used in this class is looked up through this builder.
     */
    private final IbatisStatementBuilder _ibatisBuilder;

    /**
     * Takes the builder from the factory once, so all calls share one builder for the "Workstream"
     * statements.
     */
    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisWorkstreamDAO(final StatementBuilderFactory statementBuilderFactory,
            final TransactionHelper transactionHelper, final ConfigFileService configFileService) {
        _transactionHelper = transactionHelper;
        _configFileService = configFileService;
        _ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("Workstream");
    }

    /**
     * Queues one "insertAttribute" statement per map entry, in the map's iteration order.
     * saveEntry and updateAttributes call it from inside a batch callback. An empty map queues
     * nothing.
     */
    private void insertAttributesBatched(final WorkstreamMessageId entryId,
            final Map<String, String> attributes) {

        for (final Map.Entry<String, String> e : attributes.entrySet()) {
            final String k = e.getKey();
            _ibatisBuilder.insert("insertAttribute").param("entry_id", entryId, "key", k,
                    "value", e.getValue());
        }
    }

    /**
     * Queues one "updateAttribute" statement per map entry through the builder's insert call, in
     * map order. Only updateAttributes uses it, and always before insertAttributesBatched.
     */
    private void updateAttributesBatched(final WorkstreamMessageId entryId,
            final Map<String, String> attributes) {

        for (final Map.Entry<String, String> e : attributes.entrySet()) {
            final String k = e.getKey();
            _ibatisBuilder.insert("updateAttribute").param("entry_id", entryId, "key", k,
                    "value", e.getValue());
        }
    }

    @Override
    public WorkstreamMessageId saveEntry(final DBWorkstreamMessage entry) {
        // The entry insert and its attribute inserts share one transaction, so a failed attribute
        // write leaves no entry without its attributes. The attribute rows need the id generated
        // by the entry insert, so it must run first.
        return _transactionHelper.doInTransaction(transactionStatus -> {
            // get() yields the id the insert generated. The attribute rows below point to the
            // entry through this id.
            final WorkstreamMessageId entryId = _ibatisBuilder.<WorkstreamMessageId>insert(
                    "insertWorkstreamEntry").param(entry).get();
            final Map<String, String> attributes = entry.getAttributes();
            // The batch is skipped when the entry has no attributes.
            if (!attributes.isEmpty()) {
                // add attributes
                _ibatisBuilder.batch(sqlMapClient -> insertAttributesBatched(entryId,
                        attributes));
            }
            // This id is the transaction's result, and saveEntry returns it.
            return entryId;
        });
    }

    /**
     * Returns every attachment row for one message, keyed in the query by the message's raw id.
     * updateAttachments uses it to learn which rows to delete.
     */
    @Override
    public ImmutableSet<DBWorkstreamMessageAttachment> getAttachments(
            final WorkstreamMessageId messageId) {
        return _ibatisBuilder.select("getAttachmentsForWorkstreamMessage").param(
                "entry_id", messageId.getId()).asSet();
    }

    @Override
    public void updateAttachments(final WorkstreamMessageId messageId,
            final Set<ItemId> newAttachments) {
        // All current attachments are deleted and newAttachments re-inserted, in one batch
        // inside one transaction.
        _transactionHelper.doInTransactionWithoutResult(status -> {
            // Read inside the transaction and before the batch, because the deletes need the item
            // id of each current attachment.
            final ImmutableSet<DBWorkstreamMessageAttachment> current = getAttachments(messageId);
            _ibatisBuilder.batch(sqlMapClient -> {
                for (final DBWorkstreamMessageAttachment attachment : current) {
                    // deleteAttachment is called from inside the batch callback, so its delete is
                    // queued with the inserts that follow.
                    deleteAttachment(messageId, attachment.getItemId());
                }
                // Example: current {A, B}, new {B, C}. Both A and B are deleted, then B is
                // inserted at position 0 and C at position 1, so a kept attachment can get a new
                // position.
                batchInsertAttachments(messageId, newAttachments);
            });
        });
    }

    /**
     * One insert with no transaction or batch of its own. It joins a transaction only if the
     * caller has one open.
     */
    @Override
    public void saveAttachment(final WorkstreamMessageId messageId, final ItemId attachmentId,
            final int attachmentPosition) {
        // The caller picks the position; it is not checked against existing attachments.
        persistAttachment(new DBWorkstreamMessageAttachment(messageId, attachmentId,
                attachmentPosition));
    }

    @Override
    public void saveAttachments(final WorkstreamMessageId messageId,
            final Set<ItemId> attachmentIds) {
        // Positions start at 0 whatever attachments the message already has.
        _transactionHelper.doInTransactionWithoutResult(status -> _ibatisBuilder.batch(
                sqlMapClient -> batchInsertAttachments(messageId, attachmentIds)));
    }

    /**
     * Calls persistAttachment once per id with a running index, so it queues nothing by itself.
     * Its callers wrap it in a batch.
     */
    private void batchInsertAttachments(final WorkstreamMessageId messageId,
            final Set<ItemId> attachmentIds) {
        // Positions follow the set's iteration order, starting at 0: three ids get positions 0, 1
        // and 2. A set with no defined order gives no defined positions.
        int index = 0;
        for (final ItemId attachmentId : attachmentIds) {
            persistAttachment(new DBWorkstreamMessageAttachment(messageId, attachmentId,
                    index));
            index++;
        }
    }

    /**
     * The message id is stored as its raw value via getId(). The item id and position go in as
     * given.
     */
    private void persistAttachment(@Nonnull final DBWorkstreamMessageAttachment attachment) {
        _ibatisBuilder.insert("insertAttachment").param("entry_id",
                attachment.getEntryId().getId(), "item_id", attachment.getItemId(),
                "position", attachment.getPosition());
    }

    /**
     * Returns messages in the order the "getWorkstream" query yields them, each with its
     * attributes filled in.
     */
    @Override
    public ImmutableList<DBWorkstreamMessage> getWorkstream(final ItemId itemId,
            final WorkstreamMessagePublishedStateFilter publishedStateFilter,
            final Boolean pinned, final Date offset, final Date sinceDate,
            final Integer max, final WorkstreamFilterModel filter, final PersonId personId,
            final Set<String> roles, final ImmutableSet<ItemId> originIds) {

        // A caller with no roles gets an empty list and no query is run.
        if (roles.isEmpty()) {
            return ImmutableList.of();
        }

        // The same packer serves getNewMessagesSince and getNewMessagesByOthersSince, so a key
        // added there reaches all three queries.
        final HashMap<String, Object> params = packWorkstreamQueryParameters(itemId,
                publishedStateFilter, pinned, offset, sinceDate, max, filter, personId,
                roles, originIds);
        final ImmutableList<DBWorkstreamMessage> entries = _ibatisBuilder.select(
                "getWorkstream").param(params).asList();

        // The index map holds the same message objects as entries. Setting attributes through it
        // therefore fills the returned list.
        if (!entries.isEmpty()) {
            // uniqueIndex throws if two returned messages share an id.
            joinAttributes(
                    Maps.uniqueIndex(entries, Identifiables.toId()));
        }

        return entries;
    }

    /**
     * Sets publishDate on all given ids through a single partitioned update call, with no
     * transaction of its own.
     */
    @Override
    public void publish(final Set<WorkstreamMessageId> messageIds, final Date publishDate) {
        _ibatisBuilder.update("publishWorkstreamMessage").partition("ids",
                messageIds, "publishDate", publishDate);
    }

    /**
     * Builds the map the three workstream queries read. Nullable arguments are still put under
     * their keys with a null value. publishedStateFilter and filter must be non-null, since equals
     * and getContext are called on them.
     */
    @Nonnull
    @ParametersAreNonnullByDefault
    private HashMap<String, Object> packWorkstreamQueryParameters(final ItemId itemId,
            final WorkstreamMessagePublishedStateFilter publishedStateFilter,
            final @Nullable Boolean pinned, final @Nullable Date offset,
            final @Nullable Date sinceDate, final @Nullable Integer max,
            final WorkstreamFilterModel filter, final @Nullable PersonId personId,
            final Set<String> roles, final ImmutableSet<ItemId> originIds) {

        final HashMap<String, Object> params = new HashMap<>();
        params.put("item_id", itemId);
        // Any filter value other than PUBLISHED is passed as published = false.
        params.put("published",
                publishedStateFilter.equals(WorkstreamMessagePublishedStateFilter.PUBLISHED));
        params.put("pinned", pinned);
        params.put("max", max);
        params.put("offset", offset);
        // sinceDate travels under the key "maxage", not under a key named after the argument.
        params.put("maxage", sinceDate);
        params.put("person_id", personId);
        // Roles and origin ids are turned into lists with IbatisDAOUtil.toIbatisList before they
        // are handed to the query.
        params.put("roles", IbatisDAOUtil.toIbatisList(roles));
        params.put("originIds", IbatisDAOUtil.toIbatisList(originIds));
        params.put("filter_context", filter.getContext());

        // Whether an "origins" key exists at all is decided in addOriginsToParams, after the fixed
        // keys are in place.
        addOriginsToParams(params, filter.getOrigins());

        // The "t" flags are added only for the listed contexts; for any other context the key is
        // absent, not false.
        if (filter.getContext() == WorkstreamFilterContext.DIRECT_SUBSCRIPTIONS
                || filter.getContext() == WorkstreamFilterContext.INDIRECT_SUBSCRIPTIONS) {
            // INDIRECT_SUBSCRIPTIONS passes both checks and gets both flags. DIRECT_SUBSCRIPTIONS
            // gets only this one, and INDIRECT_ENTITY_SUBSCRIPTIONS gets only the second.
            params.put("filter_context_direct_or_indirect_subs", "t");
        }
        if (filter.getContext() == WorkstreamFilterContext.INDIRECT_ENTITY_SUBSCRIPTIONS
                || filter.getContext() == WorkstreamFilterContext.INDIRECT_SUBSCRIPTIONS) {
            params.put("filter_context_indirect_entity_or_indirect_subs", "t");
        }

        // The filter's message-type selection is mapped to message types by
        // WorkstreamFilterMessageTypes.
        final ImmutableSet<WorkstreamMessageType> filterMessageTypes = WorkstreamFilterMessageTypes.toMessageTypes(
                filter.getMessageTypes());
        // A null result from toMessageTypes is passed as null rather than as an empty list.
        params.put("filter_message_types",
                filterMessageTypes == null ? null :
                        IbatisDAOUtil.toIbatisList(filterMessageTypes));

        return params;
    }

    /**
     * Adds the origin filter only when it would narrow the result. origins is checked for
     * emptiness before any contains call.
     */
    private void addOriginsToParams(@Nonnull final HashMap<String, Object> params,
            @Nullable final ImmutableSet<String> origins) {
        // A null or empty origin set also leaves "origins" out of the parameters.
        if (CollectionUtil.isEmpty(origins)) {
            return;
        }
        // With "ALL_ENTITIES" or every configured entity type selected, no "origins" key is added,
        // so the query is not narrowed by origin.
        if (origins.contains("ALL_ENTITIES") || origins.containsAll(getAllEntityTypes())) {
            return;
        }
        // Example: configured types {A, B} and selected origins {A}. Neither return fires, so
        // "origins" is set to [A]. With {A, B} selected, nothing is added.
        params.put("origins", IbatisDAOUtil.toIbatisList(origins));
    }

    /**
     * Entity type names come through EntityType.TO_NAME. copyOf drops duplicate names, so
     * containsAll compares against distinct names.
     */
    @Nonnull
    private ImmutableSet<String> getAllEntityTypes() {
        // Reads the config file on every call; used only to tell whether the selected origins
        // cover all entity types.
        return ImmutableSet.copyOf(
                Iterables.transform(_configFileService.getConfigFile().getEntityTypes(),
                        EntityType.TO_NAME));
    }

    /**
     * Fetches messages for the given ids and fills in their attributes. The map holds only ids the
     * query found, and the empty check skips the attribute query when none were found.
     */
    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getEntries(
            final Set<WorkstreamMessageId> ids) {
        // The result map is keyed by each row's "id" property.
        final ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> res = _ibatisBuilder.select(
                "getEntries").partition(ids).asMap("id", null);
        if (!res.isEmpty()) {
            joinAttributes(res);
        }
        return res;
    }

    /**
     * The generic M returns the caller's own map type. Attributes are set on the message objects,
     * so an immutable map such as an ImmutableMap works here. For that to happen, the messages
     * themselves must accept setAttribute.
     */
    @Nonnull
    private <M extends Map<WorkstreamMessageId, DBWorkstreamMessage>> M joinAttributes(
            @Nonnull final M res) {
        // Attributes are set in place on the messages in res, and only for ids already in res,
        // since the query is partitioned by its keys. The same map is returned so callers can
        // chain.
        _ibatisBuilder.select("getAttributes").partition(res.keySet()).executeWithConsumer(
                (Consumer<DBAttributesType>) att -> res.get(
                        new WorkstreamMessageId(att.getEntryId())).setAttribute(att.getKey(),
                        att.getValue()));
        return res;
    }

    /**
     * Looks up the message by origin and type as a single object through asObject.
     */
    @Override
    public DBWorkstreamMessage getEntryByOriginAndType(final ItemId originId,
            final WorkstreamMessageType type) {
        final DBWorkstreamMessage res = _ibatisBuilder.select("getEntryByOriginAndType").param(
                "type", type, "originId", originId).asObject();
        // A missing entry is returned as null; attributes are joined only for a found entry.
        if (res != null) {
            // The single message goes into a one-entry map so the shared joinAttributes can be
            // reused.
            joinAttributes(ImmutableMap.of(res.getId(), res));
        }

        return res;
    }

    /**
     * Returns only message ids for the given type and attribute pairs. No attributes are joined,
     * since no message objects are loaded.
     */
    @Override
    public ImmutableSet<WorkstreamMessageId> getMessagesByAttributes(
            final Set<WorkstreamTypeAttributeValue> typeAndAttributes) {
        return _ibatisBuilder.select("getMessagesByAttributes").partition(
                typeAndAttributes).asSet();
    }

    /**
     * Sets one message's modified date in a single update.
     */
    @Override
    public void updateModifiedAt(final WorkstreamMessageId id, final Date date) {
        _ibatisBuilder.update("updateModifiedAt").param("id", id, "date", date);
    }

    /**
     * Writes the pinned flag, its author and its date together in one statement, so the three
     * values change as a unit.
     */
    @Override
    public void updatePinned(final WorkstreamMessageId id, final boolean pinned,
            final PersonId pinAuthor, final DateTime pinDate) {
        _ibatisBuilder.update("updatePinned").param("id", id, "pinned", pinned, "pinAuthor",
                pinAuthor, "pinDate", pinDate);
    }

    @Override
    public void updatePinnedHideDate(final ItemId originId, final PersonId personId,
            final DateTime hideDate) {
        // This is an update-then-insert upsert: a row is inserted only when the update touched
        // none.
        final Integer updated = _ibatisBuilder.update("updatePinnedHideDate").param(
                "personId", personId, "originId", originId, "hideDate", hideDate);

        if (updated == 0) {
            // The insert uses the same three values as the update, so either path leaves the same
            // stored hide date.
            _ibatisBuilder.insert("insertPinnedHideDate").param("personId", personId,
                    "originId", originId, "hideDate", hideDate);
        }
    }

    /**
     * Reads the hide date that updatePinnedHideDate writes for the same person and origin pair.
     */
    @Override
    public DateTime getPinnedHideDate(final ItemId originId, final PersonId personId) {
        return _ibatisBuilder.select("getPinnedHideDate").param("personId", personId,
                "originId", originId).asObject();
    }

    /**
     * Removes the hide date for one person and origin pair. The two set-based deletes below remove
     * it by origins or by persons instead.
     */
    @Override
    public void deletePinnedHideDate(final ItemId originId, final PersonId personId) {
        _ibatisBuilder.delete("deletePinnedHideDate").param("personId", personId,
                "originId", originId);
    }

    @Override
    public void deletePinnedHideDatesByOrigins(final Set<? extends ItemId> originIds) {
        _ibatisBuilder.delete("deletePinnedHideDatesByOrigins").partition(originIds);
    }

    @Override
    public void deletePinnedHideDatesByPersons(final Set<PersonId> personIds) {
        _ibatisBuilder.delete("deletePinnedHideDatesByPersons").partition(personIds);
    }

    /**
     * Finds the message that holds forItem as an attachment.
     */
    @Override
    public DBWorkstreamMessage getMessageAttachedTo(final ItemId forItem) {
        final DBWorkstreamMessage res = _ibatisBuilder.select("getMessageAttachedTo").param(
                "forItem", forItem).asObject();
        // Null when no message is attached to the item; attributes are joined only when one is
        // found.
        if (res != null) {
            // As in getEntryByOriginAndType, the found message is wrapped in a one-entry map for
            // joinAttributes.
            joinAttributes(ImmutableMap.of(res.getId(), res));
        }

        return res;
    }

    /**
     * Maps each attachment item id to its message id, built from the query's "key" and "value"
     * columns. The microblog variant below has the same shape but uses its own statement.
     */
    @Override
    public ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(
            final Set<? extends ItemId> attachmentIds) {
        return _ibatisBuilder.select("getWorkstreamEntryIdsByAttachments").partition(
                attachmentIds).asMap("key", "value");
    }

    @Override
    public ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(
            final Set<? extends ItemId> attachmentIds) {
        return _ibatisBuilder.select("getMicroblogEntryIdsByAttachments").partition(
                attachmentIds).asMap("key", "value");
    }

    /**
     * Returns the ids of messages for the given origins, without loading the messages.
     */
    @Override
    public ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(
            final Set<? extends ItemId> originIds) {
        return _ibatisBuilder.select("getWorkstreamMessageIdsByOrigins").partition(
                originIds).asSet();
    }

    /**
     * A list multimap lets one message id carry several attached item ids. This uses the
     * "getAttachments" statement, not "getAttachmentsForWorkstreamMessage".
     */
    @Override
    public ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItemIds(
            final Set<WorkstreamMessageId> ids) {
        return _ibatisBuilder.select("getAttachments").partition(ids).asListMultimap("key",
                "value");
    }

    /**
     * Runs only the "deleteEntriesByIds" statement, partitioned over the ids. No other statement
     * runs here.
     */
    @Override
    public void deleteEntriesByIds(final Set<WorkstreamMessageId> ids) {
        _ibatisBuilder.delete("deleteEntriesByIds").partition(ids);
    }

    /**
     * Maps each new message id to the value of the query's "date" column.
     */
    @Override
    public ImmutableMap<WorkstreamMessageId, Date> getNewMessagesSince(final ItemId itemId,
            final Date sinceDate, final WorkstreamFilterModel filter,
            final PersonId personId, final Set<String> roles) {
        // No roles means no query and an empty result, as in getWorkstream.
        if (roles.isEmpty()) {
            return ImmutableMap.of();
        }
        // New-message counting is fixed to published, unpinned messages, with no offset, no limit
        // and no origin ids.
        return _ibatisBuilder.select("getNewMessagesSince").param(
                packWorkstreamQueryParameters(itemId,
                        WorkstreamMessagePublishedStateFilter.PUBLISHED, false, null,
                        sinceDate, null, filter, personId, roles, ImmutableSet.of())).asMap(
                "id", "date");
    }

    /**
     * Returns only ids. sinceDate and personId may be null and then reach the query as null
     * "maxage" and "person_id" values.
     */
    @Override
    @Nonnull
    public ImmutableSet<WorkstreamMessageId> getNewMessagesByOthersSince(final ItemId itemId,
            @Nullable final Date sinceDate, final WorkstreamFilterModel filter,
            @Nullable final PersonId personId, final Set<String> roles) {
        // The same empty-roles guard as getWorkstream.
        if (roles.isEmpty()) {
            return ImmutableSet.of();
        }
        // Unlike getNewMessagesSince, pinned is null here, so pinned state is not filtered.
        return _ibatisBuilder.select("getNewMessagesByOthersSince").param(
                packWorkstreamQueryParameters(itemId,
                        WorkstreamMessagePublishedStateFilter.PUBLISHED, null, null,
                        sinceDate, null, filter, personId, roles, ImmutableSet.of())).asSet();
    }

    /**
     * The message id goes in as the id object under "entryId", while persistAttachment stores the
     * raw id under "entry_id". Called inside a batch callback it is queued; called alone it runs
     * at once.
     */
    @Override
    public void deleteAttachment(final WorkstreamMessageId messageId,
            final ItemId attachmentId) {
        _ibatisBuilder.delete("deleteAttachment").param("entryId", messageId,
                "attachmentId", attachmentId);
    }

    /**
     * An empty set runs an empty batch inside the transaction.
     */
    @Override
    public void deleteAttachments(final WorkstreamMessageId messageId,
            final Set<ItemId> attachmentIds) {

        // All deletes run in one batch inside one transaction.
        _transactionHelper.doInTransactionWithoutResult(status -> _ibatisBuilder.batch(
                sqlMapClient -> attachmentIds.forEach(
                        attachmentId -> deleteAttachment(messageId, attachmentId))));
    }

    /**
     * Maps each entity id to its newest "lastModified" value from the indirect statement. The
     * direct variant below differs only in its statement.
     */
    @Override
    public ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateIndirect(
            final Set<? extends EntityId> entityIds) {
        return _ibatisBuilder.select("getNewestWorkstreamDateIndirect").partition(
                entityIds).asMap("entityId", "lastModified");
    }

    @Override
    public ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateDirect(
            final Set<? extends EntityId> entityIds) {
        return _ibatisBuilder.select("getNewestWorkstreamDateDirect").partition(
                entityIds).asMap("entityId", "lastModified");
    }

    /**
     * Example: {a=1, b=2} queues update a, update b, insert a, insert b, because each helper loops
     * over the whole map before the next one starts.
     */
    @Override
    public void updateAttributes(final WorkstreamMessageId msgId,
            final Map<String, String> attributes) {
        // An empty map returns before any transaction is opened.
        if (attributes.isEmpty()) {
            return;
        }

        // Anonymous classes are used here where the other methods use lambdas; the transaction and
        // batch wrapping is the same.
        _transactionHelper.doInTransactionWithoutResult(
                new TransactionCallbackWithoutResult() {
                    @Override
                    protected void doInTransactionWithoutResult(
                            final TransactionStatus status) {
                        _ibatisBuilder.batch(new IbatisStatementBuilder.BatchCallback() {
                            @Override
                            public void execute(final SqlMapClient sqlMapClient)
                                    throws SQLException {
                                // Both statements are queued for every key, update first, in one
                                // batch inside one transaction.
                                updateAttributesBatched(msgId, attributes);
                                insertAttributesBatched(msgId, attributes);
                            }
                        });
                    }
                });
    }

    /**
     * Messages are keyed by DBWorkstreamMessage::getId. Unlike getEntries, attributes are joined
     * without an empty check on the result.
     */
    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeAndSubject(
            final Set<WorkstreamMessageType> types, final Set<? extends ItemId> subjects) {

        // An empty type set returns at once. The types are copied into a list to be passed as a
        // query parameter.
        if (types.isEmpty()) {
            return ImmutableMap.of();
        }

        return joinAttributes(_ibatisBuilder.select("getMessagesForTypeAndSubject").partition(
                "subjects", subjects, "types", new ArrayList<>(types)).asMap(
                DBWorkstreamMessage::getId));
    }

    /**
     * Matches one type and subject plus an attribute key and value, using the builder's
     * selectDbSpecific call. Found messages get their attributes from the same getAttributes query
     * as the other reads.
     */
    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeSubjectAndAttribute(
            final WorkstreamMessageType type, final ItemId subject, final String attributeKey,
            final String attributeValue) {

        return joinAttributes(
                _ibatisBuilder.selectDbSpecific("getMessagesForTypeSubjectAndAttribute").param(
                        "type", type, "subject", subject, "attributeKey", attributeKey,
                        "attributeValue", attributeValue).asMap(DBWorkstreamMessage::getId));
    }

    /**
     * Takes no query parameters and hands image id to message id maps to consumer through
     * consumeChunkedMap, with chunkSize as the chunk size. The returned int is whatever that call
     * reports.
     */
    @Override
    public int forAllWorkstreamImages(final int chunkSize,
            final Consumer<ImmutableMap<AlbumImageId, WorkstreamMessageId>> consumer) {
        return _ibatisBuilder.select("getAttachedImageIds").<AlbumImageId, WorkstreamMessageId>noParam().consumeChunkedMap(
                chunkSize, "imageId", "messageId", consumer);
    }

    /**
     * parentIds are copied into one list parameter rather than partitioned. The result groups
     * message ids under each origin id, with duplicates dropped by the set multimap.
     */
    @Override
    public ImmutableSetMultimap<EntityId, WorkstreamMessageId> getAllScheduledWorkstreamIds(
            final Set<EntityId> parentIds) {
        return _ibatisBuilder.select("selectAllScheduledPosts").<EntityId, WorkstreamMessageId>param(
                        "originIds", new ArrayList<>(parentIds)).
                asSetMultimap("originId", "messageId");
    }

    /**
     * Same list parameter as getAllScheduledWorkstreamIds. Matching message ids reach consumer in
     * sets through consumeChunkedSet, with chunkSize as the chunk size.
     */
    @Override
    public void forAllPublishedWorkstreamMessages(final int chunkSize,
            final Set<EntityId> parentIds,
            final Consumer<ImmutableSet<WorkstreamMessageId>> consumer) {

        _ibatisBuilder.select("selectAllPublishedPosts").<WorkstreamMessageId>param(
                        "originIds", new ArrayList<>(parentIds)).
                consumeChunkedSet(chunkSize, consumer);
    }
}
