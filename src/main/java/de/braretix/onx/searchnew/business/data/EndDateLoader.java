/*
 * Produces the optional end date of an entity item for the end-date field. The entity type's
 * configuration takes precedence over the stored value: when the duration time option is OFF, no
 * date is indexed. Otherwise the stored end date, if any, is used. Every non-entity item yields
 * absent.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Date;

final class EndDateLoader extends AbstractItemBasedSolrDataLoader<Optional<Date>> {

    static final EndDateLoader INSTANCE = new EndDateLoader();

    private EndDateLoader() {
    }

    @Override
    protected Optional<Date> visit(final SearchPreloadedData preloadedData, final EntityItem item) {
        final DBEntity entity = item.getEntity();
        // An entity with a stored end date still yields absent when its type has the duration
        // option OFF.
        if (preloadedData.getEntityConfigService().getDurationTimeOption(entity.getType()) == EntityDurationTimeOption.OFF) {
            return Optional.absent();
        }
        // A null end date becomes absent instead of a field value.
        return Optional.fromNullable(entity.getEndAt());
    }

    @Override
    protected Optional<Date> visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
        return Optional.absent();
    }

    @Override
    protected void set(final JucoSolrInputDocument doc, final Optional<Date> value) {
        doc.addField(CommonSearchFields.END_DATE, value);
    }

}
