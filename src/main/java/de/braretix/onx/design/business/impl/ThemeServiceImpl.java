/*
 * Serves themes with every attribute type filled in, built on the read and write data services,
 * and notifies theme listeners through the inherited onThemeUpdated after writes. Reads pass
 * through enrichWithDefaults. The default theme is cut to its editable attributes and topped up
 * with factory values. Any other theme is cut to entity-scope editable attributes and topped up
 * from the enriched default theme. The editable attribute types are loaded lazily from
 * ConfigService and reloaded on each configuration change event; listeners then hear of the
 * default theme only if its enriched form changed.
 */
package de.braretix.onx.design.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.design.business.ThemeReadDataService;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.business.ThemeUpdateSource;
import de.braretix.onx.design.business.ThemeWriteDataService;
import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.persistence.model.DBThemeAttribute;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.SameAttributePredicate;
import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Deprecated
public class ThemeServiceImpl extends ThemeUpdateSource implements ServerEventHandler, ThemeService {
    private final ThemeReadDataService _themeReadDataService;
    private final ThemeWriteDataService _themeWriteDataService;
    private final ConfigService _configService;

    /**
     * Null until first read through getEditableAttributes, which loads it from ConfigService;
     * refreshEditableAttributes replaces it.
     */
    private ImmutableSet<ThemeAttributeType> _editableThemeAttributes = null;

    // returns a copy of a theme containing only the editable attribute types
    private final Function<Theme, Theme> _removeNotEditableAttributesFunction = new NullPermeableFunction<Theme, Theme>() {
        @Override
        protected Theme applySafe(final Theme origin) {
            final ImmutableSet<ThemeAttribute> editableAttributes = FluentIterable.from(origin.getThemeAttributes()).filter(
                    new NullIsFalsePredicate<ThemeAttribute>() {
                        @Override
                        protected boolean applySafe(final ThemeAttribute input) {
                            // Only attributes whose type is in the configured editable set survive
                            // the filter.
                            return getEditableAttributes().contains(input.getAttributeType());
                        }
                    }).toSet();
            return Theme.copyWithNewAttributes(origin, editableAttributes);
        }
    };

    /**
     * Returns a copy of the theme keeping only attributes whose type has ENTITY_THEME scope.
     */
    private final Function<Theme, Theme> _removeNonEntityThemeAttributesFunction = new NullPermeableFunction<Theme, Theme>() {
        @Override
        protected Theme applySafe(final Theme origin) {
            final ImmutableSet<ThemeAttribute> entityThemeAttributes = FluentIterable.from(origin.getThemeAttributes()).filter(
                    new NullIsFalsePredicate<ThemeAttribute>() {
                        @Override
                        protected boolean applySafe(final ThemeAttribute input) {
                            return input.getAttributeType().getScope() == ThemeAttributeType.Scope.ENTITY_THEME;
                        }
                    }).toSet();
            return Theme.copyWithNewAttributes(origin, entityThemeAttributes);
        }
    };

    /**
     * Functions.compose applies its second argument first, so the theme is cut to editable
     * attributes and only then topped up with factory values for every missing type. Example:
     * stored A=x (editable) and C=z (not editable) become {A=x} after the cut, then C is added
     * back with its factory value, so the stored z never reaches callers.
     */
    private final Function<Theme, Theme> _applyFactoryDefaultsToThemeFunction = Functions.compose(
            new NullPermeableFunction<Theme, Theme>() {

                @Override
                protected Theme applySafe(final Theme theme) {
                    // Types already present are skipped below, so the union never adds a second
                    // attribute for a type the theme already has.
                    final ImmutableSet<ThemeAttributeType> currentAttributeTypes =
                            FluentIterable.from(theme.getThemeAttributes()).transform((ThemeAttribute input) -> input.getAttributeType()).toSet();
                    final ImmutableSet.Builder<ThemeAttribute> newAttributesBuilder = ImmutableSet.builder();
                    for (final ThemeAttributeType type : ThemeAttributeType.values()) {
                        if (!currentAttributeTypes.contains(type)) {
                            // The factory returns an Optional per type; an absent value becomes an
                            // attribute with a null value rather than a missing attribute.
                            newAttributesBuilder.add(
                                    new ThemeAttribute(theme.getId(), type.accept(DefaultThemeAttributeValueFactory.INSTANCE).orNull(), type));
                        }
                    }
                    final ImmutableSet<ThemeAttribute> newAttributes = newAttributesBuilder.build();

                    // When nothing is missing, the same instance is returned without a copy;
                    // otherwise the union view is copied into an immutable set.
                    if (!newAttributes.isEmpty()) {
                        final Sets.SetView<ThemeAttribute> newSet = Sets.union(newAttributes, theme.getThemeAttributes());
                        return Theme.copyWithNewAttributes(theme, ImmutableSet.copyOf(newSet));
                    } else {
                        return theme;
                    }
                }
            }, _removeNotEditableAttributesFunction);

