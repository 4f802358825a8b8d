/*
 * Declares one visit method for each of the eleven search result badge model types, with the
 * result type R chosen by the implementation. Parameters are non-null by the interface-wide
 * default.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Visitor for the search result badge models.
 *
 */
@ParametersAreNonnullByDefault
public interface SearchResultBadgeVisitor<R> {

    /**
     * Every visit method may return null, so callers must check the result before using it.
     */
    @CheckForNull
    R visitPerson(PersonSearchResultBadgeModel badgeModel);

    @CheckForNull
    R visitEntity(EntitySearchResultBadgeModel badgeModel);

    @CheckForNull
    R visitWorkstream(WorkstreamSearchResultBadgeModel badgeModel);

    @CheckForNull
    R visitNewsPost(NewsPostSearchResultBadgeModel badgeModel);

    @CheckForNull
    R visitNewsChannel(NewsChannelSearchResultBadgeModel badgeModel);

    @CheckForNull
    R visitChat(ChatSearchResultBadgeModel badgeModel);

    @CheckForNull
    R visitConversation(ConversationSearchResultBadgeModel badgeModel);

    /**
     * DriveDocumentSearchResultBadgeModel also holds the DocumentType enum, which the subfilter
     * encoder writes and reads by exact constant name.
     */
    @CheckForNull
    R visitDriveDocument(DriveDocumentSearchResultBadgeModel badgeModel);

    @CheckForNull
    R visitWiki(WikiSearchResultBadgeModel badgeModel);

    @CheckForNull
    R visitChapter(ChapterSearchResultBadgeModel badgeModel);

    /**
     * Adding a badge model type means adding a method here, which every implementing class must
     * then provide.
     */
    @CheckForNull
    R visitArticle(ArticleSearchResultBadgeModel badgeModel);
}
