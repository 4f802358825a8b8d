/*
 * Builds a Jackson ObjectMapper that each constructor configures the same way through init. The
 * setup adds Guava, Joda and java.time support, drops a leading underscore from property names,
 * and registers one module of custom serializers and deserializers for the platform's id types.
 * ItemId-based ids share one ItemIdSerializer and get per-class ItemIdDeserializer instances.
 * Long-based ids go out through LongIdSerializer as typed strings and come back through dedicated
 * deserializers. Unknown JSON properties are ignored when reading.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.push.shared.model.PushRegistrationId;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JucoObjectMapper extends ObjectMapper {

  private static final long serialVersionUID = -1561373094221549395L;

  /**
   * Every constructor ends with init, so the module and feature setup below is identical however
   * the mapper is built.
   */
  public JucoObjectMapper() {
    init();
  }

  public JucoObjectMapper(@Nullable JsonFactory jsonFactory) {
    super(jsonFactory);
    init();
  }

  /**
   * Copies the configuration of src first, then runs init, so the settings made here apply on top
   * of the copied ones.
   */
  protected JucoObjectMapper(ObjectMapper src) {
    super(src);
    init();
  }

  public JucoObjectMapper(@Nullable JsonFactory jsonFactory,
      @Nullable DefaultSerializerProvider serializerProvider,
      @Nullable DefaultDeserializationContext deserializationContext) {
    super(jsonFactory, serializerProvider, deserializationContext);
    init();
  }

  private void init() {
    registerModule(new GuavaModule());
    registerModule(new JodaModule());
    registerModule(new JavaTimeModule());

    // This applies to names taken from fields and accessors, so a field _title appears as title in
    // the JSON.
    setPropertyNamingStrategy(new UnderscorePrefixNamingStrategy());

    SimpleModule customModule = new SimpleModule();
    // One ItemIdSerializer handles all ItemId subtypes through superclass matching. Deserializers,
    // by contrast, are looked up by exact class, which is why each id class is listed below.
    customModule.addSerializer(new ItemIdSerializer());
    customModule.addSerializer(new StringLiteralSerializer());

    // Each call registers a deserializer for exactly that class. An ItemId subtype left off this
    // list is not read through ItemIdDeserializer.
    addDeserializerForIdType(customModule, GlobalId.class);
    addDeserializerForIdType(customModule, ItemId.class);
    addDeserializerForIdType(customModule, EntityId.class);
    addDeserializerForIdType(customModule, DocumentId.class);
    addDeserializerForIdType(customModule, CommentId.class);
    addDeserializerForIdType(customModule, ProfileId.class);
    addDeserializerForIdType(customModule, TenantId.class);
    addDeserializerForIdType(customModule, WorkstreamMessageId.class);
    addDeserializerForIdType(customModule, AlbumImageId.class);
    addDeserializerForIdType(customModule, LinkId.class);
    addDeserializerForIdType(customModule, VideolinkId.class);

    // Long ids are written by LongIdSerializer as type name, delimiter and number. The matching
    // deserializers recover the number with GlobalId.parseId.
    customModule.addSerializer(new LongIdSerializer<NotificationId>(NotificationId.class, IdType.NOTIFICATION_ID));
    customModule.addDeserializer(NotificationId.class, new NotificationIdDeserializer());

    customModule.addSerializer(new LongIdSerializer<PersonId>(PersonId.class, IdType.PERSON_ID));
    customModule.addDeserializer(PersonId.class, new PersonIdDeserializer());

    // ThemeId is registered for writing only; no deserializer for it is added here.
    customModule.addSerializer(new LongIdSerializer<ThemeId>(ThemeId.class, IdType.THEME_ID));

    customModule.addSerializer(new AppIdSerializer());
    customModule.addDeserializer(AppId.class, new AppIdDeserializer());

    customModule.addSerializer(PushRegistrationId.class, new PushNotificationDeviceRegistrationIdSerializer());
    customModule.addDeserializer(PushRegistrationId.class, new PushNotificationDeviceRegistrationIdDeserializer());

    // Support classes from auth module
    customModule.addKeyDeserializer(ProfileRole.class, new ProfileRoleKeyDeserializer());
    // ProfileRole map keys are written with getName and read back with ProfileRole.parse, so those
    // two must agree on the text.
    customModule.addKeySerializer(ProfileRole.class, new ProfileRoleKeySerializer());

    // Tasks module
    addDeserializerForIdType(customModule, TaskId.class);
    customModule.addSerializer(new TaskFilterIdSerializer());
    customModule.addDeserializer(TaskFilterId.class, new TaskFilterIdDeserializer());

    // NewsZoom module
    customModule.addSerializer(new SectionIdSerializer());

    registerModule(customModule);
    // Disabled so that JSON carrying fields the target class lacks still deserializes instead of
    // failing.
    configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * Binds the deserializer's type argument to the registered class, which addDeserializer checks
   * at compile time.
   */
  private <T extends ItemId> void addDeserializerForIdType(SimpleModule module, Class<T> type) {
    module.addDeserializer(type, ItemIdDeserializer.create(type));
  }

  /**
   * A naming strategy that drops an underscore prefix: "_name" => "name".
   */
  private static final class UnderscorePrefixNamingStrategy extends PropertyNamingStrategies.NamingBase {

    private static final long serialVersionUID = 1L;

    @Override
    public String translate(String propertyName) {
      // Example: _firstName becomes firstName. Only one leading underscore is removed, so __x
      // becomes _x, and names without one pass unchanged.
      return propertyName.startsWith("_") ? propertyName.substring(1) : propertyName;
    }
  }
}
