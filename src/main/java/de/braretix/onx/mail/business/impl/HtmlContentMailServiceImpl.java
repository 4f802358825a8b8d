/*
 * Turns the selected components of an entity into an ordered list of HTML content blocks for
 * mails. The public loadContents first calls getIdsOfComponents, which keeps the visible
 * components of the requested types and asks EditorComponentTypeVisitor for their content ids,
 * ordered by EditorComponentOrder. The private loadContents then sorts those ids by kind with
 * UserGeneratedHtmlContentIdCollector. It batch-loads entities, raw editor versions and wiki
 * versions, and fetches multi-wiki sections one at a time. Finally it maps every id back to its
 * block in the original id order and drops the ids for which nothing was loaded.
 */
package de.braretix.onx.mail.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.EditorComponentOrder;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.UserGeneratedHtmlContentId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.mail.business.HtmlContentMailService;
import de.braretix.onx.mail.business.model.ContentBlock;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.raweditor.business.RawEditorService;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HtmlContentMailServiceImpl implements HtmlContentMailService {
  private static final Logger LOG = LoggerFactory.getLogger(HtmlContentMailServiceImpl.class);

  private final EntityService _entityService;
  private final RawEditorService _rawEditorService;
  private final WikiEditorService _wikiEditorService;
  private final MultiWikiService _multiWikiService;

  /**
   * Immutable pair of HTML and headline. Only multi-wiki sections supply a headline; the other
   * content kinds use the empty string.
   */
  private static final class ContentBlockImpl implements ContentBlock {
    private final String _htmlContent;
    private final String _headline;

    ContentBlockImpl(final @Nonnull String htmlContent, final @Nonnull String headline) {
      _htmlContent = htmlContent;
      _headline = headline;
    }

    @Override
    public String getHtmlContent() {
      return _htmlContent;
    }

    @Override
    public String getHeadline() {
      return _headline;
    }
  }

  @Autowired
  @ParametersAreNonnullByDefault
  public HtmlContentMailServiceImpl(final EntityService entityService,
                                    final RawEditorService rawEditorService,
                                    final WikiEditorService wikiEditorService,
                                    final MultiWikiService multiWikiService) {
    _entityService = entityService;
    _rawEditorService = rawEditorService;
    _wikiEditorService = wikiEditorService;
    _multiWikiService = multiWikiService;
  }

  /**
   * Sorts each visited id into one of four builders by its runtime kind. The value returned by
   * visit is the builder itself and is ignored by loadContents, which reads the builder fields
   * directly after visiting all ids. Duplicates within a kind are dropped by the sets.
   */
  private static final class UserGeneratedHtmlContentIdCollector implements UserGeneratedHtmlContentId.UserGeneratedHtmlContentIdVisitor<ImmutableSet.Builder<?>> {

    final ImmutableSet.Builder<EntityId> _entityIds = ImmutableSet.builder();
    final ImmutableSet.Builder<MultiWikiVersionSectionId> _wikiSectionIds = ImmutableSet.builder();
    final ImmutableSet.Builder<WikiVersionId> _wikiVersionIds = ImmutableSet.builder();
    final ImmutableSet.Builder<RawEditorId> _rawEditorIds = ImmutableSet.builder();

    @Override
    public ImmutableSet.Builder<?> visit(MultiWikiVersionSectionId wikiSectionId) {
      return _wikiSectionIds.add(wikiSectionId);
    }

    @Override
    public ImmutableSet.Builder<?> visit(WikiVersionId wikiId) {
      return _wikiVersionIds.add(wikiId);
    }

    @Override
    public ImmutableSet.Builder<?> visit(EntityId entityId) {
      return _entityIds.add(entityId);
    }

    @Override
    public ImmutableSet.Builder<?> visit(RawEditorId rawEditorId) {
      return _rawEditorIds.add(rawEditorId);
    }
  }


  private @Nonnull ImmutableSet<UserGeneratedHtmlContentId> getIdsOfComponents(final @Nonnull AuthorizationCheckContextWithUserId authCtx,
                                                                               final @Nonnull DBEntity entity,
                                                                               final @Nonnull Set<? extends ComponentType> componentTypes) {

    final ImmutableMap<ComponentType, DBEntityComponent> dbComponents = ImmutableMap.copyOf(_entityService.getComponentsByEntity(entity));
    // A filtered view that keeps only the components whose type is contained in componentTypes.
    final Map<ComponentType, DBEntityComponent> filteredComponentTypes = Maps.filterKeys(dbComponents, Predicates.in(componentTypes));
    final ImmutableSet.Builder<UserGeneratedHtmlContentId> contentIds = ImmutableSet.builder();
    final EditorComponentTypeVisitor typeVisitor = new EditorComponentTypeVisitor(entity.getId(),
                                                                                  _wikiEditorService,
                                                                                  _multiWikiService,
                                                                                  _rawEditorService,
                                                                                  authCtx);

    // The order of EditorComponentOrder, not the order of componentTypes, decides the order of the
    // resulting ids. A selected type that no EditorComponentOrder value maps to is never included.
    for (final EditorComponentOrder orderedType: EditorComponentOrder.values()) {
      final StaticComponentType type = orderedType.getComponentType();
      final DBEntityComponent component = filteredComponentTypes.get(type);
      // Components that are missing from the entity or hidden are skipped.
      if (component != null && component.isVisible()) {
        // The whole asSet() result is added, so one component type can contribute zero or more
        // ids.
        contentIds.addAll(type.accept(typeVisitor).asSet());
      }
    }

    // The ImmutableSet keeps the order in which ids were first added and drops repeats.
    return contentIds.build();
  }

  private @Nonnull ImmutableList<ContentBlock> loadContents(final @Nonnull Iterable<? extends UserGeneratedHtmlContentId> selectedContent,
                                                            final @Nonnull AuthorizationCheckContext authCtx) {

    final UserGeneratedHtmlContentIdCollector collector = new UserGeneratedHtmlContentIdCollector();
    for (final UserGeneratedHtmlContentId contentId: selectedContent) {
      contentId.accept(collector);
    }

    final ImmutableMap.Builder<UserGeneratedHtmlContentId, ContentBlock> mapped = ImmutableMap.builder();
    // Entities contribute their description, with no headline.
    for (final DBEntity entity : _entityService.getByIds(collector._entityIds.build()).values()) {
      mapped.put(entity.getId(), contentBlock(entity.getDescription(), ""));
    }
    final ImmutableMap<RawEditorId, DBRawEditorVersion> versions = _rawEditorService.getCurrentVersionsByIds(collector._rawEditorIds.build());
    for(final DBRawEditorVersion version: versions.values()) {
      // Each version is keyed by its raw editor id, not its version id, so that the ids selected
      // earlier still find it.
      mapped.put(version.getRawEditorId(), contentBlock(version.getText(), ""));
    }
    final Map<WikiVersionId, DBWikiVersion> wikiVersions = _wikiEditorService.getDBWikiVersionsById(collector._wikiVersionIds.build());
    for (DBWikiVersion wikiVersion : wikiVersions.values()) {
      mapped.put(wikiVersion.getId(), contentBlock(wikiVersion.getText(), ""));
    }

    // One service call per section, made with the caller's authorization context. An
    // InvalidIDException is logged and only that section is left out, and the loop continues with
    // the rest.
    for (MultiWikiVersionSectionId multiWikiVersionSectionId : collector._wikiSectionIds.build()) { // N+1
      try {
        final MultiWikiVersionSection wvs = _multiWikiService.getWikiSectionById(multiWikiVersionSectionId, authCtx);
        mapped.put(multiWikiVersionSectionId, contentBlock(wvs.getText(), wvs.getHeadline()));
      } catch (InvalidIDException e) {
        LOG.error(e.getMessage(), e);
      }
    }
    // forMap with the default null turns each id without loaded content into null, and the filter
    // removes it. For example, selected ids [wiki W, section S, raw R], with S failing, give
    // [block W, block R], in the order of the selected ids.
    return ImmutableList.copyOf(
        Iterables.<ContentBlock>filter(
            Iterables.transform(
                selectedContent, Functions.<UserGeneratedHtmlContentId, ContentBlock>forMap(mapped.build(), null)),
            Predicates.notNull()));

  }

  /**
   * Factory for content blocks, also open to tests so they can build the expected blocks.
   */
  public @Nonnull
  @VisibleForTesting
  static ContentBlock contentBlock(final @Nonnull String content, final @Nonnull String headline) {
    return new ContentBlockImpl(content, headline);
  }

  @Override
  public ImmutableList<ContentBlock> loadContents(final AuthorizationCheckContextWithUserId authCtx, final DBEntity entity, final Set<? extends ComponentType> selectedComponentTypes) {
    // The same authorization context is used both to resolve the component ids and to load the
    // multi-wiki sections.
    return loadContents(getIdsOfComponents(authCtx, entity, selectedComponentTypes), authCtx);
  }
}
