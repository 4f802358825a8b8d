/*
 * Lighter stored version record with a version number, a creation date and an optional
 * restored-version number, but no text, next to the shared id, author and editor fields. Unlike
 * DBWikiVersion, its only constructor sets nothing, so the version starts at the int default 0 and
 * every other field starts null.
 */
package de.braretix.onx.wikieditor.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

public class DBWikiVersionBadge extends AbstractDBWikiVersion {

    /**
     * Extracts the version number for Guava transforms, boxing the int into an Integer.
     */
    public static final Function<DBWikiVersionBadge, Integer> GET_VERSION = new NullPermeableFunction<DBWikiVersionBadge, Integer>() {
        @Override
        protected Integer applySafe(final DBWikiVersionBadge input) {
            return input.getVersion();
        }
    };

    private static final long serialVersionUID = 1L;

    private int _version;
    private Date _createDate;
    /**
     * Boxed so it can be null; the getter returns it without unboxing.
     */
    private Integer _restoredVersion;

    public DBWikiVersionBadge() {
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

    public Integer getRestoredVersion() {
        return _restoredVersion;
    }

    public void setRestoredVersion(final Integer restoredVersion) {
        _restoredVersion = restoredVersion;
    }

    @Override
    protected MoreObjects.ToStringHelper toStringHelper() {
        // These fields print before the base fields id, wikiEditorId and author.
        return MoreObjects.toStringHelper(this).add("version", _version).add("createDate", _createDate).add("restoredVersion",
                _restoredVersion);
    }

}
