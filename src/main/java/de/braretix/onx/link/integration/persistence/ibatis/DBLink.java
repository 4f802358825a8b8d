/*
 * Mutable bean that iBATIS fills from a link row; IbatisLinkDAO turns it into a LinkModel.
 */
package de.braretix.onx.link.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.link.shared.model.LinkId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBLink {

	private LinkId _id;

	private String _url;

	private String _title;

	private Date _createDate;

	private Date _modifyDate;

	/**
	 * Returns whatever was last set; the getters return null until the bean has been populated,
	 * despite the annotations.
	 */
	@Nonnull
	public LinkId getId() {
		return _id;
	}

	public void setId(@Nonnull final LinkId linkId) {
		_id = linkId;
	}

	@Nonnull
	public String getUrl() {
		return _url;
	}

	public void setUrl(@Nonnull final String url) {
		_url = url;
	}

	@CheckForNull
	public String getTitle() {
		return _title;
	}

	public void setTitle(@Nullable final String title) {
		_title = title;
	}

	@Nonnull
	public Date getCreateDate() {
		// Both getters and setters of the date fields pass through Dates.clone, so callers handle
		// the value Dates.clone returns rather than the stored field.
		return Dates.clone(_createDate);
	}

	public void setCreateDate(@Nonnull final Date createDate) {
		_createDate = Dates.clone(createDate);
	}

	@Nonnull
	public Date getModifyDate() {
		return Dates.clone(_modifyDate);
	}

	public void setModifyDate(@Nonnull final Date modifyDate) {
		_modifyDate = Dates.clone(modifyDate);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("linkId", _id)
				.add("url", _url)
				.add("title", _title)
				.add("createDate", _createDate)
				.add("modifyDate", _modifyDate)
				.toString();
	}
}
