/*
 * Converts lists of menu link definitions to a JSON array string and back. Writing always produces
 * JSON: MenuLinkToJson visits each definition and dispatches to a per-type helper, and every
 * helper starts from createJsonObject for the shared type, roles and level fields. Reading accepts
 * that JSON, and also an older comma-separated list of names, which OLD_FORMAT_PARSE turns into
 * links at level 0 with no roles. In both directions an entry that cannot be converted is logged
 * or dropped while the remaining entries are still processed.
 */
package com.ellebex.superoperty.container;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.container.editor.MenuLinksUIEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.server.model.AllEntitiesMenuLinkDefinition;
import de.braretix.onx.menu.server.model.CustomMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.menu.server.model.MyContentsMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MySubscribedPagesMenuLinkDefinition;
import de.braretix.onx.menu.server.model.StaticMenuLinkDefinition;
import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.menu.shared.model.StaticMenuLink;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenulinksConverter implements PropertyStringConverter {

    /**
     * Empty role set given to every link built from the old comma-separated format.
     */
    private static final ImmutableSet<String> DEFAULT_ROLES = ImmutableSet.<String>of();
    private static final Logger LOG = LoggerFactory.getLogger(MenulinksConverter.class);
    private static final String LEVEL = "level";
    private static final String ROLES = "roles";
    private static final String EXPAND_STATUS = "expand_status";
    private static final String ICON = "icon";
    private static final String URL = "url";
    private static final String TYPE = "type";
    private static final String CUSTOM = "custom";
    private static final String MY_CONTENTS  = "my_contents";
    private static final String MY_SUBSCRIBED_PAGES  = "my_subscribed_pages";
    private static final String STATIC = "static";
    private static final String TRANSLATION = "translation";
    private static final String VALUE = "value";
    /**
     * Always true, so createJsonObject writes level and expand status whenever a link has a level.
     */
    private static final boolean HAS_LEVELS = true;
    private static final String ALL_ENTITIES = "all_entities";
    private static final String ENTITY_TYPE = "entity_type";

    /**
     * Turns one token of the old format into a definition. Blank tokens and unknown static names
     * give null, and convertToObject filters those out.
     */
    private static final Function<String, MenuLinkDefinition> OLD_FORMAT_PARSE = input -> {

        final String trimmed = StringUtils.trimToEmpty(input);
        if (trimmed.isEmpty()) {
            return null;
        }
        // "ENTITY_X" becomes a my-contents link for EntityType X. EntityType.valueOf accepts any
        // name, so an unknown one does not throw here, unlike the static case below.
        if (trimmed.startsWith("ENTITY_")) {
            return new MyContentsMenuLinkDefinition(
                    new MenuLinkLevel(0, ExpandStatus.DEFAULT),
                    DEFAULT_ROLES,
                    EntityType.valueOf(trimmed.substring("ENTITY_".length())));
        }
        // An unknown name makes valueOf throw; the error is logged and null is returned, so only
        // this token is lost.
        final StaticMenuLink staticMenuLink;
        try {
            staticMenuLink = StaticMenuLink.valueOf(trimmed);
        } catch (final RuntimeException e) {
            LOG.error("invalid format skipping " + input, e);
            return null;
        }
        // Each visit method below returns its argument unchanged, so the result is the definition
        // the visitor is handed.
        return new StaticMenuLinkDefinition(
                new MenuLinkLevel(0, ExpandStatus.DEFAULT),
                DEFAULT_ROLES,
                staticMenuLink).accept(new MenuLinkDefinition.StaticDefaultVisitor<MenuLinkDefinition>() {

                    @Override
                    public MenuLinkDefinition visitCustomLink(final CustomMenuLinkDefinition c) {
                        return c;
                    }

                    @Override
                    public MenuLinkDefinition visitMyContentsLink(final MyContentsMenuLinkDefinition m) {
                        return m;
                    }
                    @Override
                    public MenuLinkDefinition visitAllEntitiesLink(final AllEntitiesMenuLinkDefinition allEntitiesLink) {
                        return allEntitiesLink;
                    }

                    @Override
                    public MenuLinkDefinition visitMySubscribedPagesLink(final MySubscribedPagesMenuLinkDefinition link) {
                        return link;
                    }

                    @Override
                    protected MenuLinkDefinition visitStatic(final StaticMenuLinkDefinition s) {
                        return s;
                    }
                });
    };

    /**
     * Adds the static link's enum name under "value". A JSONException yields an empty Optional;
     * MenuLinkToJson turns that into null, and convertFromObject then drops the link from the
     * output.
     */
    @Nonnull
    private static Optional<JSONObject> staticMenuLinkDefinitionToJSON(
            @Nonnull final StaticMenuLinkDefinition staticMenuLinkDefinition) {
        try {
            final JSONObject result = createJsonObject(STATIC, staticMenuLinkDefinition);
            result.put(VALUE, staticMenuLinkDefinition.getStaticMenuLink().name());
            return Optional.of(result);
        } catch (final JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * Writes the icon and the root entity type's name on top of the shared fields; failure is
     * handled as for the static link.
     */
    @Nonnull
    private static Optional<JSONObject> mySubscribedPagesLinkDefinitionToJSON(
            @Nonnull final MySubscribedPagesMenuLinkDefinition mySubscribedPagesLinkDefinition) {
        try {
            final JSONObject result = createJsonObject(MY_SUBSCRIBED_PAGES, mySubscribedPagesLinkDefinition);
            result.put(ICON, mySubscribedPagesLinkDefinition.getIcon());
            result.put(ENTITY_TYPE, mySubscribedPagesLinkDefinition.getRootEntityType().name());
            return Optional.of(result);
        } catch (final JSONException e) {
            return Optional.empty();
        }
    }

    @Nonnull
    private static Optional<JSONObject> myContentLinkDefinitionToJSON(
            @Nonnull final MyContentsMenuLinkDefinition myContentsLinkDefinition) {
        try {
            final JSONObject result = createJsonObject(MY_CONTENTS, myContentsLinkDefinition);
            result.put(ENTITY_TYPE, myContentsLinkDefinition.getEntityType().name());
            return Optional.of(result);
        } catch (final JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * Writes only the entity type's name on top of the shared fields; failure yields an empty
     * Optional.
     */
    @Nonnull
    private static Optional<JSONObject> allEntitiesMenuLinkDefinitionToJSON(
            final AllEntitiesMenuLinkDefinition allEntitiesMenuLinkDefinition) {
        try {
            final JSONObject result = createJsonObject(ALL_ENTITIES, allEntitiesMenuLinkDefinition);
            result.put(ENTITY_TYPE, allEntitiesMenuLinkDefinition.getEntityType().name());
            return Optional.of(result);
        } catch (final JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * Writes URL and icon, then copies every translation entry key by key into a nested object
     * stored under "translation". extractTranslations reads that nested object back.
     */
    @Nonnull
    private static Optional<JSONObject> customLinkDefinitionToJSON(
            @Nonnull final CustomMenuLinkDefinition customMenuLinkDefinition) {
        try {
            final JSONObject result = createJsonObject(CUSTOM, customMenuLinkDefinition);
            result.put(URL, customMenuLinkDefinition.getUrl());
            result.put(ICON, customMenuLinkDefinition.getIcon());
            final JSONObject translations = new JSONObject();
            final Iterator<Map.Entry<String, String>> it = customMenuLinkDefinition.getTranslations().entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, String> translation = it.next();
                translations.put(translation.getKey(), translation.getValue());
            }
            result.put(TRANSLATION, translations);
            return Optional.of(result);
        } catch (final JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * Builds the fields that every link type shares. Level and expand status are written only when
     * the link has a level, so convertToObject, which checks for "level", restores a null level
     * for such links. Example of output for a static link at level 0: type "static", empty roles
     * array, level 0 and the expand status, to which the caller then adds "value".
     */
    @Nonnull
    protected static JSONObject createJsonObject(@Nullable final String type,
            @Nonnull final MenuLinkDefinition menulink) throws JSONException {
        final MenuLinkLevel linkLevel = menulink.getLinkLevel();
        final JSONObject result = new JSONObject();
        result.put(TYPE, type);
        result.put(ROLES, new JSONArray(menulink.getRoles()));
        if (HAS_LEVELS && (linkLevel != null)) {
            result.put(LEVEL, linkLevel.getLevel());
            result.put(EXPAND_STATUS, linkLevel.getExpandStatus());
        }
        return result;
    }

    /**
     * Accepts any text unchanged; malformed content only shows up later, when convertToObject logs
     * it and skips it.
     */
    @Override
    public String checkValid(final String stringRepresentation) {
        // TODO check if stringRepresentation contains menulinks
        return stringRepresentation;
    }

    /**
     * The argument must be an ImmutableList or the cast throws ClassCastException. The call then
     * resolves to the static Collection overload, because that overload is more specific than this
     * Object one.
     */
    @Override
    public String convertFromObject(final Object obj) {
        @SuppressWarnings("unchecked")
        final ImmutableList<MenuLinkDefinition> list = (ImmutableList<MenuLinkDefinition>) obj;
        return convertFromObject(list);
    }

    /**
     * Instance entry point for callers holding any collection of definitions; it delegates to the
     * static overload.
     */
    @Nonnull
    public String convertFromObjects(@Nonnull final Collection<? extends MenuLinkDefinition> list) {
        return convertFromObject(list);
    }

    /**
     * Each definition goes through the visitor. Nulls, whether from null elements or from helpers
     * that failed, are removed, so an empty or fully failing list gives "[]".
     */
    @Nonnull
    public static String convertFromObject(@Nonnull final Collection<? extends MenuLinkDefinition> list) {
        final Collection<JSONObject> jsonObjects = list
                .stream()
                .map(MenuLinkToJson.INSTANCE)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        final JSONArray result = new JSONArray(jsonObjects);
        return result.toString();
    }

    /**
     * A leading "[" selects the JSON format and anything else selects the old comma format, so
     * both stored forms read into the same list type.
     */
    @Override
    public ImmutableList<MenuLinkDefinition> convertToObject(final String s) {
        if (s.startsWith("[")) {
            try {
                // If the whole text is not a valid JSON array, the error is logged and an empty
                // list is returned.
                final JSONArray jsonResult = new JSONArray(s);
                final ImmutableList.Builder<MenuLinkDefinition> result = ImmutableList.builder();
                for (int i = 0; i < jsonResult.length(); i++) {
                    // Declared outside the try so that the log message below can show the object
                    // that failed.
                    JSONObject j = null;
                    try {
                        j = jsonResult.getJSONObject(i);
                        // The level is built only when "level" is present, and a missing expand
                        // status falls back to DEFAULT in extractExpandStatus.
                        final MenuLinkLevel linkLevel = j.has(LEVEL)
                                ? new MenuLinkLevel(j.getInt(LEVEL), extractExpandStatus(j))
                                : null;
                        // Types are compared case-insensitively. A type matching no branch adds
                        // nothing and logs nothing.
                        final String type = j.getString(TYPE);
                        if (type.equalsIgnoreCase(CUSTOM)) {
                            result.add(new CustomMenuLinkDefinition(
                                    linkLevel,
                                    extractRoles(j),
                                    IconType.valueOf(j.getString(ICON)),
                                    j.getString(URL),
                                    extractTranslations(j.getJSONObject(TRANSLATION))));
                        } else if (type.equalsIgnoreCase(MY_CONTENTS)) {
                            result.add(new MyContentsMenuLinkDefinition(
                                    linkLevel,
                                    extractRoles(j),
                                    EntityType.valueOf(j.getString(ENTITY_TYPE))));
                        } else if (type.equalsIgnoreCase(ALL_ENTITIES)) {
                            result.add(new AllEntitiesMenuLinkDefinition(
                                    linkLevel,
                                    extractRoles(j),
                                    EntityType.valueOf(j.getString(ENTITY_TYPE))));
                        } else if (type.equalsIgnoreCase(MY_SUBSCRIBED_PAGES)) {
                            result.add(new MySubscribedPagesMenuLinkDefinition(
                                    linkLevel,
                                    extractRoles(j),
                                    IconType.valueOf(j.getString(ICON)),
                                    EntityType.valueOf(j.getString(ENTITY_TYPE))));
                        } else if (type.equalsIgnoreCase(STATIC)) {
                            result.add(new StaticMenuLinkDefinition(
                                    linkLevel,
                                    extractRoles(j),
                                    StaticMenuLink.valueOf(j.getString(VALUE))));
                        }
                    } catch (final RuntimeException e) {
                        LOG.error("invalid format skipping " + j, e);
                    }
                }
                return result.build();
            } catch (final JSONException e) {
                LOG.error("invalid format, returning empty " + s, e);
                return ImmutableList.of();
            }
        } else {
            // old format:
            return Stream.of(s.split(",")).map(OLD_FORMAT_PARSE)
                    .filter(Objects::nonNull)
                    .collect(ImmutableList.toImmutableList());
        }
    }

    /**
     * A missing key gives DEFAULT; a present but unknown name makes valueOf throw, which the
     * per-entry catch in convertToObject handles.
     */
    private ExpandStatus extractExpandStatus(final JSONObject j) throws JSONException {
        if (!j.has(EXPAND_STATUS)) {
            return ExpandStatus.DEFAULT;
        }
        return ExpandStatus.valueOf(j.getString(EXPAND_STATUS));
    }

    /**
     * A missing key gives an empty set. Because the result is a set, duplicate role names in the
     * array collapse into one.
     */
    private ImmutableSet<String> extractRoles(final JSONObject j) throws JSONException {
        if (!j.has(ROLES)) {
            return ImmutableSet.<String>of();
        }
        final JSONArray jsonArray = j.getJSONArray(ROLES);
        if (jsonArray == null) {
            return ImmutableSet.<String>of();
        }
        final ImmutableSet.Builder<String> result = ImmutableSet.<String>builder();
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(jsonArray.getString(i));
        }
        return result.build();
    }

    /**
     * JSONObject.getNames returns null for an object without keys, which is mapped to an empty map
     * here. Otherwise each value is read through a Guava map view; a value that getString cannot
     * read becomes null, and ImmutableMap.copyOf then throws, so convertToObject skips that link.
     */
    private static ImmutableMap<String, String> extractTranslations(final JSONObject json) {
        final String[] names = JSONObject.getNames(json);
        if (names == null) {
            return ImmutableMap.of();
        }
        final Map<String, String> result = Maps.asMap(
                ImmutableSet.copyOf(names),
                key -> {
                    try {
                        return json.getString(key);
                    } catch (final JSONException e) {
                        return null;
                    }
                });
        return ImmutableMap.copyOf(result);
    }

    @Override
    public UIEditorFactory getEditorFactory() {
        // The editor factory receives this converter, so the editor can use its conversions.
        return new MenuLinksUIEditorFactory(this, true);
    }

    /**
     * Takes no configuration; any value passed is ignored.
     */
    @Override
    public void setConfiguration(final String configuration) {
        // not implemented
    }

    /**
     * Visitor that maps each definition subtype to its JSON helper, and also serves as a Function
     * for stream mapping through the shared INSTANCE. A helper's empty Optional becomes null here.
     */
    static class MenuLinkToJson extends MenuLinkDefinition.StaticDefaultVisitor<Optional<JSONObject>>
            implements Function<MenuLinkDefinition, JSONObject> {

        public static final MenuLinkToJson INSTANCE = new MenuLinkToJson();
        @Override
        public JSONObject apply(final MenuLinkDefinition input) {
            // A null element maps to null without being visited.
            return input != null ? input.accept(this).orElse(null) : null;
        }

        @Override
        public Optional<JSONObject> visitCustomLink(
                final CustomMenuLinkDefinition customMenuLinkDefinition) {
            return customLinkDefinitionToJSON(customMenuLinkDefinition);
        }

        @Override
        public Optional<JSONObject> visitMyContentsLink(
                final MyContentsMenuLinkDefinition myContentsLinkDefinition) {
            return myContentLinkDefinitionToJSON(myContentsLinkDefinition);
        }

        @Override
        public Optional<JSONObject> visitAllEntitiesLink(
                final AllEntitiesMenuLinkDefinition allEntitiesLink) {
            return allEntitiesMenuLinkDefinitionToJSON(allEntitiesLink);
        }

        @Override
        public Optional<JSONObject> visitMySubscribedPagesLink(final MySubscribedPagesMenuLinkDefinition link) {
            return mySubscribedPagesLinkDefinitionToJSON(link);
        }

        @Override
        protected Optional<JSONObject> visitStatic(final StaticMenuLinkDefinition s) {
            return staticMenuLinkDefinitionToJSON(s);
        }

    }

}
