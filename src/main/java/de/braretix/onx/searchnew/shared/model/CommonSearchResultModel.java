package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.apache.solr.client.solrj.beans.Field;

/**
 * A document found in the common search index, as bound by the Solr client from a query response,
 * with the fields the search handlers read. The highlighted fields are not stored in the index;
 * they are set from the highlighting part of the response.
 */
public class CommonSearchResultModel extends CommonSearchModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The pseudo field under which Solr returns the extracted learning-to-rank features.
	 */
	public static final String LTR_FEATURES = "[features]";

	@Field(NAME_SUBSTRING)
	private String _nameSubstring;

	@Field("parent_ids")
	private List<String> _parentIds;

	@Field("direct_parent_ids")
	private List<String> _directParentIds;

	@Field("parent_name")
	private String _parentName;

	@Field("modify_date")
	private Date _modifyDate;

	@Field("publication_date")
	private Date _publicationDate;

	@Field("expiration_date")
	private Date _expirationDate;

	@Field("file_type_id")
	private Long _fileTypeId;

	@Field("drive_file_size")
	private Long _driveFileSize;

	@Field("content")
	private List<String> _content;

	@Field("chat_type")
	private String _chatType;

	@Field("firstname")
	private String _firstName;

	@Field("lastname")
	private String _lastName;

	@Field("profile_dynamic_*")
	private Map<String, List<String>> _dynamicProfileAttributes;

	@Field(LTR_FEATURES)
	private String _ltrFeatures;

	private Map<String, List<String>> _highlightedFields;

	/**
	 * The (highlighted) name; falls back to the name when no name substring was set.
	 */
	public String getNameSubstring() {
		return _nameSubstring != null ? _nameSubstring : getName();
	}

	public void setNameSubstring(@Nullable final String nameSubstring) {
		_nameSubstring = nameSubstring;
	}

	/**
	 * The compound ids of all parents, never null.
	 */
	public List<String> getParentIds() {
		return _parentIds != null ? _parentIds : Collections.<String> emptyList();
	}

	public void setParentIds(final List<String> parentIds) {
		_parentIds = parentIds;
	}

	/**
	 * The compound ids of the direct parents, never null.
	 */
	public List<String> getDirectParentIds() {
		return _directParentIds != null ? _directParentIds : Collections.<String> emptyList();
	}

	public void setDirectParentIds(final List<String> directParentIds) {
		_directParentIds = directParentIds;
	}

	@CheckForNull
	public String getParentName() {
		return _parentName;
	}

	public void setParentName(final String parentName) {
		_parentName = parentName;
	}

	@CheckForNull
	public Date getModifyDate() {
		return Dates.clone(_modifyDate);
	}

	public void setModifyDate(final Date modifyDate) {
		_modifyDate = Dates.clone(modifyDate);
	}

	@CheckForNull
	public Date getPublicationDate() {
		return Dates.clone(_publicationDate);
	}

	public void setPublicationDate(final Date publicationDate) {
		_publicationDate = Dates.clone(publicationDate);
	}

	@CheckForNull
	public Date getExpirationDate() {
		return Dates.clone(_expirationDate);
	}

	public void setExpirationDate(final Date expirationDate) {
		_expirationDate = Dates.clone(expirationDate);
	}

	@CheckForNull
	public Long getFileTypeId() {
		return _fileTypeId;
	}

	public void setFileTypeId(final Long fileTypeId) {
		_fileTypeId = fileTypeId;
	}

	@CheckForNull
	public Long getDriveFileSize() {
		return _driveFileSize;
	}

	public void setDriveFileSize(final Long driveFileSize) {
		_driveFileSize = driveFileSize;
	}

	public void setContent(final List<String> content) {
		_content = content;
	}

	/**
	 * All content values joined by a blank, null if the document has no content.
	 */
	@CheckForNull
	public String getContentConcatenated() {
		return _content == null || _content.isEmpty() ? null : Joiner.on(' ').skipNulls().join(_content);
	}

	@CheckForNull
	public String getChatType() {
		return _chatType;
	}

	public void setChatType(final String chatType) {
		_chatType = chatType;
	}

	@CheckForNull
	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(final String firstName) {
		_firstName = firstName;
	}

	@CheckForNull
	public String getLastName() {
		return _lastName;
	}

	public void setLastName(final String lastName) {
		_lastName = lastName;
	}

	/**
	 * The dynamic profile attributes by their full field name (e.g. "profile_dynamic_skills"), null
	 * if the document has none.
	 */
	@CheckForNull
	public Map<String, Collection<String>> getDynamicProfileAttributes() {
		return _dynamicProfileAttributes != null ? Collections.unmodifiableMap(_dynamicProfileAttributes) : null;
	}

	public void setDynamicProfileAttributes(final Map<String, List<String>> dynamicProfileAttributes) {
		_dynamicProfileAttributes = dynamicProfileAttributes;
	}

	/**
	 * The learning-to-rank features as returned by Solr ("name=value,name=value"), null if they were
	 * not requested.
	 */
	@CheckForNull
	public String getLtrFeatures() {
		return _ltrFeatures;
	}

	public void setLtrFeatures(final String ltrFeatures) {
		_ltrFeatures = ltrFeatures;
	}

	/**
	 * The highlighted snippets by field name, null if the search was not highlighted or nothing of
	 * this document was highlighted.
	 */
	@CheckForNull
	public Map<String, List<String>> getHighlightedFields() {
		return _highlightedFields;
	}

	public void setHighlightedFields(@Nullable final Map<String, List<String>> highlightedFields) {
		_highlightedFields = highlightedFields;
	}

	@Override
	protected MoreObjects.ToStringHelper toStringHelper() {
		return super.toStringHelper()
				.add("nameSubstring", _nameSubstring)
				.add("parentIds", _parentIds)
				.add("directParentIds", _directParentIds)
				.add("modifyDate", _modifyDate)
				.add("publicationDate", _publicationDate)
				.add("expirationDate", _expirationDate);
	}
}
