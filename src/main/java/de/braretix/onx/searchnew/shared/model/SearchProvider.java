/*
 * Pairs a provider id with the capabilities that provider offers; JUCO_PROVIDER is a shared
 * instance built from SearchProviderId.JUCO_ID and SearchProviderType.INTERNAL.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class SearchProvider implements Serializable {

	public static final SearchProvider JUCO_PROVIDER = new SearchProvider(
			SearchProviderId.JUCO_ID, SearchProviderType.INTERNAL);

    private static final long serialVersionUID = 1L;
    private SearchProviderId _id;
    /**
     * Holds the capabilities even though it is named _type; getCapabilities returns it and
     * toString labels it "type".
     */
    private SearchProviderCapabilities _type;

    /**
     * With this constructor both fields stay null until assigned some other way.
     */
    @Deprecated
    public SearchProvider() {
    }

    public SearchProvider(@Nonnull final SearchProviderId id,
			@Nonnull final SearchProviderCapabilities type) {
        this._id = id;
        this._type = type;
    }

	@Nonnull
	public SearchProviderCapabilities getCapabilities() {
        return _type;
    }

    @Nonnull
	public SearchProviderId getId() {
        return _id;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
				.add("id", this._id).add("type", this._type).toString();
    }
}
