package de.braretix.connect.api.entity.converter;

import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.google.common.base.Function;

import de.braretix.connect.api.entity.model.EntityTeaser;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the API teasers of entities, from entity teasers and infos as well as from entity entries
 * of search results. Null passes through as null.
 */
@Component
@ParametersAreNonnullByDefault
public class EntityTeaserConverterFactory {

    @Autowired
    private UrlService _urlService;

    @Autowired
    private EntityConfigService _entityConfigService;

    @Nonnull
    public Function<EntityInfo, EntityTeaser> converter() {
        return this::convert;
    }

    /**
     * Search entries that are no entities (persons, documents, ...) give null.
     */
    @Nonnull
    public Function<FederatedSearchResultEntry, EntityTeaser> convertFromSearchResult() {
        return entry -> entry instanceof EntitySearchResultBadgeModel entity ? convert(entity) : null;
    }

    @CheckForNull
    private EntityTeaser convert(@Nullable EntityInfo entity) {
        if (entity == null) {
            return null;
        }
        // Start and end are the local dates of the entity's time zone, as the details show them.
        return new EntityTeaser(
                entity.getId(),
                entity.getType().getName(),
                entity.getName(),
                _urlService.getEntityImageUrl(entity.getLogo()),
                _urlService.getEntityImageUrlPattern(entity.getLogo()),
                DateUtil.normalizeDateWithoutTimezone(entity.getStartAt(), entity.getTimeZone()),
                DateUtil.normalizeDateWithoutTimezone(entity.getEndAt(), entity.getTimeZone()),
                entity.getLocation(),
                _entityConfigService.icon(entity.getType()).name(),
                new AppId(entity.getApp().getAppId().getId()));
    }
}