    // drops non-entity and not-editable attributes, then fills missing ones from the default theme
    private final Function<Theme, Theme> _addAttributesFromDefaultTheme = Functions.compose(Functions.compose(
            new NullPermeableFunction<Theme, Theme>() {

                // Runs last, after the entity-scope filter and then the editable filter. Example:
                // a theme storing A=x (entity scope, editable) and B=y (not entity scope) keeps
                // only A=x, and B is then added with the default theme's B value.
                @Override
                protected Theme applySafe(final Theme theme) {
                    // Fetches the enriched default theme on every call, which may create one if
                    // none is stored. enrichWithDefaults sends default themes down the factory
                    // path instead, so this call does not recurse. A type the default theme lacks
                    // gets a null value.
                    final Theme defaultTheme = getDefaultTheme();
                    final ImmutableSet<ThemeAttributeType> currentAttributeTypes =
                            FluentIterable.from(theme.getThemeAttributes()).transform((ThemeAttribute input) -> input.getAttributeType()).toSet();
                    final ImmutableSet.Builder<ThemeAttribute> newAttributesBuilder = ImmutableSet.builder();
                    for (final ThemeAttributeType type : ThemeAttributeType.values()) {
                        if (!currentAttributeTypes.contains(type)) {
                            final ThemeAttribute defaultAttribute = defaultTheme.getAttribute(type);
                            newAttributesBuilder.add(
                                    new ThemeAttribute(theme.getId(), defaultAttribute != null ? defaultAttribute.getValue() : null, type));
                        }
                    }
                    final ImmutableSet<ThemeAttribute> newAttributes = newAttributesBuilder.build();

                    if (!newAttributes.isEmpty()) {
                        final Sets.SetView<ThemeAttribute> newSet = Sets.union(newAttributes, theme.getThemeAttributes());
                        return Theme.copyWithNewAttributes(theme, ImmutableSet.copyOf(newSet));
                    } else {
                        return theme;
                    }
                }
            }, _removeNotEditableAttributesFunction), _removeNonEntityThemeAttributesFunction);

    @Autowired
    @ParametersAreNonnullByDefault
    public ThemeServiceImpl(final ThemeReadDataService themeReadDataService, final ThemeWriteDataService themeWriteDataService,
                            final ConfigService configService, final Settings settings) {
        super();
        _themeReadDataService = themeReadDataService;
        _themeWriteDataService = themeWriteDataService;
        _configService = configService;
    }

    @Nonnull
    private ImmutableSet<ThemeAttributeType> getEditableAttributes() {
        // Loaded on first use and then kept; only refreshEditableAttributes reloads it.
        if (_editableThemeAttributes == null) {
            _editableThemeAttributes = _configService.getEditableThemeAttributes();
        }
        return _editableThemeAttributes;
    }

    @Nonnull
    private Theme cleanUpTheme(@Nonnull final ITheme theme) {
        final Theme cleanTheme = _removeNotEditableAttributesFunction.apply(Theme.copyOf(theme));
        if (theme.isDefaultTheme()) {
            return cleanTheme;
        }
        return _removeNonEntityThemeAttributesFunction.apply(cleanTheme);
    }

    // TODO: Authorization Check
    @Override
    public Theme getDefaultTheme() {
        // The data service gives null when no default theme is stored.
        final Theme defaultTheme = _themeReadDataService.getDefaultTheme();
        if (defaultTheme != null) {
            return enrichWithDefaults(defaultTheme);
        }

        // if no default theme exists we have to create one
        final ThemeId newDefault = _themeWriteDataService.createTheme("default");
        _themeWriteDataService.setDefaultTheme(newDefault);
        // Re-read through getByIdNonnull so the new theme comes back enriched like any other read.
        return getByIdNonnull(newDefault);
    }

    @Nonnull
    private Theme getByIdNonnull(@Nonnull final ThemeId themeId) {
        final Theme theme = getByIdUnauthorized(themeId);
        // Turns a missing theme into an IllegalArgumentException for callers that need a result.
        if (theme == null) {
            throw new IllegalArgumentException("no theme with id " + themeId);
        }
        return theme;
    }

    // TODO: Authorization Check
    @Override
    public Theme getById(final ThemeId themeId, final AuthorizationCheckContext authorizationContext) {
        return getByIdUnauthorized(themeId);
    }

