/*
 * Supplies one result per ItemType and is called back by the constant's accept with no argument.
 * The visitor therefore learns only the kind and must take any ID text from its own state, as the
 * anonymous visitor in ItemId.create does by capturing the text. Every method here returns a
 * @Nonnull T.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * One method per ItemType constant. Adding a constant needs a method here and in every
 * implementation, e.g. AbstractCreateGlobalIdVisitor in ItemId.create.
 */
public interface ItemTypeVisitor<T> {
    @Nonnull
    T visitEntity();

    @Nonnull
    T visitNewsPost();

    @Nonnull
    T visitNewsChannel();

    /**
     * The method order here differs from the constant order in ItemType, so match methods to
     * constants by name, not by position.
     */
    @Nonnull
    T visitPoll();

    @Nonnull
    T visitPseudoEntity();

    @Nonnull
    T visitDocument();

    @Nonnull
    T visitDocumentVersion();

    @Nonnull
    T visitAlbum();

    @Nonnull
    T visitAlbumImage();

    @Nonnull
    T visitWikiEditor();

    @Nonnull
    T visitWikiVersion();

    @Nonnull
    T visitWikiBackup();

    @Nonnull
    T visitComment();

    @Nonnull
    T visitSurvey();

    @Nonnull
    T visitProfile();

    @Nonnull
    T visitStartpage();

    @Nonnull
    T visitVideolink();

    @Nonnull
    T visitWorkstreamMessage();

    @Nonnull
    T visitRawEditor();

    @Nonnull
    T visitMultiWiki();

    @Nonnull
    T visitMultiWikiVersion();

    @Nonnull
    T visitMultiWikiSegment();

    @Nonnull
    T visitEntityVersion();

    @Nonnull
    T visitLink();

    @Nonnull
    T visitConversation();

    @Nonnull
    T visitChat();

    @Nonnull
    T visitChatMessage();

    @Nonnull
    T visitDriveDocument();

    @Nonnull
    T visitDriveTempDocument();

    @Nonnull
    T visitTask();

    @Nonnull
    T visitTaskList();

    @Nonnull
    T visitDriveShare();

    @Nonnull
    T visitFeed();

    @Nonnull
    T visitTenant();

    @Nonnull
    T visitWiki();

    @Nonnull
    T visitChapter();

    @Nonnull
    T visitArticle();

}
