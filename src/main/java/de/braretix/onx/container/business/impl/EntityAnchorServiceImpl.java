/*
 * Rebuilds the stored anchor sets for each entity and component, and answers authorized anchor
 * lookups. indexComponents takes a multimap from component to entity ids and handles each
 * component kind in turn. For each, it loads current content from the owning service in batches of
 * ids, runs AnchorExtractor on the text and writes the result per entity and component through the
 * DAO. An entity whose content is missing still gets a write, made from empty or null input.
 * Lookups first check the ENTITY_READ_DETAILS permission and only then query the DAO.
 * getTabForHash maps the first matching component to an entity tab.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.util.Multimaps2;
import de.braretix.onx.container.business.AnchorExtractor;
import de.braretix.onx.container.business.EntityAnchorService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.integration.persistence.EntityAnchorDAO;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.server.model.IMultiWikiVersionSection;
import de.braretix.onx.raweditor.business.RawEditorService;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityAnchorServiceImpl implements EntityAnchorService
{
  /**
   * Caps the ids per batched service call; for example, 45 ids are fetched in chunks of 20, 20 and
   * 5.
   */
  private static final int CHUNK_SIZE = 20;

  private final EntityService _entityService;
  private final MultiWikiService _multiWikiService;
  private final RawEditorService _rawEditorService;
  private final WikiEditorService _wikiEditorService;
  private final EntityAnchorDAO _entityAnchorDAO;

  @Autowired
  public EntityAnchorServiceImpl(
      final EntityService entityService, final MultiWikiService multiWikiService,
      final RawEditorService rawEditorService, final WikiEditorService wikiEditorService, final EntityAnchorDAO entityAnchorDAO)
  {
    _entityService = entityService;
    _multiWikiService = multiWikiService;
    _rawEditorService = rawEditorService;
    _wikiEditorService = wikiEditorService;
    _entityAnchorDAO = entityAnchorDAO;
  }

  @Override
  public void indexComponents(final SetMultimap<EntityAnchorComponent, EntityId> entitiesPerComponent)
  {
    // Each step reads only its own keys from the multimap. A component absent from the multimap
    // yields an empty set, so that step makes no service or DAO calls.
    description(entitiesPerComponent);
    multiwiki(entitiesPerComponent);
    wiki(entitiesPerComponent);
    rawEditors(entitiesPerComponent);
  }

  private void wiki(final SetMultimap<EntityAnchorComponent, EntityId> entitiesPerComponent)
  {
    final Set<EntityId> entityIds = entitiesPerComponent.get(EntityAnchorComponent.WIKI_EDITOR);
    for (final List<EntityId> chunk : Iterables.partition(entityIds, CHUNK_SIZE))
    {
      final ImmutableMap<GlobalId, DBWikiVersion> wikis =
        _wikiEditorService.getCurrentDBWikiVersionByParentId(ImmutableSet.copyOf(chunk));
      for (final EntityId entityId : chunk)
      {
        // The map is keyed by GlobalId and looked up with the EntityId. An entity without a
        // current wiki version gets an empty text set, and its anchors are still written.
        final DBWikiVersion wikiVersion = wikis.get(entityId);
        final ImmutableSet<String> text = wikiVersion != null ? ImmutableSet.of(wikiVersion.getText()) : ImmutableSet.of();
        final ImmutableSet<String> anchors = AnchorExtractor.extractAnchors(text);
        _entityAnchorDAO.insertEntityAnchors(entityId, EntityAnchorComponent.WIKI_EDITOR, anchors);
      }
    }
  }

  private void multiwiki(final SetMultimap<EntityAnchorComponent, EntityId> entitiesPerComponent)
  {
    final Set<EntityId> entityIds = entitiesPerComponent.get(EntityAnchorComponent.MULTI_WIKI);
    for (final List<EntityId> chunk : Iterables.partition(entityIds, CHUNK_SIZE))
    {
      final ImmutableListMultimap<EntityId, IMultiWikiVersionSection> sections =
        _multiWikiService.getNewestSections(ImmutableSet.copyOf(chunk));
      for (final EntityId entityId : chunk)
      {
        // An entity with no newest sections gets an empty list here, so extraction runs over no
        // texts and the write still happens.
        final FluentIterable<String> contents =
          FluentIterable.from(sections.get(entityId)).transform(IMultiWikiVersionSection.TEXT);
        final ImmutableSet<String> anchors = AnchorExtractor.extractAnchors(contents);
        _entityAnchorDAO.insertEntityAnchors(entityId, EntityAnchorComponent.MULTI_WIKI, anchors);
      }
    }
  }

  private void description(final SetMultimap<EntityAnchorComponent, EntityId> entitiesPerComponent)
  {
    final Set<EntityId> entityIds = entitiesPerComponent.get(EntityAnchorComponent.DESCRIPTION);
    for (final List<EntityId> chunk : Iterables.partition(entityIds, CHUNK_SIZE))
    {
      final Map<EntityId, DBEntity> entities = _entityService.getByIds(ImmutableSet.copyOf(chunk));
      for (final EntityId entityId : chunk)
      {
        final DBEntity entity = entities.get(entityId);
        // Null is passed to extraction when the entity was not found in this chunk or has no
        // description.
        final String description = entity != null ? entity.getDescription() : null;
        final ImmutableSet<String> anchors = AnchorExtractor.extractAnchors(description);
        _entityAnchorDAO.insertEntityAnchors(entityId, EntityAnchorComponent.DESCRIPTION, anchors);
      }
    }
  }

  private void rawEditors(final SetMultimap<EntityAnchorComponent, EntityId> entitiesPerComponent)
  {
    // The four raw-editor components are gathered under their StaticComponentType and the multimap
    // is inverted. For example, an entity listed under RAW_EDITOR1 and RAW_EDITOR3 becomes one key
    // with two types, the entity-keyed shape the raw-editor service takes.
    final ImmutableSetMultimap<EntityId, StaticComponentType> inverse =
      ImmutableSetMultimap.<StaticComponentType, EntityId> builder()
        .putAll(StaticComponentType.RAW_EDITOR1, entitiesPerComponent.get(EntityAnchorComponent.RAW_EDITOR1))
        .putAll(StaticComponentType.RAW_EDITOR2, entitiesPerComponent.get(EntityAnchorComponent.RAW_EDITOR2))
        .putAll(StaticComponentType.RAW_EDITOR3, entitiesPerComponent.get(EntityAnchorComponent.RAW_EDITOR3))
        .putAll(StaticComponentType.RAW_EDITOR4, entitiesPerComponent.get(EntityAnchorComponent.RAW_EDITOR4))
        .build()
        .inverse();
    // Each chunk from Multimaps2.partition is passed whole to the batched version lookup.
    for (final ImmutableSetMultimap<EntityId, StaticComponentType> chunk : Multimaps2.partition(inverse, CHUNK_SIZE))
    {
      final ImmutableTable<GlobalId, ComponentType, DBRawEditorVersion> rawEditorVersions =
        _rawEditorService.getCurrentDBVersionsByParents(chunk);
      for (final Map.Entry<EntityId, StaticComponentType> entry : chunk.entries())
      {
        final StaticComponentType componentType = entry.getValue();
        final Optional<EntityAnchorComponent> entityAnchorComponent = EntityAnchorComponent.fromComponentType(componentType);
        // A component type with no matching anchor component is skipped, so nothing is written for
        // that entry.
        if (entityAnchorComponent.isPresent())
        {
          final EntityId entityId = entry.getKey();
          // The table is looked up by entity and component type; a missing version gives null
          // text, and the anchors are still written.
          final DBRawEditorVersion rawEditorVersion = rawEditorVersions.get(entityId, componentType);
          final String text = rawEditorVersion != null ? rawEditorVersion.getText() : null;
          final ImmutableSet<String> anchors = AnchorExtractor.extractAnchors(text);
          _entityAnchorDAO.insertEntityAnchors(entityId, entityAnchorComponent.get(), anchors);
        }
      }
    }
  }

  @Override
  public ImmutableSetMultimap<EntityId, String> getAnchors(
      final ImmutableSet<EntityId> entities,
      final AuthorizationCheckContext authCtx)
  {
    // Ids the caller may not read are dropped before the DAO query, so they are absent from the
    // result rather than reported as denied.
    final ImmutableSet<EntityId> visible = authCtx.filterAllowedIds(entities, StaticEntityAction.ENTITY_READ_DETAILS);
    return _entityAnchorDAO.getAnchorsByEntityIds(visible);
  }

  @Nullable
  @Override
  public EntityTab getTabForHash(
      final EntityId entityId, final String hash, final AuthorizationCheckContext authCtx)
  {
    final ImmutableSet<EntityAnchorComponent> components =
      getComponentsForHash(entityId, hash, authCtx);
    // A caller without read permission also lands here, so a denied entity cannot be told apart
    // from a hash with no match.
    if (components.isEmpty())
      return null;
    // The set is non-empty at this point, so the DESCRIPTION default is never used. The first
    // component in the set's iteration order decides the tab.
    final EntityAnchorComponent component = Iterables.getFirst(components, EntityAnchorComponent.DESCRIPTION);
    switch (component)
    {
      case DESCRIPTION:
        return StaticEntityTab.INFORMATION;
      case WIKI_EDITOR:
      case MULTI_WIKI:
      case RAW_EDITOR1:
      case RAW_EDITOR2:
      case RAW_EDITOR3:
      case RAW_EDITOR4:
        return StaticEntityTab.DASHBOARD;
    }
    // Reached only for a component not listed in the switch.
    return null;
  }

  @Override
  public ImmutableSet<EntityAnchorComponent> getComponentsForHash(
      final EntityId entityId, final String hash, final AuthorizationCheckContext authCtx)
  {
    // Without permission an empty set is returned, which looks the same as no anchor match.
    if (!authCtx.may(entityId, StaticEntityAction.ENTITY_READ_DETAILS))
      return ImmutableSet.of();
    return _entityAnchorDAO.getComponentTypeByEntityIdAndAnchor(entityId, hash);
  }
}
