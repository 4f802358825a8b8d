/*
 * Declares the getters a searchable item supplies and a set of string constants, each of whose
 * values is its own name in lower case, such as NAME being "name".
 */
package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface SearchModel extends Serializable {

    static final String JUST_APP_ID = "just_app_id";

	static final String ID = "id";

	static final String NAME = "name";

	static final String NAME_SUBSTRING = "name_substring";

	static final String TAGS = "tags";

	static final String TAGS_FOR_FACET_SEARCH = "tags_for_facet_search";

	static final String TYPE = "type";

	static final String VISIBLE_FOR_ROLES = "visible_for_roles";

	static final String VISIBLE_FOR_PERSONS = "visible_for_persons";

	@Nonnull
	public String getId();

	@Nonnull
	public String getName();

	@Nonnull
	public String getType();

	/**
	 * The visibility lists may be null, so callers must check before iterating.
	 */
	@CheckForNull
	public List<String> getVisibleForRoles();

	@CheckForNull
	public List<Long> getVisibleForPersons();

	@CheckForNull
	public List<String> getVisibilityIncludedItemDependantRoles();

}
