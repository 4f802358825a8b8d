/*
 * Pairs an optional date with an as-soon-as-possible flag. The constructor and getDate both route
 * the date through Dates.clone, and the static clone builds a new instance from the getters rather
 * than from the fields.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AsapDate implements Serializable {
    public static final String ASAP_PLACEHOLDER = "ASAP";
    private static final long serialVersionUID = 1L;
    private boolean _asap = false;
    private Date _date;

    /**
     * Leaves the flag false and the date null.
     */
    @Deprecated
    public AsapDate() {
    }

    /**
     * Both values are kept as given, apart from the date passing through Dates.clone. Nothing
     * checks that they agree, so a value flagged ASAP may still carry a date.
     */
    public AsapDate(final boolean asap, final @Nullable Date date) {
        _asap = asap;
        _date = Dates.clone(date);
    }

    @CheckForNull
    public Date getDate() {
        return Dates.clone(_date);
    }

    public boolean isAsap() {
        return _asap;
    }

    @Nonnull
    public static AsapDate clone(@Nonnull final AsapDate origin) {
        return new AsapDate(origin.isAsap(), origin.getDate());
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getter results.
        return MoreObjects.toStringHelper(this)
                .add("asap", this._asap)
                .add("date", this._date)
                .toString();
    }
}
