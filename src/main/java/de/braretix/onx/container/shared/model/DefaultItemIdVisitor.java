/*
 * An ItemIdVisitor whose default methods send each id type to visitDefault, passing the id object
 * itself. An implementer writes only visitDefault and overrides the overloads for the id types
 * that need their own handling. All other id types then share one fallback. Each overload is
 * chosen by the id's static parameter type, so overriding one overload never affects another.
 * Because every id is handed to visitDefault(ItemId), every type listed here must be an ItemId.
 */
package de.braretix.onx.container.shared.model;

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

public interface DefaultItemIdVisitor<T> extends ItemIdVisitor<T> {

    @Override
    default T visit(AlbumId albumId) {
        return visitDefault(albumId);
    }

    @Override
    default T visit(AlbumImageId albumImageId) {
        // This is a separate overload from visit(AlbumId), so overriding the album case does not
        // cover album images; they still reach visitDefault.
        return visitDefault(albumImageId);
    }

    @Override
    default T visit(CommentId commentId) {
        return visitDefault(commentId);
    }

    @Override
    default T visit(DocumentId documentId) {
        return visitDefault(documentId);
    }

    /**
     * Version ids have their own overloads, so overriding visit(DocumentId) leaves document
     * versions on the default path. The same holds for the wiki, multi-wiki and entity version ids
     * below.
     */
    @Override
    default T visit(DocumentVersionId documentVersionId) {
        return visitDefault(documentVersionId);
    }

    @Override
    default T visit(EntityId entityId) {
        return visitDefault(entityId);
    }

    @Override
    default T visit(NewsPostId id) {
        return visitDefault(id);
    }

    @Override
    default T visit(NewsChannelId id) {
        return visitDefault(id);
    }

    @Override
    default T visit(ProfileId profileId) {
        return visitDefault(profileId);
    }

    @Override
    default T visit(RawEditorId rawEditorId) {
        return visitDefault(rawEditorId);
    }

    @Override
    default T visit(StartpageId startpageId) {
        return visitDefault(startpageId);
    }

    @Override
    default T visit(FeedId feedId) {
        return visitDefault(feedId);
    }

    @Override
    default T visit(SurveyId surveyId) {
        return visitDefault(surveyId);
    }

    @Override
    default T visit(VideolinkId videolinkId) {
        return visitDefault(videolinkId);
    }

    @Override
    default T visit(WikiBackupId wikiBackupId) {
        return visitDefault(wikiBackupId);
    }

    @Override
    default T visit(WikiEditorId wikiEditorId) {
        return visitDefault(wikiEditorId);
    }

    @Override
    default T visit(WikiVersionId wikiVersionId) {
        return visitDefault(wikiVersionId);
    }

    @Override
    default T visit(WorkstreamMessageId workstreamMessageId) {
        return visitDefault(workstreamMessageId);
    }

    @Override
    default T visit(MultiWikiId multiWikiId) {
        return visitDefault(multiWikiId);
    }

    @Override
    default T visit(MultiWikiVersionId multiWikiVersionId) {
        return visitDefault(multiWikiVersionId);
    }

    @Override
    default T visit(MultiWikiVersionSectionId multiWikiSegmentId) {
        // Sections get a separate overload from multi-wiki ids and their versions, so each of the
        // three needs its own override to leave the default path.
        return visitDefault(multiWikiSegmentId);
    }

    @Override
    default T visit(EntityVersionId entityVersionId) {
        return visitDefault(entityVersionId);
    }

    @Override
    default T visit(LinkId linkId) {
        return visitDefault(linkId);
    }

    @Override
    default T visit(ConversationId conversationId) {
        return visitDefault(conversationId);
    }

    @Override
    default T visit(ChatId chatId) {
        return visitDefault(chatId);
    }

    @Override
    default T visit(ChatMessageId chatMessageId) {
        return visitDefault(chatMessageId);
    }

    /**
     * This is a separate overload from visit(EntityId), so an override of the entity case does not
     * catch pseudo-entity ids; they fall through to visitDefault unless this method is also
     * overridden.
     */
    @Override
    default T visit(PseudoEntityItemId entityId) {
        return visitDefault(entityId);
    }

    @Override
    default T visit(DriveDocumentId driveDocumentId) {
        return visitDefault(driveDocumentId);
    }

    @Override
    default T visit(DriveTempId driveTempId) {
        return visitDefault(driveTempId);
    }

    @Override
    default T visit(TaskId taskId) {
        return visitDefault(taskId);
    }

    @Override
    default T visit(TaskListId taskListId) {
        return visitDefault(taskListId);
    }

    @Override
    default T visit(DriveShareId driveShareId) {
        return visitDefault(driveShareId);
    }

    /**
     * Tenant ids are routed to the fallback like all other id types unless this method is
     * overridden.
     */
    @Override
    default T visit(TenantId tenantId) {
        return visitDefault(tenantId);
    }

    @Override
    default T visit(WikiId wikiId) {
        return visitDefault(wikiId);
    }

    @Override
    default T visit(ChapterId chapterId) {
        return visitDefault(chapterId);
    }

    @Override
    default T visit(ArticleId articleId) {
        return visitDefault(articleId);
    }

    @Override
    default T visit(PollId pollId) {
        return visitDefault(pollId);
    }

    /**
     * Receives the id typed only as ItemId, so an implementation that needs the concrete type must
     * check it itself; it must not return null.
     */
    @Nonnull
    T visitDefault(@Nonnull final ItemId itemId);

}
