/*
 * Sets up Jackson's JSON mapper: Spring Boot calls customize on this bean to adjust its mapper
 * builder, and getJucoJsonMapper runs the same customize on a fresh builder for a standalone
 * mapper. customize adds the Guava and Joda modules, a naming strategy that drops a leading
 * underscore, one custom module of id and key (de)serializers, and lenient deserialization
 * settings. ItemId types are written through asString and read back through ItemId.parse.
 * NotificationId and PersonId are written as a type-name prefix plus number and read back through
 * GlobalId.parseId.
 */
package de.braretix.onx.common.rest;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import org.springframework.boot.jackson.autoconfigure.JsonMapperBuilderCustomizer;
import org.springframework.stereotype.Service;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonGenerator;
import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.KeyDeserializer;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.cfg.EnumFeature;
import tools.jackson.databind.deser.std.StdDeserializer;
import tools.jackson.databind.exc.InvalidFormatException;
import tools.jackson.databind.ser.std.StdSerializer;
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
     * SimpleModule looks deserializers up by exact class, so each ItemId subclass must be
     * registered on its own; the bound ties the deserializer's type to the class it is registered
     * for.
     */
    private <T extends ItemId> void addDeserializerForIdType(final SimpleModule module, final Class<T> type) {
        module.addDeserializer(type, ItemIdDeserializer.create(type));
    }

    @Override
    public void customize(final JsonMapper.Builder builder) {

        // GuavaModule and JodaModule let the mapper read and write Guava collection types and Joda
        // date and time types.
        builder.addModules(new GuavaModule(), new JodaModule());

        // The strategy is applied to every property name the mapper derives, so a field such as
        // _type appears in JSON as type.
        builder.propertyNamingStrategy(new UnderscorePrefixNamingStrategy());

        final SimpleModule customModule = new SimpleModule();

        // Unlike deserializers, a SimpleModule serializer also matches subclasses of its handled
        // type, so this one registration covers every ItemId subtype listed below.
        customModule.addSerializer(new ItemIdSerializer());
        customModule.addSerializer(new StringLiteralSerializer());

        addDeserializerForIdType(customModule, GlobalId.class);
        addDeserializerForIdType(customModule, ItemId.class);
        addDeserializerForIdType(customModule, ProfileId.class);
        addDeserializerForIdType(customModule, TenantId.class);
        addDeserializerForIdType(customModule, EntityId.class);
        addDeserializerForIdType(customModule, DocumentId.class);
        addDeserializerForIdType(customModule, CommentId.class);
        addDeserializerForIdType(customModule, WorkstreamMessageId.class);
        addDeserializerForIdType(customModule, AlbumImageId.class);
        addDeserializerForIdType(customModule, LinkId.class);
        addDeserializerForIdType(customModule, VideolinkId.class);
        addDeserializerForIdType(customModule, ConversationId.class);

        // These long ids get their own serializers, each bound to the IdType whose name and
        // delimiter prefix the written text.
        customModule.addSerializer(new LongIdSerializer<>(NotificationId.class, IdType.NOTIFICATION_ID));
        customModule.addDeserializer(NotificationId.class, new NotificationIdDeserializer());

        customModule.addSerializer(new LongIdSerializer<>(PersonId.class, IdType.PERSON_ID));
        customModule.addDeserializer(PersonId.class, new PersonIdDeserializer());

        customModule.addSerializer(new LongIdSerializer<>(ThemeId.class, IdType.THEME_ID));

        customModule.addSerializer(new AppIdSerializer());
        customModule.addDeserializer(AppId.class, new AppIdDeserializer());

        // The two registrations form a pair: map keys are written through getName and read through
        // ProfileRole.parse, so maps keyed by ProfileRole round-trip only while those two agree.
        customModule.addKeyDeserializer(ProfileRole.class, new ProfileRoleKeyDeserializer());
        customModule.addKeySerializer(ProfileRole.class, new ProfileRoleSerializer());

        // Nothing added to customModule after this call is guaranteed to take effect, so every
        // registration comes first.
        builder.addModule(customModule);

        // Ignore unknown properties instead of failing.
        builder.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // As in Jackson 2: a missing or null primitive takes its default (false, 0), and enums are
        // read and written by their names, not by toString.
        builder.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
        builder.configure(EnumFeature.READ_ENUMS_USING_TO_STRING, false);
        builder.configure(EnumFeature.WRITE_ENUMS_USING_TO_STRING, false);
    }

    private static final class UnderscorePrefixNamingStrategy extends PropertyNamingStrategies.NamingBase {
        private static final long serialVersionUID = 1L;

        @Override
        public String translate(final String propertyName) {
            // Only one leading underscore is removed: _name becomes name, __name becomes _name,
            // and name or an empty string is returned unchanged.
            return propertyName.startsWith("_") ? propertyName.substring(1) : propertyName;
        }
    }

    /*
     * Jackson 3 counterparts of the same-named Jackson 2 (de)serializers of this package, which
     * JucoObjectMapper still uses. As member classes they take precedence over those here.
     */

    /** Writes any ItemId as its string form, e.g. the GlobalId text. */
    private static final class ItemIdSerializer extends StdSerializer<ItemId> {
        ItemIdSerializer() {
            // Passing ItemId.class sets the handled type that SimpleModule.addSerializer uses to
            // pick which values this serializer covers.
            super(ItemId.class);
        }

        @Override
        public void serialize(final ItemId value, final JsonGenerator gen, final SerializationContext ctxt)
                throws JacksonException {
            // Jackson handles null values itself and does not pass them to serialize, so value is
            // non-null here.
            gen.writeString(value.asString());
        }
    }

    /** Reads an ItemId through ItemId.parse and casts it to the registered id class. */
    private static final class ItemIdDeserializer<T extends ItemId> extends StdDeserializer<T> {
        private ItemIdDeserializer(final Class<T> type) {
            // The concrete id class becomes the handled type, so error messages name the
            // property's declared id class.
            super(type);
        }

        static <U extends ItemId> ItemIdDeserializer<U> create(final Class<U> type) {
            // The factory infers U from the class argument, so addDeserializerForIdType receives
            // an ItemIdDeserializer<T> without an explicit type argument.
            return new ItemIdDeserializer<>(type);
        }

        @Override
        @SuppressWarnings("unchecked")
        public T deserialize(final JsonParser p, final DeserializationContext ctxt) throws JacksonException {
            // _parseString returns the text of a string token, or a scalar coerced to text
            // according to the context's coercion settings.
            final String value = _parseString(p, ctxt, this);
            // Because of erasure the cast is not checked here; the object keeps whatever ItemId
            // subclass ItemId.parse produced from the text.
            return (T) ItemId.parse(value);
        }
    }

    private static final class StringLiteralSerializer extends StdSerializer<StringLiteral> {
        StringLiteralSerializer() {
            super(StringLiteral.class);
        }

        @Override
        public void serialize(final StringLiteral value, final JsonGenerator gen, final SerializationContext ctxt)
                throws JacksonException {
            // A StringLiteral is written as its bare string value.
            gen.writeString(value.getValue());
        }
    }

    /** Writes a long id as type name, delimiter and number, e.g. NOTIFICATION,7. */
    private static final class LongIdSerializer<T extends LongId> extends StdSerializer<T> {
        /**
         * Every value this instance writes is prefixed with this type's name and delimiter.
         */
        private final IdType _type;

        LongIdSerializer(final Class<T> clazz, final IdType type) {
            super(clazz);
            _type = type;
        }

        @Override
        public void serialize(final T value, final JsonGenerator gen, final SerializationContext ctxt)
                throws JacksonException {
            // The text depends on LongId.toString giving the form that GlobalId.parseId reads back
            // in parseLongId.
            gen.writeString(_type.getName() + _type.getDelimiter() + value.toString());
        }
    }

    /** Reads the number of a prefixed long id text through GlobalId.parseId; fails if there is none. */
    private static long parseLongId(final JsonParser p, final String value, final Class<?> type) {
        final Long id = GlobalId.parseId(value);
        if (id == null) {
            // Turning a null parse result into InvalidFormatException reports the raw text and
            // target type as a Jackson format error, instead of a NullPointerException from
            // unboxing on the next line.
            throw InvalidFormatException.from(p, "Unexpected null for ID " + value, value, type);
        }
        return id.longValue();
    }

    private static final class NotificationIdDeserializer extends StdDeserializer<NotificationId> {
        NotificationIdDeserializer() {
            super(NotificationId.class);
        }

        @Override
        public NotificationId deserialize(final JsonParser p, final DeserializationContext ctxt)
                throws JacksonException {
            // Only the number from parseLongId is used to build the id; the NotificationId
            // constructor receives that long.
            return new NotificationId(parseLongId(p, _parseString(p, ctxt, this), NotificationId.class));
        }
    }

    private static final class PersonIdDeserializer extends StdDeserializer<PersonId> {
        PersonIdDeserializer() {
            super(PersonId.class);
        }

        @Override
        public PersonId deserialize(final JsonParser p, final DeserializationContext ctxt) throws JacksonException {
            // This follows the same path as NotificationIdDeserializer: read the text, pull out
            // the number, then wrap it in a PersonId.
            return new PersonId(parseLongId(p, _parseString(p, ctxt, this), PersonId.class));
        }
    }

    /** Writes the app id as a bare JSON string, the shape AppIdDeserializer reads back. */
    private static final class AppIdSerializer extends StdSerializer<AppId> {
        AppIdSerializer() {
            super(AppId.class);
        }

        @Override
        public void serialize(final AppId value, final JsonGenerator gen, final SerializationContext ctxt)
                throws JacksonException {
            // getId is written as the bare JSON string that AppIdDeserializer reads back.
            gen.writeString(value.getId());
        }
    }

    private static final class AppIdDeserializer extends StdDeserializer<AppId> {
        AppIdDeserializer() {
            super(AppId.class);
        }

        @Override
        public AppId deserialize(final JsonParser p, final DeserializationContext ctxt) throws JacksonException {
            final String value = _parseString(p, ctxt, this);
            // A null text yields a null AppId rather than an AppId that wraps null.
            return value == null ? null : new AppId(value);
        }
    }

    /** Reads a ProfileRole map key written by its name. */
    private static final class ProfileRoleKeyDeserializer extends KeyDeserializer {
        @Override
        public Object deserializeKey(final String key, final DeserializationContext ctxt) throws JacksonException {
            // Whatever ProfileRole.parse returns becomes the map key, including its handling of
            // names it does not know.
            return ProfileRole.parse(key);
        }
    }

    public static JsonMapper getJucoJsonMapper() {
        // This builder is separate from any Spring-managed one, so each call builds a new mapper
        // with these settings.
        final JsonMapper.Builder builder = JsonMapper.builder();
        new JustJsonMapperCustomizer().customize(builder);
        return builder.build();
    }
}
