/*
 * Resolves, for one fixed entity, the id of the user-generated HTML content behind a given
 * component type, or absent when there is none. Each visit method queries the matching editor
 * service for _entityId. The info widget answers with the entity id itself, the wiki editor with
 * its current version id, and the multi wiki with its first current published section. The four
 * raw editor slots answer with their current version's raw editor id. Component types without an
 * override fall to visitDefault and yield absent.
 */
package de.braretix.onx.mail.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.component.DefaultComponentTypeVisitor;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.UserGeneratedHtmlContentId;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.raweditor.business.RawEditorService;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;

import javax.annotation.Nonnull;

class EditorComponentTypeVisitor
        extends DefaultComponentTypeVisitor<Optional<? extends UserGeneratedHtmlContentId>> {

    private final EntityId _entityId;

    /**
     * Only the raw editor lookups use this context; the wiki and multi wiki services are called
     * without it.
     */
    private final AuthorizationCheckContextWithUserId _authorizationCtx;

    private final WikiEditorService _wikiEditorService;

    private final MultiWikiService _multiWikiService;

    private final RawEditorService _rawEditorService;

    EditorComponentTypeVisitor(final @Nonnull EntityId entityId,
            final @Nonnull WikiEditorService wikiEditorService,
            final @Nonnull MultiWikiService multiWikiService,
            final @Nonnull RawEditorService rawEditorService,
            final @Nonnull AuthorizationCheckContextWithUserId authorizationCtx) {
        _entityId = entityId;
        _wikiEditorService = wikiEditorService;
        _multiWikiService = multiWikiService;
        _rawEditorService = rawEditorService;
        _authorizationCtx = authorizationCtx;
    }

    @Override
    public Optional<EntityId> visitInfoWidget() {
        return Optional.of(_entityId);
    }

    @Override
    public Optional<WikiVersionId> visitWikiEditor() {
        // The bulk lookup is used with a one-element set and the single entry read back; a missing
        // entry yields null.
        final DBWikiVersion currentDBWikiVersion =
                _wikiEditorService
                        .getCurrentDBWikiVersionByParentId(ImmutableSet.of(_entityId))
                        .get(_entityId);
        // No current wiki version means no content, reported as absent rather than as an error.
        if (currentDBWikiVersion == null) {
            return Optional.absent();
        } else {
            return Optional.of(currentDBWikiVersion.getId());
        }
    }

    @Override
    public Optional<MultiWikiVersionSectionId> visitMultiWiki() {
        // Sections come from the bulk lookup keyed by entity and are wrapped so the first one can
        // be taken.
        final FluentIterable<MultiWikiVersionSection> sections =
                FluentIterable.from(_multiWikiService.getCurrentPublishedSections(
                        ImmutableSet.of(_entityId)).get(_entityId));
        // Only the first section counts: an empty sequence gives absent through first(), otherwise
        // the result is that section's id.
        return sections.first().transform(Identifiables.toId());
    }

    @Nonnull
    private Optional<RawEditorId> visitRawEditor(final @Nonnull StaticComponentType rawEditorType) {
        final RawEditorVersion currentVersionByParentId =
                _rawEditorService.getCurrentVersionByParentId(
                        _entityId, rawEditorType, _authorizationCtx);
        if (currentVersionByParentId == null) {
            return Optional.absent();
        } else {
            return Optional.of(currentVersionByParentId.getRawEditorId());
        }
    }

    @Override
    public Optional<RawEditorId> visitRawEditor1() {
        return visitRawEditor(StaticComponentType.RAW_EDITOR1);
    }

    @Override
    public Optional<RawEditorId> visitRawEditor2() {
        return visitRawEditor(StaticComponentType.RAW_EDITOR2);
    }

    @Override
    public Optional<RawEditorId> visitRawEditor3() {
        return visitRawEditor(StaticComponentType.RAW_EDITOR3);
    }

    @Override
    public Optional<RawEditorId> visitRawEditor4() {
        return visitRawEditor(StaticComponentType.RAW_EDITOR4);
    }

    /**
     * Any component type not overridden above has no HTML content id.
     */
    @Override
    protected Optional<UserGeneratedHtmlContentId> visitDefault() {
        return Optional.absent();
    }
}
