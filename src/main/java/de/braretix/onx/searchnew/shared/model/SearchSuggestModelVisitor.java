/*
 * Declares one visit method for each of the eleven suggest model types, each returning a possibly
 * null T. DefaultHandlingSearchSuggestModelVisitor implements all of them by passing the model to
 * handleDefault.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Visitor for the suggest models.
 *
 */
@ParametersAreNonnullByDefault
public interface SearchSuggestModelVisitor<T> {

    @CheckForNull
    T visitEntity(EntitySuggest entitySuggest);

    @CheckForNull
    T visitPerson(PersonSuggest personSuggest);

    @CheckForNull
    T visitWorkstream(WorkstreamSuggest workstreamSuggest);

    @CheckForNull
    T visitNewsPost(NewsPostSuggest newsPost);

    @CheckForNull
    T visitNewsChannel(NewsChannelSuggest newsChannelSuggest);

    @CheckForNull
    T visitChat(ChatSuggest chatSuggest);

    @CheckForNull
    T visitConversation(ConversationSuggest conversationSuggest);

    @CheckForNull
    T visitDriveDocument(DriveDocumentSuggest driveDocumentSuggest);

    @CheckForNull
    T visitWiki(WikiSuggest wikiSuggest);

    @CheckForNull
    T visitChapter(ChapterSuggest chapterSuggest);

    /**
     * A method added here also needs a delegating override in
     * DefaultHandlingSearchSuggestModelVisitor, or each of its subclasses must implement it.
     */
    @CheckForNull
    T visitArticle(ArticleSuggest articleSuggest);

}
