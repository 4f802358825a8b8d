/*
 * Template for loaders that compute one value per indexed item and write it into a Solr input
 * document. set first decides by item type whether indexing is allowed, then calls the subclass's
 * getValue and passes the result to its set. collectIds lets a loader register ids whose data
 * should be preloaded into the SearchPreloadedData that set receives. Loaders compare equal and
 * hash by concrete class, so each subclass counts as one loader in a set or map.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableCollection;

import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.polls.model.pollid.item.PollItem;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;

/**
 * This class respresents a class which is able to load data for a given entry.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractSolrDataLoader<T> implements SolrDataLoader {

    /**
     * Collects the ids whose data needs to be preloaded. Does nothing by default.
     */
    @Override
    public void collectIds(SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector, ItemsAndRootParents ids) {
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality depends only on the concrete class, so two instances of one subclass are
        // interchangeable; the final modifier keeps subclasses from adding state to the
        // comparison.
        return this == obj || (obj != null && getClass().equals(obj.getClass()));
    }

    @Override
    public final int hashCode() {
        // Hashing the class name keeps hashCode consistent with the class-based equals.
        return getClass().getName().hashCode();
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Loads the data, if needed, for the given arguments and sets them in the given {@link JucoSolrInputDocument}.
     */
    @Override
    public final void set(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item, Item<?> rootParent,
                    final JucoSolrInputDocument solrDocument) {
        // Drive documents are allowed only when indexDriveAllowed returns true; chat, wiki,
        // chapter, article, poll and news post items are never allowed, and every other type is.
        final Boolean allowed = item.accept(new ItemVisitor.DefaultItemVisitor<Boolean>() {
            @Override
            protected Boolean visitDefault(Item<?> i) {
                return Boolean.TRUE;
            }

            @Override
            public Boolean visit(DriveDocumentItem driveDocumentItem) {
                return AbstractSolrDataLoader.this.indexDriveAllowed();
            }

            @Override
            public Boolean visit(ChatItem chatItem) {
                // do not index this object itself
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(WikiItem wikiItem) {
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(ChapterItem chapterItem) {
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(ArticleItem articleItem) {
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(PollItem pollItem) {
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(NewsPostItem newsPostItem) {
                return Boolean.FALSE;
            }
        });
        // When indexing is not allowed, neither getValue nor the two-argument set is called, so
        // this loader leaves the document untouched.
        if (allowed) {
            set(solrDocument, getValue(preloadedData, item, rootParent));
        }
    }

    /**
     * Defaults to false, so drive documents are skipped unless a subclass overrides this.
     */
    protected boolean indexDriveAllowed() {
        return false;
    }

    protected static void addNonEmpty(ImmutableCollection.Builder<String> strings, @Nullable String string) {
        // Null, empty and whitespace-only strings are dropped, so the builder only collects values
        // with visible text.
        if (StringUtils.isNotBlank(string)) {
            strings.add(string);
        }
    }

    @Nonnull
    protected abstract T getValue(SearchDataServiceImpl.SearchPreloadedData preloadedData, Item<?> item, Item<?> rootParent);

    protected abstract void set(JucoSolrInputDocument solrDocument, T value);
}
