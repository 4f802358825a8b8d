/*
 * Moves microblog posts from already migrated channels into a new post format and publishes each
 * one as JSON to a Kafka topic. migratePosts reads the old-to-new channel mapping and the set of
 * already migrated message ids once. For each channel it picks the not yet migrated microblog
 * posts and hands each one to migratePost. For each post, a single transaction builds the DTO tree
 * (attachments, poll, comments, reactions), records the old-to-new id mapping, calls
 * updateParentId with the new post id and sends the record synchronously. A post whose content
 * JSON cannot be built is logged and skipped, and the run goes on.
 */
package de.braretix.onx.news.migration.post;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.integration.persistence.DriveDocumentItemDAO;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;
import de.braretix.onx.news.migration.CustomNanoId;
import de.braretix.onx.news.migration.NewsMigrationDAO;
import de.braretix.onx.workstream.integration.persistence.ScheduledWorkstreamMessageDAO;
import de.braretix.onx.workstream.integration.persistence.WorkstreamDAO;
import de.braretix.onx.workstream.integration.persistence.model.DBWorkstreamMessageAttachment;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.polls.model.Poll;

import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PostMigrationService {
    private static final Logger LOG = LoggerFactory.getLogger(PostMigrationService.class);
    /**
     * Typed id prefixes, each ending in a comma. Ids are built as prefix plus raw id, for example
     * PROFILE, plus a person id. POST also serves as the split separator that strips the prefix
     * from a generated post id.
     */
    private static final String POST = "POST,";
    private static final String CHANNEL = "CHANNEL,";
    private static final String PROFILE = "PROFILE,";
    private static final String DRIVE_DOCUMENT = "DRIVE_DOCUMENT,";
    private static final String DOCUMENT = "DOCUMENT,";
    /**
     * Package-visible and non-final for test access. It may be null because the constructor
     * parameter is nullable; then migratePosts returns before doing any work, and publishToKafka
     * would also return without sending.
     */
    @VisibleForTesting
    Producer<String, String> _producer;
    private final DriveDocumentItemDAO _documentDAO;
    private final MigratedItemDAO _migratedItemDAO;
    private final WorkstreamDAO _workstreamDAO;
    private final NewsMigrationDAO _newsMigrationDAO;
    private final ScheduledWorkstreamMessageDAO _scheduledWorkstreamMessageDAO;
    private final TransactionHelper _transactionHelper;
    private final ObjectMapper _objectMapper;

    @Autowired
    public PostMigrationService(
        @Nullable
        @Qualifier("KAFKA_LARGE_STRING_PRODUCER") Producer<String, String> producer,
        DriveDocumentItemDAO documentDAO,
        MigratedItemDAO migratedItemDAO,
        WorkstreamDAO workstreamDAO,
        NewsMigrationDAO newsMigrationDAO,
        ScheduledWorkstreamMessageDAO scheduledWorkstreamMessageDAO,
        TransactionHelper transactionHelper,
        ObjectMapper objectMapper
    ) {
        _producer = producer;
        _documentDAO = documentDAO;
        _migratedItemDAO = migratedItemDAO;
        _workstreamDAO = workstreamDAO;
        _newsMigrationDAO = newsMigrationDAO;
        _scheduledWorkstreamMessageDAO = scheduledWorkstreamMessageDAO;
        _transactionHelper = transactionHelper;
        _objectMapper = objectMapper;
    }

    /**
     * Entry point. Nothing is read or written when the producer is missing. Channels are processed
     * one after another, and a post that fails only with a PostMigrationException does not stop
     * the run.
     */
    public void migratePosts() {
        LOG.info("Post migration started");
        if (_producer == null) {
            LOG.warn("Abort migratePosts because _producer is null!");
            return;
        }
        // Keys are old channel ids and values are the new ones. The argument is the CHANNEL prefix
        // followed by %, which selects only migrated channel entries.
        final Map<ItemId, ItemId> migratedChannels = _newsMigrationDAO.getAllMigratedItems(CHANNEL + "%");
        // Only the keys, the old message ids, are used. This set is read once and is not refreshed
        // while the channels are processed.
        final ImmutableSet<ItemId> migratedWorkstreamMessageIds = _newsMigrationDAO.getAllMigratedItems(POST +
            "%").keySet();
        migratedChannels.forEach((channelIdOld, channelIdNew) -> migratePostsFromChannel(migratedWorkstreamMessageIds,
            channelIdOld,
            channelIdNew
        ));
        LOG.info("Post migration finished");
    }

    /**
     * Runs once per migrated channel. The new channel id is passed through to every post built for
     * that channel.
     */
    private void migratePostsFromChannel(
        ImmutableSet<ItemId> migratedWorkstreamMessageIds,
        ItemId channelIdOld,
        ItemId channelIdNew
    ) {
        // Collects every message id whose origin is the old channel. The next step keeps only the
        // ids not yet in the migrated set, so a rerun skips posts that already have a mapping.
        final ImmutableSet<WorkstreamMessageId> channelPostIds = _newsMigrationDAO.getAllWorkstreamMessageIdsByOrigins(
            Collections.singleton(
                channelIdOld));
        // The DAO returns entries only for ids of type microblog posting, so other messages of the
        // channel are left out. The count in the log below is the size of this map.
        final ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> workstreamMessagesToMigrate =
            _newsMigrationDAO.getEntriesOfTypeMicroblogPosting(channelPostIds.stream()
                .filter(id -> !migratedWorkstreamMessageIds.contains(id))
                .collect(Collectors.toSet()));

        workstreamMessagesToMigrate.forEach((workstreamMessageId, workstreamMessage) ->
            migratePost(channelIdNew, workstreamMessageId, workstreamMessage));

        LOG.info("Post migration for channel {} finished. {} posts migrated",
            channelIdNew,
            workstreamMessagesToMigrate.size()
        );
    }

    /**
     * Runs every step for one post in a single transaction: build the DTO, store the mapping from
     * the old message id to the new post id, then publish.
     */
    private void migratePost(
        ItemId channelIdNew,
        WorkstreamMessageId workstreamMessageId,
        DBWorkstreamMessage workstreamMessage
    ) {
        // The mapping is inserted before the send. An IllegalStateException from publishToKafka
        // therefore leaves the callback after the insert has been issued.
        _transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback) t -> {
            try {
                final PostKafkaDto post = buildPost(channelIdNew, workstreamMessage);
                // split(POST)[1] drops the prefix. An id "POST,abc" splits into "" and "abc", so
                // the stored NewsPostId is "abc".
                _migratedItemDAO.insertMigrations(Map.of(workstreamMessageId,
                    new NewsPostId(post.getId().split(POST)[1])
                ));
                publishToKafka(post);
            } catch (PostMigrationException e) {
                LOG.error("workstreamMessageId {} not migrated. Failed to create JSON: {}",
                    workstreamMessageId,
                    e.getMessage()
                );
            }
        });
    }

    /**
     * Builds the full post DTO from one workstream message and fetches attachments, poll, comments
     * and likes through the DAOs. An empty or missing title or text gets a fixed placeholder
     * string. Without a quill_delta attribute, the content JSON is built from the text, which may
     * be that placeholder.
     */
    @Nonnull
    private PostKafkaDto buildPost(
        ItemId channelId,
        DBWorkstreamMessage workstreamMessage
    ) {
        // A fresh random id is made on every call, so a repeated attempt for the same message
        // produces a different new post id.
        final String postIdGenerated = CustomNanoId.randomNanoIdWithPrefix(POST);
        final String nullableTitle = workstreamMessage.getAttribute("title");
        final String title = Strings.isNullOrEmpty(nullableTitle) ? "Kein Titel - No title" : nullableTitle;
        final String nullableText = workstreamMessage.getAttribute("text");
        final String text = Strings.isNullOrEmpty(nullableText) ? "Kein Text - No text" : nullableText;
        final String nullableJsonContent = workstreamMessage.getAttribute("quill_delta");
        final String jsonContent =
            Strings.isNullOrEmpty(nullableJsonContent) ? createJsonContentFromText(text) : nullableJsonContent;
        final Instant pinDate = workstreamMessage.getPinDate() != null ? workstreamMessage.getPinDate().toInstant()
            : null;
        // The publish date is never null; getPublishDate gives the fallback order.
        final Instant publishDate = getPublishDate(workstreamMessage);

        final Set<PostAttachmentKafkaDto> attachments =
            collectDriveDocumentAttachments(workstreamMessage.getId());
        // The cover is the first attachment at position 0 whose MIME type starts with image or
        // video. With no such attachment, the cover id is null.
        final String coverElementId = attachments.stream()
            .filter(a -> a.getPosition() == 0 && (a.getMimeType().startsWith("image") || a.getMimeType().startsWith(
                "video")))
            .findFirst()
            .map(PostAttachmentKafkaDto::getId)
            .orElse(null);
        final PostPollKafkaDto poll = collectPoll(workstreamMessage.getId());

        final Set<PostCommentKafkaDto> postComments = collectComments(workstreamMessage);
        final Set<PostReactionKafkaDto> reactions =
            collectReactions(postIdGenerated, postComments, workstreamMessage.getId());

        // Runs before the DTO is returned and inside the caller's transaction. It uses the
        // generated id with the POST prefix removed, which is the same value stored as the
        // migration mapping.
        _documentDAO.updateParentId(workstreamMessage.getId(), new NewsPostId(postIdGenerated.split(POST)[1]));

        return new PostKafkaDto(postIdGenerated,
            workstreamMessage.getId().asString(),
            workstreamMessage.getAuthorId().asString(),
            channelId.asString(),
            workstreamMessage.getCreateDate().toInstant(),
            workstreamMessage.getModifyDate().toInstant(),
            title,
            text,
            jsonContent,
            coverElementId,
            workstreamMessage.isPinned(),
            pinDate,
            workstreamMessage.isPublished(),
            publishDate,
            attachments,
            reactions,
            poll,
            postComments
        );
    }

    /**
     * Makes one DTO per stored comment of the message. Empty text becomes a placeholder, and a
     * missing editor model is replaced by content JSON built from that text, so both text and JSON
     * are always filled. Edit date and editor id stay null when the source comment has none.
     */
    private Set<PostCommentKafkaDto> collectComments(DBWorkstreamMessage workstreamMessage) {
        final ImmutableMap<CommentId, DBComment> comments = _newsMigrationDAO.getCommentsByItemId(workstreamMessage.getId());
        return comments.values().stream().map(c -> {
            final String text = Strings.isNullOrEmpty(c.getText()) ? "Kein Kommentar - No comment" : c.getText();
            final String json =
                Strings.isNullOrEmpty(c.getEditorModel()) ? createJsonContentFromText(text) : c.getEditorModel();
            return new PostCommentKafkaDto(c.getAuthorId().asProfileId().asString(),
                json,
                text,
                c.getId(),
                c.getPostedAt().toInstant(),
                c.getEditedAt() != null ? c.getEditedAt().toInstant() : null,
                c.getEditorId() != null ? c.getEditorId().asProfileId().asString() : null
            );
        }).collect(Collectors.toSet());
    }

    /**
     * Wraps plain text as a single insert operation: a one-element list holding a map from insert
     * to the text, written with the root name ops. A serialization failure is rethrown as
     * PostMigrationException, which migratePost catches.
     */
    private String createJsonContentFromText(String text){
        try {
            final Map<String, String> jsonData = new HashMap<>();
            jsonData.put("insert", text);
            return this._objectMapper.writer().withRootName("ops").writeValueAsString(List.of(jsonData));
        } catch (JsonProcessingException e) {
            throw new PostMigrationException(e.getLocalizedMessage());
        }
    }

    /**
     * Fallback order: first the message's own publish date, then its scheduled publish date, then
     * its create date with a warning. For example, an unpublished message with no schedule entry
     * gets its create date.
     */
    private Instant getPublishDate(DBWorkstreamMessage workstreamMessage) {
        if (workstreamMessage.getPublishDate() != null) {
            return workstreamMessage.getPublishDate().toInstant();
        }

        // The lookup is made for this single id only, so a missing entry means there is no
        // schedule for the message.
        final ImmutableMap<WorkstreamMessageId, Date> scheduledPublishDate =
            _scheduledWorkstreamMessageDAO.getScheduledWorkstreamMessagesByIds(Set.of(workstreamMessage.getId()));
        final Date date = scheduledPublishDate.get(workstreamMessage.getId());

        if (date == null) {
            LOG.warn("workstreamMessage {} is scheduled to be published, but the publish date is missing.",
                workstreamMessage.getId());
            return workstreamMessage.getCreateDate().toInstant();
        } else {
            return date.toInstant();
        }
    }

    /**
     * Builds like reactions for the post and for its comments. Post likes point at the generated
     * post id, and comment likes point at the comment DTO's id. Profile ids are PROFILE, plus the
     * person id.
     */
    private Set<PostReactionKafkaDto> collectReactions(
        String postIdGenerated,
        Set<PostCommentKafkaDto> postComments,
        WorkstreamMessageId workstreamMessageId
    ) {
        final Set<PersonId> postLikers = _newsMigrationDAO.getLikesByItemId(workstreamMessageId);
        final Set<PostReactionKafkaDto> reactions = postLikers.stream()
            .map(l -> new PostReactionKafkaDto(postIdGenerated, PROFILE + l.getId()))
            .collect(Collectors.toSet());

        // Looks up the likes for each comment by parsing its comment id as an ItemId.
        // Collectors.toMap throws IllegalStateException if two comment DTOs share an id.
        final Map<String, Set<PersonId>> commentLikers = postComments.stream()
            .collect(Collectors.toMap(PostCommentKafkaDto::getId,
                comment -> _newsMigrationDAO.getLikesByItemId(Objects.requireNonNull(ItemId.parse(comment.getCommentId()
                    .asString()))
                )
            ));
        // Drops comments with no likes, so only liked comments add reactions to the set.
        commentLikers.values().removeIf(cl -> cl == null || cl.isEmpty());
        commentLikers.forEach((key, values) -> values.forEach(value ->
            reactions.add(new PostReactionKafkaDto(key, PROFILE + value.getId()))
        ));

        return reactions;
    }

    /**
     * Only attachments whose item id starts with DRIVE_DOCUMENT, are considered, and they are cast
     * to DriveDocumentId. Their documents are fetched in one call with PUBLIC publicity.
     */
    private Set<PostAttachmentKafkaDto> collectDriveDocumentAttachments(WorkstreamMessageId workstreamMessageId) {
        final Set<DBWorkstreamMessageAttachment> dbAttachments = _workstreamDAO.getAttachments(workstreamMessageId)
            .stream()
            .filter(dBAttachment -> dBAttachment.getItemId().asString().startsWith(DRIVE_DOCUMENT))
            .collect(Collectors.toSet());
        final Set<DriveDocumentId> documentIds = dbAttachments.stream()
            .map(dBAttachment -> (DriveDocumentId) dBAttachment.getItemId())
            .collect(Collectors.toSet());
        final ImmutableMap<DriveDocumentId, DriveDocumentItem> docs =
            _documentDAO.getByIds(DriveDocumentPublicity.PUBLIC, documentIds);

        // Attachments whose document was not returned by the lookup are dropped. Each remaining
        // one gets the id DOCUMENT, plus the document id and keeps its attachment position, MIME
        // type, name and file size.
        return dbAttachments.stream()
            .filter(dBAttachment -> docs.get((DriveDocumentId) dBAttachment.getItemId()) != null)
            .map(dBAttachment -> {
                final DriveDocumentId itemId = (DriveDocumentId) dBAttachment.getItemId();
                return new PostAttachmentKafkaDto(DOCUMENT + Objects.requireNonNull(itemId.getId()),
                    dBAttachment.getPosition(),
                    docs.get(itemId).getMimeType(),
                    docs.get(itemId).getName(),
                    docs.get(itemId).getFileSize()
                );
            })
            .collect(Collectors.toSet());
    }

    /**
     * Returns null when the message has no poll. Otherwise the poll keeps its id, question and
     * multiple-answer flag, while each answer and each vote gets a newly generated random id from
     * the DTO constructors. A vote carries the voter id as a string.
     */
    @Nullable
    private PostPollKafkaDto collectPoll(WorkstreamMessageId workstreamMessageId) {
        final Optional<Poll> pollOptional = _newsMigrationDAO.findPollByWorkstreamMessageId(workstreamMessageId);
        if (pollOptional.isEmpty()) {
            return null;
        }
        final Poll poll = pollOptional.get();
        final Set<PostPollAnswerKafkaDto> answers = poll.getAnswers().stream()
            .map(answer -> new PostPollAnswerKafkaDto(answer.getText(),
                answer.getPosition(),
                answer.getVotes().stream()
                    .map(vote -> new PostPollAnswerVoteKafkaDto(vote.asString()))
                    .collect(Collectors.toSet())
            ))
            .collect(Collectors.toSet());
        return new PostPollKafkaDto(poll.getId().asString(), poll.getQuestion(), poll.isAllowMultipleAnswers(), answers);
    }

    /**
     * Sends synchronously: get() blocks until the send completes, so the caller's transaction
     * stays open until then. The record key is the post id, and the value is the post's topic
     * JSON.
     */
    private void publishToKafka(PostKafkaDto post) {
        if (_producer == null) {
            LOG.warn("Abort publishToKafka because _producer is null!");
            return;
        }
        try {
            _producer.send(new ProducerRecord<>("just.toro.migration.news", post.getId(), post.toTopicJson())).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while publishing post " + post.getId(), e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("Failed to publish post " + post.getId(), e);
        }
    }

}
