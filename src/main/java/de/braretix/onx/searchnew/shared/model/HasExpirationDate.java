/*
 * Items with an optional expiration date. The archived date is that date once it lies in the past,
 * otherwise null.
 */
package de.braretix.onx.searchnew.shared.model;

import java.util.Date;

import javax.annotation.CheckForNull;

public interface HasExpirationDate
{
	@CheckForNull
	Date getExpirationDate();

    @CheckForNull
    default Date getArchivedDate()
    {
        Date expirationDate = getExpirationDate();
        // Compared with the current clock on every call, so the result changes over time. A null
        // or future expiration gives null.
        return expirationDate != null && expirationDate.before(new Date())
            ? expirationDate
            : null;
    }
}
