/*
 * Stores a wiki editor as persisted: its own id plus the GlobalId of the element it belongs to. It
 * also provides a Guava Function that reads that parent id. WikiEditor extends this class with the
 * data it shows.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

/**
 * DBModel: Wiki-Editor mit Verweis auf sein Elternelement.
 */
public class DBWikiEditor implements Serializable, Identifiable<WikiEditorId>
{

    /**
     * Only applySafe is overridden here; NullPermeableFunction decides how null input is handled.
     */
    public static final Function<DBWikiEditor, GlobalId> GET_PARENT_ID =
            new NullPermeableFunction<DBWikiEditor, GlobalId>()
            {

                @Override
                protected GlobalId applySafe(final DBWikiEditor input)
                {
                    return input.getParentId();
                }
            };
    private static final long serialVersionUID = 1L;
    private WikiEditorId _id;
    private GlobalId _parentId;

    public DBWikiEditor()
    {
    }

    /**
     * Sets only the parent; the id stays null until setId is called.
     */
    public DBWikiEditor(final GlobalId parentId)
    {
        super();
        _parentId = parentId;
    }

    /**
     * Fulfils Identifiable with the typed WikiEditorId, which may still be null on a fresh
     * instance.
     */
    @Override
    public WikiEditorId getId()
    {
        return _id;
    }

    public void setId(WikiEditorId id)
    {
        _id = id;
    }

    public GlobalId getParentId()
    {
        return _parentId;
    }

    public void setParentId(GlobalId parentId)
    {
        _parentId = parentId;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("id", _id).add("parentId", _parentId).toString();
    }
}
