/*
 * Typed read access to single options of the active configuration. Each getter fetches the current
 * configuration from the config file service on every call, so values follow reloads without
 * caching, and looks up one option for a path. Most options are read at the global settings path,
 * workstream filters at a path built from an item, and the pinned workstream flag at the start
 * page path. Getters fail the same way getConfigFile does when nothing is loaded.
 */
package de.braretix.onx.common.business.configfile.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("configService")
@ParametersAreNonnullByDefault
public class ConfigServiceImpl implements ConfigService
{

	private static final Logger LOG = LoggerFactory.getLogger(ConfigServiceImpl.class);

	private final ConfigFileService _configFileService;

	private final PersonRoleService _personRoleService;

	@Autowired
	public ConfigServiceImpl(
		final ConfigFileService configFileService,
		final PersonRoleService personRoleService)
	{
		_configFileService = configFileService;
		_personRoleService = personRoleService;
	}

	@Nonnull
	private <T> T getConfigurationFor(final Path path, final OptionName<T> optionName)
	{
		// The option's type parameter fixes the return type; for example, a Boolean option is
		// unboxed by the boolean getters below.
		return _configFileService.getConfigFile().getConfigurationFor(path, optionName);
	}

	@Override
	public ImmutableSet<WorkstreamFilterId> getAllWorkstreamFilterIds()
	{
		final ImmutableSet.Builder<WorkstreamFilterId> resultSet = ImmutableSet.builder();

		// Reads the option from every configuration that defines it, not from a single path, and
		// merges all filter ids; duplicates collapse in the set.
		final ImmutableList<WorkstreamFilterListModel> allConfs = _configFileService.getConfigFile()
			.getAllConfigurationsForOption(OptionName.WORKSTREAM_FILTERS);
		for (final WorkstreamFilterListModel filters : allConfs)
		{
			resultSet.addAll(filters.getFilters().values().stream().map(WorkstreamFilterModel::getId)
				.iterator());
		}
		return resultSet.build();
	}

	@Override
	public ImmutableSet<Role> getWorkstreamPublicRoles()
	{
		// Role names as written in the configuration.
		ImmutableList<String> workstreamPublicRoles =
			getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.WORKSTREAM_PUBLIC_ROLES);
		ImmutableMap<String, ? extends Role> allPersonAndStaticRoles =
			_personRoleService.getAllPersonAndStaticRoles();
		ImmutableSet.Builder<Role> res = ImmutableSet.builder();
		// Each name is resolved against the person and static roles; a name that fails with
		// IllegalArgumentException is logged and skipped, so the result can be smaller than the
		// configured list.
		for (String configRole : workstreamPublicRoles)
		{
			try
			{
				res.add(AuthorityUtil.valueOf(allPersonAndStaticRoles, configRole));
			}
			catch (IllegalArgumentException ex)
			{
				LOG.warn("Problem converting configured role", ex);
			}
		}
		return res.build();
	}

	@Override
	public Long getWorkstreamMessageDisplayedLength()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.WORKSTREAM_MESSAGE_DISPLAYED_LENGTH);
	}

	@Override
	public int getCommentsDisplayedLength()
	{
		// The configured number is narrowed to int with intValue.
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.COMMENTS_DISPLAYED_LENGTH).intValue();
	}

	@Override
	public Long getNotificationMessageDisplayedLength()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.NOTIFICATION_MESSAGE_DISPLAYED_LENGTH);
	}

	@Override
	public boolean isCopyAddressIconActivated()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.COPY_ADDRESS_ICON_ACTIVATED);
	}

	@Override
	public boolean useExternalSearchProvider()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.USE_EXTERNAL_SEARCH_PROVIDER);
	}

	@Override
	public WorkstreamFilterListModel getWorkstreamFilters(final Item<?> item)
	{
		// A null item gets the option's default value without touching the loaded configuration.
		if (item == null)
		{
			return OptionName.WORKSTREAM_FILTERS.getDefaultValue();
		}
		// The lookup path consists of this one item.
		final Path p = Path.builder().add(item).build();
		return getConfigurationFor(p, OptionName.WORKSTREAM_FILTERS);
	}

	@Override
	public WorkstreamFilterModel getDefaultWorkstreamFilter(final Item<?> item)
	{
		final WorkstreamFilterListModel filters = getWorkstreamFilters(item);
		// Looks up the configured default filter id among the filters; if the id is not a key
		// there, the result is null.
		return filters.getFilters().get(filters.getDefaultfilter());
	}

	@Override
	public ImmutableSet<WorkstreamFilterMessageType> getPreventActivityMessageTypes()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.PREVENT_ACTIVITY_MESSAGE_TYPES);
	}

	@Override
	public SearchTextBoxFilterListModel getSearchTextBoxFilters()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.SEARCH_TEXTBOX_FILTER);
	}

	@Override
	public boolean isJucoPrintButtonVisible()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.JUCO_PRINT_BUTTON_VISIBLE);
	}

	@Override
	public boolean isTagsForDocumentsEnabled()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.TAGS_DOCUMENTS_ENABLED);
	}

	@Override
	public String getSocialAppStartToken()
	{
		// The token option is optional; when it is absent the getter returns null.
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.SOCIAL_APP_START_TOKEN).orNull();
	}

	@Override
	public ImmutableSet<ThemeAttributeType> getEditableThemeAttributes()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.EDITABLE_THEME_ATTRIBUTES);
	}

	@Override
	public boolean isHeaderCalendarIconEnabled()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.HEADER_CALENDAR_ICON_ENABLED);
	}

	@Override
	public EntityType getHeaderCalendarEntityType()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.HEADER_CALENDAR_ENTITY_TYPE);
	}

	@Override
	public int getCalendarFeedMaxEventAge()
	{
		// Narrowed to int with intValue, like the comments length.
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.CALENDAR_FEED_EVENT_MAX_AGE).intValue();
	}

	@Override
	public String getEditorToolbar()
	{
		return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.EDITOR_TOOLBAR);
	}

	@Override
	public boolean isShowPinnedWorkstreamOnStartpage()
	{
		// Read at the start page path rather than at the global settings.
		return getConfigurationFor(Path.ANY_STARTPAGE, OptionName.SHOW_PINNED_WORKSTREAM);
	}

}
