/*
 * Holds the data shared by stored wiki versions: an id, the author and the owning wiki editor,
 * with subclasses adding their own fields. Neither constructor sets the id, so it is assigned
 * later through setId. toString is final and builds on the subclass's toStringHelper, appending
 * the common fields after the ones the subclass added, so every subclass prints one combined line.
 */
package de.braretix.onx.wikieditor.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import java.io.Serializable;

import javax.annotation.Nonnull;

public abstract class AbstractDBWikiVersion implements Serializable, Identifiable<WikiVersionId> {
    /**
     * Shared extractor of the author id for Guava transforms over a collection of any version
     * subclass.
     */
    public static final Function<AbstractDBWikiVersion, PersonId> GET_AUTHOR_ID = new NullPermeableFunction<AbstractDBWikiVersion, PersonId>() {
        @Override
        protected PersonId applySafe(final AbstractDBWikiVersion input) {
            return input.getAuthorId();
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * Set by neither constructor; stays null until setId is called.
     */
    private WikiVersionId _id;
    private PersonId _authorId;
    private WikiEditorId _wikiEditorId;

    /**
     * The no-argument constructor leaves all three fields null.
     */
    public AbstractDBWikiVersion() {
    }

    public AbstractDBWikiVersion(final WikiEditorId wikiEditorId, final PersonId authorId) {
        _wikiEditorId = wikiEditorId;
        _authorId = authorId;
    }

    @Override
    public final WikiVersionId getId() {
        return _id;
    }

    public final void setId(final WikiVersionId id) {
        _id = id;
    }

    public final PersonId getAuthorId() {
        return _authorId;
    }

    public final void setAuthorId(final PersonId authorId) {
        _authorId = authorId;
    }

    @Nonnull
    public final WikiEditorId getWikiEditorId() {
        return _wikiEditorId;
    }

    public final void setWikiEditorId(@Nonnull final WikiEditorId wikiEditorId) {
        _wikiEditorId = wikiEditorId;
    }

    /**
     * Subclasses return a helper already carrying their own fields; toString appends id, editor
     * and author to it.
     */
    @Nonnull
    protected abstract MoreObjects.ToStringHelper toStringHelper();

    @Override
    public final String toString() {
        // Example: a DBWikiVersion prints text, version and createDate first, then id,
        // wikiEditorId and author.
        return toStringHelper().add("id", _id).add("wikiEditorId", _wikiEditorId).add("author", _authorId).toString();
    }

}
