/*
 * Mutable bean with a public no-argument constructor and one setter per field, so it is filled
 * step by step. Every object field starts null and the version starts at 0 until set. getId serves
 * the Identifiable contract, and toString leaves out the text.
 */
package de.braretix.onx.raweditor.shared.model.db;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.RawEditorVersionId;

import java.io.Serializable;

/**
 * One stored version of a raw editor: the HTML text an author saved for one editor component
 * (editorType) of a parent (entity or profile). The editor itself is identified by rawEditorId,
 * each saved state by its own version id and an increasing version number starting at 0.
 */
public class DBRawEditorVersion implements Serializable, Identifiable<RawEditorVersionId> {

    /**
     * Explicit, so Java serialization accepts instances written earlier as long as this value
     * stays the same, even after fields change.
     */
    private static final long serialVersionUID = -2817369015461728850L;

    /**
     * Identifies this one saved state, unlike _rawEditorId, which all versions of the same editor
     * share.
     */
    private RawEditorVersionId _id;

    private RawEditorId _rawEditorId;

    private GlobalId _parentId;

    private ComponentType _editorType;

    /**
     * Defaults to 0, the same as the first version number, so an unset version cannot be told
     * apart from version 0.
     */
    private int _version;

    /**
     * The saved HTML; toString omits it.
     */
    private String _text;

    private PersonId _authorId;

    public DBRawEditorVersion() {
        // Only calls Object's constructor; all fields keep their defaults.
        super();
    }

    @Override
    public RawEditorVersionId getId() {
        return _id;
    }

    public void setId(final RawEditorVersionId id) {
        _id = id;
    }

    public RawEditorId getRawEditorId() {
        return _rawEditorId;
    }

    public void setRawEditorId(final RawEditorId rawEditorId) {
        _rawEditorId = rawEditorId;
    }

    public GlobalId getParentId() {
        return _parentId;
    }

    public void setParentId(final GlobalId parentId) {
        _parentId = parentId;
    }

    public ComponentType getEditorType() {
        return _editorType;
    }

    public void setEditorType(final ComponentType editorType) {
        _editorType = editorType;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(final int version) {
        _version = version;
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
    }

    public PersonId getAuthorId() {
        return _authorId;
    }

    public void setAuthorId(final PersonId authorId) {
        _authorId = authorId;
    }

    @Override
    public String toString() {
        // Leaves out _text, so logging an instance never prints the saved HTML.
        return MoreObjects.toStringHelper(this)//
            .add("id", _id)//
            .add("rawEditorId", _rawEditorId)//
            .add("parentId", _parentId)//
            .add("editorType", _editorType)//
            .add("version", _version)//
            .add("authorId", _authorId)//
            .toString();
    }
}