    @Override
    public Theme getByIdUnauthorized(@Nonnull final ThemeId themeId) {
        final Theme theme = _themeReadDataService.getById(themeId);
        // A missing theme stays null; a found theme is always returned enriched, never as stored.
        return theme != null ? enrichWithDefaults(theme) : null;
    }

    @Override
    public Theme updateDefaultTheme(final ITheme theme, final AuthorizationCheckContext authCtx) {
        // The permission check comes before any read or write.
        authCtx.check(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);
        final ThemeId id = ObjectUtil.checkNotNull(theme.getId());
        // Only the stored default theme may be changed through this operation.
        if (!getByIdNonnull(id).isDefaultTheme()) {
            throw new PermissionDeniedException();
        }
        // Only the cleaned attribute set is persisted; the default theme keeps all editable attributes.
        _themeWriteDataService.updateTheme(DBTheme.copyOf(_removeNotEditableAttributesFunction.apply(Theme.copyOf(theme))));
        // The stored theme is the default theme, so listeners are told so.
        onThemeUpdated(id, true);
        // Returns the freshly read and enriched stored theme, not the caller's input.
        return getByIdNonnull(id);
    }

    @Override
    public void setDefaultThemeAttribute(final ThemeAttribute attribute, final AuthorizationCheckContext authCtx) {
        authCtx.check(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);

        final ThemeId themeId = attribute.getThemeId();
        // An attribute without a theme id is refused as a permission failure, before any lookup.
        if (themeId == null) {
            throw new PermissionDeniedException();
        }
        // Throws IllegalArgumentException when the id names no stored theme.
        final Theme theme = getByIdNonnull(themeId);
        if (!theme.isDefaultTheme()) {
            throw new PermissionDeniedException();
        }
        // The theme passed on is the enriched copy, so every attribute it carries, filled-in
        // defaults included, is written back along with the new one.
        updateThemeAttributeInternal(theme, attribute);
    }

    // assumes that attribute is correct and allowed to be edited
    private void updateThemeAttributeInternal(@Nonnull final Theme theme, @Nonnull final IThemeAttribute attribute) {
        final DBTheme dbTheme = DBTheme.copyOf(theme);
        final Iterable<DBThemeAttribute> currentAttributes = dbTheme.getThemeAttributes();
        // Drops every current attribute that SameAttributePredicate matches against the new
        // attribute; the converted new attribute is then appended after the rest.
        final Iterable<DBThemeAttribute> otherAttributes =
                FluentIterable.from(currentAttributes).filter(Predicates.not(new SameAttributePredicate(attribute)));
        dbTheme.setThemeElements(ImmutableList.copyOf(
                Iterables.concat(otherAttributes, ImmutableList.of(DBThemeAttribute.FROM_ITHEME_ELEMENT.apply(attribute)))));

        _themeWriteDataService.updateTheme(dbTheme);
        // Listeners are told whether the written theme is the default theme, using the flag of the
        // theme as read before the write.
        onThemeUpdated(theme.getId(), theme.isDefaultTheme());
    }

    /**
     * Guava event bus handler; each configuration file change triggers a reload of the editable
     * attribute set.
     */
    @Subscribe
    public void onConfigurationChanged(@Nonnull final ConfigFileChangeEvent e) {
        refreshEditableAttributes();
    }

    private void refreshEditableAttributes() {
        // The default theme is enriched with whichever editable set is in force, so reading it
        // before and after the reload shows whether the change alters what callers see.
        final Theme beforeUpdate = getDefaultTheme();
        _editableThemeAttributes = _configService.getEditableThemeAttributes();
        final Theme afterUpdate = getDefaultTheme();

        // Listeners are notified only when the enriched default theme differs; a config change
        // that leaves it equal produces no event.
        if (!beforeUpdate.equals(afterUpdate)) {
            onThemeUpdated(getDefaultTheme().getId(), true);
        }
    }

    // returns input theme with all missing attributes filled from factory defaults or the default theme
    @Nonnull
    private Theme enrichWithDefaults(@Nonnull final Theme theme) {
        // The theme's own default flag picks the path: factory values for the default theme,
        // default-theme values for all others.
        if (theme.isDefaultTheme()) {
            return _applyFactoryDefaultsToThemeFunction.apply(theme);
        } else {
            return _addAttributesFromDefaultTheme.apply(theme);
        }
    }

    @Override
    public Theme getFactoryDefaultTheme() {
        // Starting from the default theme with no attributes leaves nothing stored to keep, so
        // every attribute comes from the fill step of whichever path enrichWithDefaults picks for
        // that copy.
        return enrichWithDefaults(Theme.copyWithNewAttributes(getDefaultTheme(), ImmutableSet.of()));
    }
}
