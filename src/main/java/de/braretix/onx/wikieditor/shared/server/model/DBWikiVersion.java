/*
 * Full stored wiki version that carries the page text, a version number and a creation date on top
 * of the shared id, author and editor fields. Both constructors start the version number at
 * INITIAL_VERSION (0). No constructor sets the creation date, so it stays null until setCreateDate
 * is called. GET_VERSION extracts the number for Guava transforms, boxing the int into an Integer.
 */
package de.braretix.onx.wikieditor.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

import java.util.Date;

public class DBWikiVersion extends AbstractDBWikiVersion {

    /**
     * Starting version number, which both constructors write explicitly.
     */
    public static final int INITIAL_VERSION = 0;
    public static final Function<DBWikiVersion, Integer> GET_VERSION = new NullPermeableFunction<DBWikiVersion, Integer>() {
        @Override
        protected Integer applySafe(final DBWikiVersion input) {
            return input.getVersion();
        }
    };

    private static final long serialVersionUID = 1L;

    private String _text;
    private int _version;
    /**
     * Both the getter and the setter pass this value through Dates.clone.
     */
    private Date _createDate;

    public DBWikiVersion() {
        _version = INITIAL_VERSION;
    }

    /**
     * Takes the text as given; the id and the creation date remain unset.
     */
    public DBWikiVersion(final WikiEditorId wikiEditorId, final String text, final PersonId authorId) {
        super(wikiEditorId, authorId);
        _version = INITIAL_VERSION;
        _text = text;
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(final int version) {
        _version = version;
    }

    public Date getCreateDate() {
        return Dates.clone(_createDate);
    }

    public void setCreateDate(final Date createDate) {
        _createDate = Dates.clone(createDate);
    }

    @Override
    protected MoreObjects.ToStringHelper toStringHelper() {
        // Returns the helper without calling toString, so the base class can still append its
        // fields.
        return MoreObjects.toStringHelper(this).add("text", _text).add("version", _version).add("createDate", _createDate);
    }

}
