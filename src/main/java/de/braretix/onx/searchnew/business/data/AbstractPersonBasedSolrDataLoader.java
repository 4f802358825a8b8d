/*
 * Base for loaders that produce data only for profile items, wrapping the result in an Optional.
 * getValue visits the item: a profile item calls the subclass's two-argument getValue and wraps
 * its result, while poll items and every other type yield absent without calling the subclass.
 * Subclasses therefore implement just the profile case and a set that accepts an Optional.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.polls.model.pollid.item.PollItem;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

abstract class AbstractPersonBasedSolrDataLoader<T> extends AbstractSolrDataLoader<Optional<T>> {

    @Override
    protected final Optional<T> getValue(final SearchDataServiceImpl.SearchPreloadedData preloadedData, Item<?> item, Item<?> rootParent) {
        return item.accept(new ItemVisitor.DefaultItemVisitor<Optional<T>>() {
            @Override
            public Optional<T> visit(ProfileItem profileItem) {
                // fromNullable turns a null from the subclass into absent, so set always receives
                // a non-null Optional and must handle the absent case.
                return Optional.fromNullable(AbstractPersonBasedSolrDataLoader.this.getValue(preloadedData, profileItem));
            }

            @Override
            public Optional<T> visit(PollItem pollItem) {
                return Optional.absent();
            }

            @Override
            protected Optional<T> visitDefault(Item<?> i) {
                return Optional.absent();
            }
        });
    }

    /**
     * Is called for {@link ProfileItem}.<br/>
     * Return <code>null</code> if no data for the ProfileItem at hand is available.
     *
     * @return The data for the {@link ProfileItem} at hand, or <code>null</code>.
     */
    @CheckForNull
    protected abstract T getValue(@Nonnull SearchDataServiceImpl.SearchPreloadedData preloadedData, @Nonnull ProfileItem item);
}
