/*
 * Holds the data of one link (id, URL, optional title, creation and modification dates) in final
 * fields that only the constructor sets. Both dates pass through Dates.clone in the constructor
 * and again in each date getter rather than being stored or returned directly. TO_URL exposes the
 * URL getter as a Guava Function for collection transforms.
 */
package de.braretix.onx.link.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Information about a link.
 */
public class LinkModel {

	/**
	 * A function to transform {@link LinkModel}s into their URL.
	 */
	public static final Function<LinkModel, String> TO_URL = new NullPermeableFunction<LinkModel, String>() {
		@Override
		protected String applySafe(final LinkModel input) {
			// Reads only the URL, so the function's result changes only if the model's URL does.
			return input.getUrl();
		}
	};

	private final LinkId _id;
	private final String _url;
	private final String _title;
	private final Date _createDate;
	private final Date _modifyDate;

	public LinkModel(@Nonnull final LinkId id, @Nonnull final String url,
			@Nullable final String title, @Nonnull final Date createDate,
			@Nullable final Date modifyDate) {
		this._id = id;
		this._url = url;
		this._title = title;
		// The dates are stored through Dates.clone instead of being assigned directly, matching
		// getCreateDate and getModifyDate, which also return Dates.clone of the field.
		this._createDate = Dates.clone(createDate);
		this._modifyDate = Dates.clone(modifyDate);
	}

	/**
	 * @return ID of this link.
	 */
	@Nonnull
	public LinkId getId() {
		return this._id;
	}

	/**
	 * @return URL.
	 */
	@Nonnull
	public String getUrl() {
		return this._url;
	}

	/**
	 * @return title.
	 */
	@CheckForNull
	public String getTitle() {
		return this._title;
	}

	/**
	 * @return a copy of the creation date.
	 */
	@Nonnull
	public Date getCreateDate() {
		return Dates.clone(this._createDate);
	}

	/**
	 * @return a copy of the modification date.
	 */
	@Nonnull
	public Date getModifyDate() {
		return Dates.clone(this._modifyDate);
	}

	@Override
	public String toString() {
		// Reads the date fields directly instead of through the getters, so building the string
		// makes no Dates.clone calls.
		return MoreObjects.toStringHelper(this).add("LinkId", this._id)
				.add("url", this._url).add("title", this._title)
				.add("createDate", this._createDate)
				.add("modifyDate", this._modifyDate).toString();
	}
}
