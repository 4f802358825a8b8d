/*
 * Narrows Spring LDAP's untyped PagedResult so callers get a page's entries as List<T> alongside
 * the cookie for the next page.
 */
package de.braretix.onx.migration.business.impl;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.ldap.control.PagedResult;
import org.springframework.ldap.control.PagedResultsCookie;

/**
 * This class provides a typed subclass of PagedResult from Spring LDAP.
 */
public class JuCoPagedResult<T> extends PagedResult {
    public JuCoPagedResult(@Nonnull final List<T> resultList, @Nullable final PagedResultsCookie cookie) {
        super(resultList, cookie);
    }

    @Nonnull
    @Override
    public List<T> getResultList() {
        // Returns the List<T> given to the constructor, so the element type matches.
        return (List<T>) super.getResultList();
    }
}
