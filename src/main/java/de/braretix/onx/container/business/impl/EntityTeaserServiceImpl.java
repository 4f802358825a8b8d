/*
 * Builds entity teasers: entity info, a teaser text and, for slideshow teasers only, publication
 * dates, all in the order of the requested ids. The teaser type is dispatched through a visitor.
 * Name-only types get no text, while the others resolve a text per entity. An entity gets its text
 * from a visible multi-wiki component first, otherwise from a visible wiki editor component, and
 * otherwise from its description when the caller may read details. Every text is then shortened to
 * TEASER_MAX_TEXT_LENGTH. Settings, the multi-wiki service and the wiki editor service are
 * field-injected, so Spring sets them only after the constructor has run.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTeaserService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityTeaserBean;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.teasers.MemoTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.container.shared.model.teasers.TeaserTypeVisitor;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.wikieditor.business.WikiEditorService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityTeaserServiceImpl implements EntityTeaserService {

    /**
     * Length limit handed to StringUtil.makeShortDescription for every teaser text.
     */
    private static final int TEASER_MAX_TEXT_LENGTH = 130;

    private final EntityService _entityService;
    private final EntityVersionService _entityVersionService;

    @Autowired
    private Settings _settings;
    @Autowired
    private MultiWikiService _multiWikiService;
    @Autowired
    private WikiEditorService _wikiEditorService;

    @Autowired
    public EntityTeaserServiceImpl(@Nonnull final EntityService entityService,
            @Nonnull final EntityVersionService entityVersionService) {
        _entityService = entityService;
        _entityVersionService = entityVersionService;
    }

    /**
     * Splits the entities by which visible component supplies their text and queries each wiki
     * service once with its batch. Entities absent from both services' results fall back to the
     * description. The result holds at most one shortened text per entity.
     */
    @Nonnull
    private ImmutableMap<EntityId, String> resolveUserTeaserText(@Nonnull final Map<EntityId, DBEntity> entities,
            @Nonnull final AuthorizationCheckContext authCtx) {
        final ImmutableTable<EntityId, ComponentType, DBEntityComponent> componentsByEntity =
                _entityService.getComponentsByEntities(entities);
        final ImmutableMap.Builder<EntityId, DBEntity> wikis = ImmutableMap.builder();
        final ImmutableMap.Builder<EntityId, DBEntity> multiWikis = ImmutableMap.builder();
        for (final DBEntity entity : entities.values()) {
            final EntityId entityId = entity.getId();
            final Map<ComponentType, DBEntityComponent> components = componentsByEntity.row(entityId);
            final DBEntityComponent multiWikiComponent = components.get(StaticComponentType.MULTI_WIKI);
            // A multi-wiki component that exists but is hidden does not count, so the entity is
            // then checked for a visible wiki editor instead.
            final boolean hasMultiWiki = multiWikiComponent != null && multiWikiComponent.isVisible();
            if (hasMultiWiki) {
                multiWikis.put(entityId, entity);
            } else {
                final DBEntityComponent wikiComponent = components.get(StaticComponentType.WIKI_EDITOR);
                final boolean hasWiki = wikiComponent != null && wikiComponent.isVisible();
                if (hasWiki) {
                    wikis.put(entityId, entity);
                }
            }
        }
        final ImmutableMap<EntityId, String> multiWikiTeasers =
                _multiWikiService.getTeaserTexts(multiWikis.build(), authCtx);
        final ImmutableMap<EntityId, String> wikiTeasers = _wikiEditorService.getTeaserTexts(wikis.build(), authCtx);
        // Remaining entities are chosen by the keys the services actually returned, not by the
        // component they had. A wiki entity for which its service returned no text therefore still
        // gets its description.
        final Map<EntityId, DBEntity> remaining =
                Maps.filterKeys(entities, Predicates.not(Predicates.or(Predicates.in(multiWikiTeasers.keySet()),
                        Predicates.in(wikiTeasers.keySet()))));
        final Map<EntityId, String> descriptionTeasers = resolveEntityDescriptionTeaserText(remaining, authCtx);
        // ImmutableMap.Builder.build rejects duplicate keys, so the three maps must not share an
        // entity id. The filter above keeps descriptions apart from both wiki maps.
        final ImmutableMap<EntityId, String> allDescriptions = ImmutableMap.<EntityId, String>builder()
                .putAll(multiWikiTeasers).putAll(wikiTeasers).putAll(descriptionTeasers).build();
        final Map<EntityId, String> result = Maps.transformValues(allDescriptions, new Function<String, String>() {
            @Override
            public String apply(@Nullable String input) {
                return StringUtil.makeShortDescription(input, TEASER_MAX_TEXT_LENGTH);
            }
        });
        // Maps.transformValues returns a lazy view, so copying it runs the shortening once now
        // rather than on every read.
        return ImmutableMap.copyOf(result);
    }

    @Nonnull
    private Map<EntityId, String> resolveEntityDescriptionTeaserText(@Nonnull final Map<EntityId, DBEntity> remaining,
            @Nonnull final AuthorizationCheckContext authCtx) {
        // An empty input skips the authorization call entirely.
        if (remaining.isEmpty()) {
            return ImmutableMap.of();
        }
        // Details permission is asked once for all remaining entities, and the answer is keyed by
        // Optional entity id.
        final ImmutableSetMultimap<Optional<EntityId>, StaticEntityAction> may =
                authCtx.may(Iterables.transform(remaining.values(), EntityItem.FROM_DBENTITY),
                        ImmutableSet.of(StaticEntityAction.ENTITY_READ_DETAILS));
        return Maps.transformValues(remaining, new Function<DBEntity, String>() {
            @Override
            public String apply(@Nullable final DBEntity entity) {
                // An entity whose caller may not read details gets an empty string rather than
                // being dropped, so every remaining id still has an entry.
                return entity != null &&
                        may.get(Optional.fromNullable(entity.getId())).contains(StaticEntityAction.ENTITY_READ_DETAILS) ?
                        entity.getDescription() :
                        "";
            }
        });
    }

    @Override
    public List<EntityTeaser> getTeasersByIds(final TeaserType teaserType, final List<EntityId> entityIdList,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        // Ids are de-duplicated for loading, but the loop below walks the original list. The
        // output therefore keeps the requested order and repeats: [e1, e2, e1] with e2 missing
        // yields two teasers for e1.
        Map<EntityId, DBEntity> entityMap = _entityService.getByIds(Sets.newHashSet(entityIdList));
        ImmutableMap<EntityId, EntityInfo> entityInfos = _entityService.createInfos(entityMap.values(),
                authorizationContext);
        ImmutableMap<EntityId, String> teaserTexts = getTeaserTexts(teaserType, entityMap, authorizationContext);
        ImmutableMap<EntityId, DateWithoutTimezone> publicationDates = getPublicationDates(teaserType,
                entityMap.keySet());
        ImmutableList.Builder<EntityTeaser> builder = ImmutableList.builder();
        for (EntityId entityId : entityIdList) {
            DBEntity entity = entityMap.get(entityId);
            EntityInfo entityInfo = entityInfos.get(entityId);
            // An entity with no resolved text, as for name-only teaser types, gets an empty
            // string.
            String teaserText = MoreObjects.firstNonNull(teaserTexts.get(entityId), "");
            // Ids that did not load or have no EntityInfo, for example because createInfos left
            // them out, are skipped silently.
            if (entity != null && entityInfo != null) {
                builder.add(new EntityTeaserBean(entityInfo, teaserType, teaserText,
                        publicationDates.get(entityId)));
            }
        }
        return builder.build();
    }

    private ImmutableMap<EntityId, DateWithoutTimezone> getPublicationDates(final TeaserType teaserType,
            final Set<EntityId> entities) {
        if (entities.isEmpty()) {
            return ImmutableMap.of();
        }
        // Only slideshow teasers fetch publication dates. Every other teaser type falls into
        // visitDefault and gets an empty map.
        return teaserType.accept(new TeaserTypeVisitor.DefaultTeaserTypeVisitor<ImmutableMap<EntityId, DateWithoutTimezone>>() {
            @Override
            public ImmutableMap<EntityId, DateWithoutTimezone> visitDefault() {
                return ImmutableMap.of();
            }

            @Override
            public ImmutableMap<EntityId, DateWithoutTimezone> visitSlideshowTeaser() {
                return _entityVersionService.getPublicationDates(entities);
            }
        });
    }

    @Override
    public com.google.common.collect.ImmutableMap<EntityId, String> getTeaserTexts(final TeaserType teaserType,
            final Map<EntityId, DBEntity> entities, final AuthorizationCheckContextWithLocale authCtx) {
        if (entities.isEmpty()) {
            return ImmutableMap.of();
        }
        // The full visitor is used rather than a default one, so adding a teaser type forces a
        // decision here. Icon-with-name, news and one-line-name types get no text, and all other
        // types resolve user teaser text.
        return teaserType.accept(new TeaserTypeVisitor<ImmutableMap<EntityId, String>>() {
            @Override
            public ImmutableMap<EntityId, String> visitIconWithEntityName() {
                return ImmutableMap.of();
            }

            @Override
            public ImmutableMap<EntityId, String> visitIconWithTeaserText() {
                return resolveUserTeaserText(entities, authCtx);
            }

            @Override
            public ImmutableMap<EntityId, String> visitMemoTeaser(MemoTeaser memoTeaser) {
                return resolveUserTeaserText(entities, authCtx);
            }

            @Override
            public ImmutableMap<EntityId, String> visitNewsTeaser() {
                return ImmutableMap.of();
            }

            @Override
            public ImmutableMap<EntityId, String> visitNewsTeaserWithTeaserText() {
                return resolveUserTeaserText(entities, authCtx);
            }

            @Override
            public ImmutableMap<EntityId, String> visitOneLineEntityName() {
                return ImmutableMap.of();
            }

            @Override
            public ImmutableMap<EntityId, String> visitSearchResultWithTeaserText() {
                return resolveUserTeaserText(entities, authCtx);
            }

            @Override
            public ImmutableMap<EntityId, String> visitSlideshowTeaser() {
                return resolveUserTeaserText(entities, authCtx);
            }
        });
    }
}
