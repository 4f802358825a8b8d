package de.braretix.onx.common.business.configfile;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Access to the configuration values that are set by the onx.conf file.
 */
public interface ConfigService {

	/**
	 * Boxed Long but declared non-null, so callers may unbox it without a null check.
	 */
	@Nonnull
	Long getWorkstreamMessageDisplayedLength();

	/**
	 * Returns a primitive int, while the workstream and notification lengths are non-null Long
	 * values.
	 */
	int getCommentsDisplayedLength();

	/**
	 * Boxed Long, declared non-null like the workstream length above.
	 */
	@Nonnull
	Long getNotificationMessageDisplayedLength();

	/**
	 * Primitive flag, so it always has a value even when it is not set in onx.conf.
	 */
	boolean isCopyAddressIconActivated();

	/**
	 * Returns if the search will be executed by the external search provider.
	 */
	boolean useExternalSearchProvider();

	/**
	 * Returns all configured Filter.
	 *
	 * @return found Filter, or empty list if no Filter were configured.
	 */
	@Nonnull
	ImmutableSet<WorkstreamFilterId> getAllWorkstreamFilterIds();

	/**
	 * Returns all configured Filter.
	 *
	 * @param entity
	 *        the current entity, can be null when not viewing any specific entity
	 * @return found Filter, or empty list if no Filter were configured.
	 */
	@Nonnull
	WorkstreamFilterListModel getWorkstreamFilters(@Nullable Item<?> entity);

	/**
	 * Returns the default setting for Filter.
	 *
	 * @param entity
	 *        the current entity, can be null when not viewing any specific entity
	 * @return default Filter.
	 */
	@Nonnull
	WorkstreamFilterModel getDefaultWorkstreamFilter(@Nullable Item<?> entity);

	/**
	 * @return List holding all types of messages which should be printed and selectable in the web for avoiding activity messages.
	 */
	@Nonnull
	ImmutableSet<WorkstreamFilterMessageType> getPreventActivityMessageTypes();

	/**
	 * Returns the role which should be used for public users.
	 *
	 */
	@Nonnull
	ImmutableSet<Role> getWorkstreamPublicRoles();

	/**
	 * Returns all configured SearchTextBoxFilters.
	 *
	 * @return found SearchTextBoxFilters, or empty list if no SearchTextBoxFilters were configured.
	 */
	@Nonnull
	SearchTextBoxFilterListModel getSearchTextBoxFilters();

	/**
	 * Returns whether the JuCo print button is visible or not.
	 */
	boolean isJucoPrintButtonVisible();

	/**
	 * Returns whether tags for documents are enabled or not.
	 */
	boolean isTagsForDocumentsEnabled();

	/**
	 * Returns the token which is used for 'authenticate@identity'-Messages sent to the social app for identifying current user at app
	 * start.
	 */
	@CheckForNull
	String getSocialAppStartToken();

	/**
	 * @return all attributes which can be edited in the theme cockpit.
	 */
	@Nonnull
	ImmutableSet<ThemeAttributeType> getEditableThemeAttributes();

	/**
	 * @return true if the header calendar icon is enabled in the web under &quot;Personal space&quot;.
	 */
	boolean isHeaderCalendarIconEnabled();

	/**
	 * @return The component of calendar entity type which is used for entities attached to calendar feed.
	 */
	@Nonnull
	EntityType getHeaderCalendarEntityType();

	/**
	 * @return How many days in the past (or today) to display calendar entities in the header calendar icon (if enabled).
	 */
	int getCalendarFeedMaxEventAge();

	/**
	 * @return the content of the rich text editor toolbar
	 */
	@Nonnull
	String getEditorToolbar();

	/**
	 * Primitive flag read from the configuration; it has no nullable state.
	 */
	boolean isShowPinnedWorkstreamOnStartpage();

}
