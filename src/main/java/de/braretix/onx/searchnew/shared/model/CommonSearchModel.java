/*
 * Binds a document of the common search index to fields through Solr @Field annotations, and
 * exposes them by plain getters and setters. The drive fields are caught by a wildcard into one
 * map, and getDriveSpecificFields hands that map out read-only. toString is final and built from
 * the overridable toStringHelper, so a subclass such as CommonSearchResultModel adds its own
 * fields by overriding the helper and extending super's result.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.apache.solr.client.solrj.beans.Field;

/**
 * A document of the common search index as bound by the Solr client: the fields every indexed item
 * has, plus the drive specific fields (all fields named "drive_*").
 */
public class CommonSearchModel implements SearchModel {

	private static final long serialVersionUID = 1L;

	@Field(ID)
	private String _id;

	@Field(NAME)
	private String _name;

	@Field(TYPE)
	private String _type;

	@Field(JUST_APP_ID)
	private String _justAppId;

	/**
	 * Role names that may see the document. RolesSearchServiceImpl describes matching them against
	 * the user's static role names when querying.
	 */
	@Field(VISIBLE_FOR_ROLES)
	private List<String> _visibleForRoles;

	/**
	 * Ids of individual persons that may see the document, as resolved from item dependant roles.
	 */
	@Field(VISIBLE_FOR_PERSONS)
	private List<Long> _visibleForPersons;

	@Field("visibility_included_item_dependant_roles")
	private List<String> _visibilityIncludedItemDependantRoles;

	/**
	 * The wildcard binds every index field whose name starts with "drive_" into this map, keyed by
	 * its full field name and holding all of its values.
	 */
	@Field("drive_*")
	private Map<String, List<String>> _driveSpecificFields;

	@Override
	public String getId() {
		return _id;
	}

	public void setId(final String id) {
		_id = id;
	}

	@Override
	public String getName() {
		return _name;
	}

	public void setName(final String name) {
		_name = name;
	}

	@Override
	public String getType() {
		return _type;
	}

	public void setType(final String type) {
		_type = type;
	}

	@CheckForNull
	public String getJustAppId() {
		return _justAppId;
	}

	public void setJustAppId(final String justAppId) {
		_justAppId = justAppId;
	}

	@Override
	public List<String> getVisibleForRoles() {
		return _visibleForRoles;
	}

	public void setVisibleForRoles(final List<String> visibleForRoles) {
		_visibleForRoles = visibleForRoles;
	}

	@Override
	public List<Long> getVisibleForPersons() {
		return _visibleForPersons;
	}

	public void setVisibleForPersons(final List<Long> visibleForPersons) {
		_visibleForPersons = visibleForPersons;
	}

	@Override
	public List<String> getVisibilityIncludedItemDependantRoles() {
		return _visibilityIncludedItemDependantRoles;
	}

	public void setVisibilityIncludedItemDependantRoles(final List<String> visibilityIncludedItemDependantRoles) {
		_visibilityIncludedItemDependantRoles = visibilityIncludedItemDependantRoles;
	}

	/**
	 * The drive specific fields by their full field name (e.g. "drive_mime_type"), null if the
	 * document has none.
	 */
	@CheckForNull
	public Map<String, Collection<String>> getDriveSpecificFields() {
		// The map is wrapped read-only for callers, while the setter keeps whatever map it is
		// given.
		return _driveSpecificFields != null ? Collections.unmodifiableMap(_driveSpecificFields) : null;
	}

	public void setDriveSpecificFields(final Map<String, List<String>> driveSpecificFields) {
		_driveSpecificFields = driveSpecificFields;
	}

	/**
	 * Only id, name, type and justAppId are included. The visibility lists and drive fields stay
	 * out of the text.
	 */
	protected MoreObjects.ToStringHelper toStringHelper() {
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("name", _name)
				.add("type", _type)
				.add("justAppId", _justAppId);
	}

	@Override
	public final String toString() {
		return toStringHelper().toString();
	}
}
