/*
 * Turns a concrete ID into a result of type T without instanceof checks. The ID's accept is the
 * entry point, and the overload that runs is fixed by the static type of the argument that accept
 * passes. There is no visit(ItemId) overload, so an ID class can only call in with its own
 * concrete type. A subclass of a listed class that inherits its parent's accept lands on the
 * parent's overload, because there `this` has the parent's static type.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.model.DocumentVersionId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.drive.shared.model.DriveTempId;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.polls.model.pollid.PollId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One visit overload per ID class, chosen by each ItemId's accept. Adding an ID class means adding
 * an overload, which every visitor must then implement. Extending Guava's Function lets a visitor
 * be used wherever a Function from ItemId is expected.
 */
@ParametersAreNonnullByDefault
public interface ItemIdVisitor<T> extends Function<ItemId, T> {

    @Nonnull
    T visit(AlbumId albumId);

    @Nonnull
    T visit(AlbumImageId albumImageId);

    @Nonnull
    T visit(CommentId commentId);

    @Nonnull
    T visit(DocumentId documentId);

    @Nonnull
    T visit(DocumentVersionId documentVersionId);

    /**
     * EntityId, EntityVersionId, PseudoEntityItemId, TenantId, NewsPostId and NewsChannelId sit in
     * this package and need no import. All other ID classes come from feature packages.
     */
    @Nonnull
    T visit(EntityId entityId);

    @Nonnull
    T visit(ProfileId wikiEntityReferenceId);

    @Nonnull
    T visit(RawEditorId WikiEditorId);

    @Nonnull
    T visit(StartpageId StartpageId);

    @Nonnull
    T visit(FeedId feedId);

    @Nonnull
    T visit(SurveyId surveyResultId);

    @Nonnull
    T visit(VideolinkId VideoLinkId);

    @Nonnull
    T visit(WikiBackupId WikiBackupId);

    @Nonnull
    T visit(WikiEditorId WikiEditorId);

    @Nonnull
    T visit(WikiVersionId WikiVersionId);

    @Nonnull
    T visit(WorkstreamMessageId workstreamMessageId);

    @Nonnull
    T visit(MultiWikiId multiWikiId);

    @Nonnull
    T visit(MultiWikiVersionId multiWikiVersionId);

    @Nonnull
    T visit(MultiWikiVersionSectionId multiWikiVersionSectionId);

    @Nonnull
    T visit(EntityVersionId entityVersionId);

    @Nonnull
    T visit(LinkId linkId);

    T visit(ConversationId conversationId);

    @Nonnull
    T visit(ChatId chatId);

    @Nonnull
    T visit(ChatMessageId chatMessageId);

    /**
     * ItemId.create returns a PseudoEntityItemId for the PSEUDO_ENTITY type. It wraps an
     * EntityType rather than a number or a UUID.
     */
    @Nonnull
    T visit(PseudoEntityItemId pseudoEntityId);

    @Nonnull
    T visit(DriveDocumentId driveDocumentId);

    @Nonnull
    T visit(DriveTempId tempDriveDocumentId);

    @Nonnull
    T visit(TaskId taskId);

    @Nonnull
    T visit(TaskListId taskListId);

    @Nonnull
    T visit(DriveShareId driveShareId);

    @Nonnull
    T visit(TenantId tenantId);

    @Nonnull
    T visit(WikiId wikiId);

    @Nonnull
    T visit(ChapterId chapterId);

    @Nonnull
    T visit(ArticleId articleId);

    /**
     * PollId comes from the polls model package rather than an onx one. ItemId.create builds it
     * from a UUID for the POLL type.
     */
    @Nonnull
    T visit(PollId pollId);

    /**
     * Maps a null ItemId to null instead of throwing, so null elements of a transformed collection
     * give null results.
     */
    @Override
    default T apply(final ItemId itemId) {
        // For a non-null ID, the result is whatever the chosen overload returns. For null input
        // this returns null even though the overloads are @Nonnull, so callers of apply must still
        // check the result.
        return itemId == null ? null : itemId.accept(this);
    }

    /**
     * Overloads may be declared in any order, including after apply, and these two are as required
     * as the rest.
     */
    @Nonnull
    T visit(NewsPostId newsPostId);

    @Nonnull
    T visit(NewsChannelId newsChannelId);
}
