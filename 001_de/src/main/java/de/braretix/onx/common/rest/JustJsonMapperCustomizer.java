package de.braretix.onx.common.rest;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.notifications.shared.model.NotificationId;

import org.springframework.boot.jackson.autoconfigure.JsonMapperBuilderCustomizer;
import org.springframework.stereotype.Service;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.PropertyNamingStrategies;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.datatype.guava.GuavaModule;
import tools.jackson.datatype.joda.JodaModule;

/**
 * Contains the configuration for Jackson as JSON mapper.
 */
@Service
public class JustJsonMapperCustomizer implements JsonMapperBuilderCustomizer {

    /**
     * Binds a deserializer to the exact id class, so each subtype is read through ItemId.parse and
     * cast to that class.
     */
    private <T extends ItemId> void addDeserializerForIdType(final SimpleModule module, final Class<T> type) {
        module.addDeserializer(type, ItemIdDeserializer.create(type));
    }

    @Override
    public void customize(final JsonMapper.Builder builder) {

        builder.addModules(new GuavaModule(), new JodaModule());

        // Drops one leading underscore from property names, so a field _name maps to the JSON key
        // name.
        builder.propertyNamingStrategy(new UnderscorePrefixNamingStrategy());

        final SimpleModule customModule = new SimpleModule();

        // This one serializer covers every ItemId subtype registered for reading below.
        customModule.addSerializer(new ItemIdSerializer());
        customModule.addSerializer(new StringLiteralSerializer());

        addDeserializerForIdType(customModule, GlobalId.class);
        addDeserializerForIdType(customModule, ItemId.class);
        addDeserializerForIdType(customModule, ProfileId.class);
        addDeserializerForIdType(customModule, TenantId.class);

        // Long ids are written as name, comma, number, e.g. NOTIFICATION,7. The deserializers read
        // them back through GlobalId.parseId.
        customModule.addSerializer(new LongIdSerializer<>(NotificationId.class, IdType.NOTIFICATION_ID));
        customModule.addDeserializer(NotificationId.class, new NotificationIdDeserializer());

        customModule.addSerializer(new LongIdSerializer<>(PersonId.class, IdType.PERSON_ID));
        customModule.addDeserializer(PersonId.class, new PersonIdDeserializer());

        // ThemeId is only given a serializer here. No matching deserializer is registered in this
        // module.
        customModule.addSerializer(new LongIdSerializer<>(ThemeId.class, IdType.THEME_ID));

        customModule.addSerializer(new AppIdSerializer());
        customModule.addDeserializer(AppId.class, new AppIdDeserializer());

        // ProfileRole as a map key is read with ProfileRole.parse and written by its name.
        customModule.addKeyDeserializer(ProfileRole.class, new ProfileRoleKeyDeserializer());
        customModule.addKeySerializer(ProfileRole.class, new ProfileRoleSerializer());

        builder.addModule(customModule);

        // Ignore unknown properties instead of failing.
        builder.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private static final class UnderscorePrefixNamingStrategy extends PropertyNamingStrategies.NamingBase {
        private static final long serialVersionUID = 1L;

        @Override
        public String translate(final String propertyName) {
            // Only one underscore is removed: _id becomes id, and __id becomes _id.
            return propertyName.startsWith("_") ? propertyName.substring(1) : propertyName;
        }
    }

    /**
     * Builds a standalone mapper with the same settings for use outside Spring. Each call creates
     * a new mapper.
     */
    public static JsonMapper getJucoJsonMapper() {
        final JsonMapper.Builder builder = JsonMapper.builder();
        new JustJsonMapperCustomizer().customize(builder);
        return builder.build();
    }
}
