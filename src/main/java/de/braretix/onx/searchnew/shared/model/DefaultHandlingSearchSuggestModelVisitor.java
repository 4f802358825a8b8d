/*
 * Gives every SearchSuggestModelVisitor callback one shared fallback. Each visit method passes its
 * suggestion straight to handleDefault, so a subclass only has to implement that method and
 * override the visits for suggestion types it treats differently.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;

public abstract class DefaultHandlingSearchSuggestModelVisitor<T> implements SearchSuggestModelVisitor<T> {

    /**
     * Receives every suggestion whose visit method a subclass has not overridden, and the visit
     * method returns its result unchanged.
     */
    protected abstract T handleDefault(SuggestModel<?, ?> searchModel);

    @Override
    public T visitEntity(final EntitySuggest entitySuggest) {
        return handleDefault(entitySuggest);
    }

    @Override
    public T visitPerson(final PersonSuggest personSuggest) {
        return handleDefault(personSuggest);
    }

    @Override
    public T visitWorkstream(final WorkstreamSuggest workstreamSuggest) {
        return handleDefault(workstreamSuggest);
    }

    @Override
    public T visitNewsPost(final NewsPostSuggest newsPost) {
        return handleDefault(newsPost);
    }

    /**
     * The news channel visit is marked as possibly null, so a null from handleDefault is passed on
     * to the caller here.
     */
    @CheckForNull
    @Override
    public T visitNewsChannel(final NewsChannelSuggest newsChannelSuggest) {
        return handleDefault(newsChannelSuggest);
    }

    @Override
    public T visitChat(final ChatSuggest chatSuggest) {
        return handleDefault(chatSuggest);
    }

    @Override
    public T visitConversation(final ConversationSuggest conversationSuggest) {
        return handleDefault(conversationSuggest);
    }

    @Override
    public T visitDriveDocument(final DriveDocumentSuggest driveDocumentSuggest) {
        return handleDefault(driveDocumentSuggest);
    }

    @Override
    public T visitWiki(final WikiSuggest wikiSuggest) {
        return handleDefault(wikiSuggest);
    }

    @Override
    public T visitChapter(final ChapterSuggest chapterSuggest) {
        return handleDefault(chapterSuggest);
    }

    @Override
    public T visitArticle(final ArticleSuggest articleSuggest) {
        return handleDefault(articleSuggest);
    }
}
