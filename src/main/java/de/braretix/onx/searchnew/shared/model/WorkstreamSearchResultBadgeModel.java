/*
 * A search-result badge for workstream messages that adds message details on top of the base badge
 * state: link URL, attachments, message type, author, linked entities and linked profile. It is a
 * mutable bean filled through setters. The list-valued getters return empty lists by default, and
 * the message type defaults to microblog posting. Badge visitors go to visitWorkstream, federated
 * visitors to the generic badge callback, and toStringHelper extends the base helper's output.
 */
package de.braretix.onx.searchnew.shared.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Suchergebnis-Eintrag für Aktivitätsstrommeldungen
 */
public class WorkstreamSearchResultBadgeModel extends AbstractSearchResultBadgeModel<WorkstreamMessageId, ComponentType> {

    private static final long serialVersionUID = 1L;

    /**
     * FoundIn Feld für den Inhalt
     */
    public static final String FOUND_IN_CONTENT = "content";

    /**
     * FoundIn Feld für den Kommentar
     */
    public static final String FOUND_IN_COMMENTS = "comments";

    /**
     * FoundIn Feld für die Link-URL
     */
    public static final String FOUND_IN_URL_LINKS = "url_links";

    /**
     * FoundIn Feld für die Link-Beschreibung
     */
    public static final String FOUND_IN_URL_LABELS = "url_labels";

    private String _linkUrl;

    /**
     * Left null at construction and filled lazily by getAttachments.
     */
    private Collection<Attachment> _attachments;

    /**
     * Used as the default when no setter call changes it.
     */
    private WorkstreamMessageType _workstreamMessageType = WorkstreamMessageType.MICROBLOG_POSTING;

    private PersonTeaserModel _author;

    /**
     * The empty default lets getLinkedEntities return a list without a setter call.
     */
    private ImmutableList<EntityInfo> _linkedEntities = ImmutableList.of();

    private PersonTeaserModel _linkedProfile;

    /**
     * @return verlinkte Personenakte
     */
    @CheckForNull
    public PersonTeaserModel getLinkedProfile() {
        return _linkedProfile;
    }

    public void setLinkedProfile(@Nullable final PersonTeaserModel linkedProfile) {
        _linkedProfile = linkedProfile;
    }

    /**
     * @return verlinkte Entitäten
     */
    @Nonnull
    public ImmutableList<EntityInfo> getLinkedEntities() {
        return _linkedEntities;
    }

    public void setLinkedEntities(@Nonnull final ImmutableList<EntityInfo> linkedEntities) {
        _linkedEntities = linkedEntities;
    }

    /**
     * Federated visitors treat this as a generic badge and never reach the workstream-specific
     * callback.
     */
    @Override
    public <V> V invite(final FederatedSearchResultEntryVisitor<V> visitor) {
        return visitor.visitSearchResultBadgeModel(this);
    }

    @Override
    public <R> R visit(final SearchResultBadgeVisitor<R> visitor) {
        return visitor.visitWorkstream(this);
    }

    /**
     * @return wel Art von aktivitätsstrommeldung es ist<br>
     *         Default ist {@link WorkstreamMessageType#MICROBLOG_POSTING}
     */
    @Nonnull
    public WorkstreamMessageType getWorkstreamMessageType() {
        return _workstreamMessageType;
    }

    /**
     * @param workstreamMessageType
     *            wel Art von aktivitätsstrommeldung es ist<br>
     *            Default ist {@link WorkstreamMessageType#MICROBLOG_POSTING}
     */
    public void setWorkstreamMessageType(@Nonnull final WorkstreamMessageType workstreamMessageType) {
        _workstreamMessageType = workstreamMessageType;
    }

    /**
     * @return Verlinkter Link
     */
    @CheckForNull
    public String getLinkUrl() {
        return _linkUrl;
    }

    public void setLinkUrl(@Nullable final String linkUrl) {
        _linkUrl = linkUrl;
    }

    /**
     * @return Die Dateien, die an Meldung angehängt sind<br>
     *         Default ist ein empty {@link ImmutableList}
     */
    @Nonnull
    public Collection<Attachment> getAttachments() {
        // A null field, whether never set or left null on an instance created another way, is
        // replaced by an empty list and stored. This means the first call writes the field.
        if (_attachments == null) {
            _attachments = ImmutableList.of();
        }
        return _attachments;
    }

    /**
     * The given collection is stored as is, with no copy made here.
     */
    public void setAttachments(@Nonnull final Collection<Attachment> attachments) {
        _attachments = attachments;
    }

    public void setAuthor(@Nullable final PersonTeaserModel author) {
        _author = author;
    }

    /**
     * @return Autor der Aktivitätsstrommeldung
     */
    @CheckForNull
    public PersonTeaserModel getAuthor() {
        return _author;
    }

    @Nonnull
    public IconType getIcon() {
        // Returns the comment icon whatever the message type is.
        return IconType.COMMENT;
    }

    @Override
    protected MoreObjects.ToStringHelper toStringHelper() {
        // Attachments are read from the field directly, so before the first getAttachments call
        // they print as null. The icon comes from getIcon.
        return super.toStringHelper().add("linkedEntities", _linkedEntities).add("linkedProfile", _linkedProfile)
            .add("linkUrl", _linkUrl).add("attachments", _attachments).add("linkedEntities", _linkedEntities)
            .add("workstreamMessageType", _workstreamMessageType).add("author", _author).add("icon", getIcon());
    }
}
