package de.braretix.onx.common.business.configfile;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.parser.ConfComponentType;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Access to the the configuration of onx.conf.
 */
@ParametersAreNonnullByDefault
public interface ConfFile {

	/**
	 * Returns the {@link BoolExpr} for the given path.
	 *
	 * @param path
	 *        the path.
	 * @return the boolean expression of the action for the given path.
	 */
	@Nonnull
	BoolExpr getAction(Path path);

	/**
	 * Checks whether the rules for the given path are defined.
	 *
	 * @param path
	 *        the path.
	 * @return {@code true} if the rules for the given path are defined.
	 */
	boolean isActionPathDefined(Path path);

	/**
	 * Returns the conf option for the given path.
	 *
	 * @param path
	 *        the path.
	 * @return the conf options for the given path.
	 */
	@Nonnull
	ConfOptionsFor getConfOption(Path path);

	/**
	 * Returns the component types for a given component position including the default component
	 * position.
	 *
	 * @param componentPosition
	 *        the component position.
	 * @return the component types.
	 */
	@Nonnull
	ListMultimap<ComponentPosition, ConfComponentType> getComponentPosition(Path componentPosition);

	/**
	 * Returns a config option from the configuration file.
	 *
	 * @param path
	 *        the path of the context for the config option
	 * @param optionName
	 *        the option name
	 * @return the config value
	 */
	@SuppressWarnings("unchecked")
	@Nonnull
	default <T> T getConfigurationFor(
			final Path path,
			final OptionName<T> optionName
	) {
		// Falls back to the option's own default. The @Nonnull result therefore relies on
		// getDefaultValue being non-null for every option that may be unset. Callers that need a
		// different fallback use the three-argument overload.
		return getConfigurationFor(path, optionName, optionName.getDefaultValue());
	}

	/**
	 * Returns a config option from the configuration file.
	 *
	 * @param path
	 *        the path of the context for the config option
	 * @param optionName
	 *        the option name
	 * @param defaultValue
	 *        the default value for the case that the option is not set
	 * @return the config value
	 */
	@SuppressWarnings("unchecked")
	@Nonnull
	<T> T getConfigurationFor(final Path path, final OptionName<T> optionName, T defaultValue);

	/**
	 * Returns all config option configurations from the configuration file. This method is necessary when an option can address
	 * multiple values (for example emails)
	 *
	 * @param path
	 *        the path of the context for the config option
	 * @param optionName
	 *        the option name
	 * @return the config value
	 */
	@SuppressWarnings("unchecked")
	@Nonnull
	<T> Iterable<T> getAllConfigurationsFor(final Path path, final OptionName<T> optionName);

	/**
	 * Returns a sorted list of options found for the given {@code optionName}.
	 *
	 * @param optionName
	 *        the name of the option that should be looked up.
	 * @param <T>
	 *        the value type of the option.
	 * @return the lookup in sorted form.
	 */
	@Nonnull
	<T> ImmutableList<T> getAllConfigurationsForOption(OptionName<T> optionName);

	/**
	 * Returns all entity types from the configuration file.
	 *
	 * @return the entity types.
	 */
	@Nonnull
	ImmutableSet<EntityType> getEntityTypes();

	/**
	 * Returns all person roles defined in the configuration.
	 *
	 * @return the person roles.
	 */
	@Nonnull
	ImmutableSet<PersonRole> getAllPersonRoles();

	/**
	 * Returns all person roles which are not visible in the UI.
	 *
	 * @return a collection of hidden person roles.
	 */
	@Nonnull
	ImmutableSet<PersonRole> getHiddenPersonRoles();

	/**
	 * Returns a list of all authorities.
	 *
	 * @return the collected information as list.
	 */
	@Nonnull
	ImmutableSet<NameAndParam> getAllAuthorities();

}
