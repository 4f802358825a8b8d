/*
 * Supplies the localized message and constant bundles of one locale to server code. Plain bundles
 * come through getProxy from a map keyed by interface class, whose create step asks I18nService
 * for a proxy of that interface in the stored locale. Entity-specific bundles use maps keyed by an
 * optional entity type. Status and workstream-filter bundles use maps keyed by a string, each with
 * its own create step calling a different I18nService method. The locale string also builds a
 * collator for sorting.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.i18n.AlbumMessages;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.i18n.DateAndTimeConstants;
import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.ellebex.toro.common.shared.i18n.DocumentMessages;
import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.ellebex.toro.common.shared.i18n.VideolinkConstants;
import com.ellebex.toro.common.shared.i18n.VideolinkMessages;
import com.google.common.base.Optional;

import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.comments.shared.i18n.CommentConstants;
import de.braretix.onx.comments.shared.i18n.CommentMessages;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.i18n.CalendarConstants;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.server.i18n.EntityPrintPreviewMessages;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.i18n.EntityStatusMessages;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.i18n.NotificationCenterEntityMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.like.shared.i18n.LikeMessages;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.notificationpush.i18n.NotificationPushMessages;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.i18n.ProfileMessages;
import de.braretix.onx.raweditor.shared.i18n.RawEditorConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamConstants;
import de.braretix.onx.workstream.shared.i18n.WorkstreamFilterMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamMessages;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Final and package-private, so only code in this package can create it; apart from the maps, all
 * state is set once in the constructor.
 */
final class ServerLocalizedMessagesImpl implements ServerLocalizedMessages {

  /**
   * Map of general bundles keyed by interface class. create reads _i18nService and _locale when it
   * is called, not when the map is built, so their later declaration matters only if a value were
   * requested during construction.
   */
  private final ValueOfMap<Class<? extends DynamicProperty>, DynamicProperty>
      _cache =
      new ValueOfMap<Class<? extends DynamicProperty>,
          DynamicProperty>() {
        @Override
        protected DynamicProperty create(
            @Nonnull final
            Class<? extends DynamicProperty> key) {
          return _i18nService.createProxy(key, _locale);
        }
      };

  /**
   * Keys are wrapped in Optional so a null entity type becomes absent and still gets its own
   * entry; orNull turns it back into null for the I18nService lookup.
   */
  private final ValueOfMap<Optional<EntityType>, EntityConstants>
      _entityConstants = new ValueOfMap<Optional<EntityType>,
      EntityConstants>() {
    @Override
    protected EntityConstants create(
        @Nonnull final
        Optional<EntityType> key) {
        return _i18nService
          .getEntityConstantsByEntityType(key.orNull(), _locale);
    }
  };

  private final ValueOfMap<Optional<EntityType>, EntityMessages>
      _entityMessages = new ValueOfMap<Optional<EntityType>, EntityMessages>() {
    @Override
    protected EntityMessages create(
        @Nonnull final
        Optional<EntityType> key) {
        return _i18nService
          .getEntityMessagesByEntityType(key.orNull(), _locale);
    }
  };

  /**
   * Same Optional keying as the entity maps, but resolved through the notification-center lookup,
   * so its values are separate from _entityMessages for the same type.
   */
  private final ValueOfMap<Optional<EntityType>,
      NotificationCenterEntityMessages>
      _notificationCenterEntityMessages =
          new ValueOfMap<Optional<EntityType>,
              NotificationCenterEntityMessages>() {
    @Override
    protected NotificationCenterEntityMessages create(
        @Nonnull final
        Optional<EntityType> key) {
        return _i18nService
             .getNotificationCenterEntityMessagesByEntityType(
                 key.orNull(), _locale);
    }
  };

  /**
   * Keyed by an i18n key string that createProxy receives besides the interface, so each distinct
   * key yields its own EntityStatusMessages proxy.
   */
  private final ValueOfMap<String, EntityStatusMessages> _entityStatusMessages =
      new ValueOfMap<String, EntityStatusMessages>() {
        @Override
        protected EntityStatusMessages create(final String key) {
          return _i18nService
              .createProxy(EntityStatusMessages.class, key, _locale);
        }
      };

  /**
   * Keyed by the id string of a workstream filter, taken in workstreamFilterMessages.
   */
  private final ValueOfMap<String, WorkstreamFilterMessages>
      _workstreamFilterMessages =
          new ValueOfMap<String, WorkstreamFilterMessages>() {
    @Override
    protected WorkstreamFilterMessages create(final String key) {
      return _i18nService
               .createProxy(WorkstreamFilterMessages.class, key, _locale);
    }
  };


  private final I18nService _i18nService;
  /**
   * Locale as a plain string, passed unchanged to every I18nService call and parsed in this class
   * only by localizedComparator.
   */
  private final String _locale;


  ServerLocalizedMessagesImpl(@Nonnull final I18nService i18nService,
      @Nonnull final String locale) {
    _i18nService = i18nService;
    _locale = locale;
  }

  /**
   * The cast is unchecked and holds only if createProxy returns an instance of the requested
   * interface. Otherwise the ClassCastException surfaces in the caller that assigns the result.
   */
  @SuppressWarnings("unchecked")
  @Nonnull
  private <T extends DynamicProperty> T getProxy(
      @Nonnull final
      Class<T> interfaceType) {
    return (T) _cache.get(interfaceType);
  }

  /**
   * Each no-argument accessor from here on passes its own interface class to getProxy, so a new
   * bundle needs only one more method of this form.
   */
  @Override
  public WorkstreamMessages workstreamMessages() {
    return getProxy(WorkstreamMessages.class);
  }

  @Override
  public WorkstreamConstants workstreamConstants() {
    return getProxy(WorkstreamConstants.class);
  }

  @Override
  public VideolinkMessages videolinkMessages() {
    return getProxy(VideolinkMessages.class);
  }

  @Override
  public VideolinkConstants videolinkConstants() {
    return getProxy(VideolinkConstants.class);
  }

  @Override
  public ProfileMessages profileMessages() {
    return getProxy(ProfileMessages.class);
  }

  @Override
  public ProfileConstants profileConstants() {
    return getProxy(ProfileConstants.class);
  }

  @Override
  public DocumentMessages documentMessages() {
    return getProxy(DocumentMessages.class);
  }

  @Override
  public DocumentConstants documentConstants() {
    return getProxy(DocumentConstants.class);
  }

  @Override
  public CalendarConstants calendarConstants() {
    return getProxy(CalendarConstants.class);
  }

  @Override
  public BasicConstants basicConstants() {
    return getProxy(BasicConstants.class);
  }

  @Override
  public AlbumMessages albumMessages() {
    return getProxy(AlbumMessages.class);
  }

  @Override
  public AlbumConstants albumConstants() {
    return getProxy(AlbumConstants.class);
  }

  @Override
  public EntityVersionConstants entityVersionConstants() {
    return getProxy(EntityVersionConstants.class);
  }

  @Override
  public BasicMessages basicMessages() {
    return getProxy(BasicMessages.class);
  }

  /**
   * Null is allowed: Optional.fromNullable maps it to absent, which is a valid map key.
   */
  @Override
  public EntityConstants entityConstants(final EntityType entityType) {
    return _entityConstants.get(Optional.fromNullable(entityType));
  }

  @Override
  public EntityMessages entityMessages(final EntityType entityType) {
    return _entityMessages.get(Optional.fromNullable(entityType));
  }

  @Override
  @Nonnull
  public NotificationCenterMessages notificationCenterMessages() {
    return getProxy(NotificationCenterMessages.class);
  }

  @Override
  @Nonnull
  public NotificationPushMessages notificationPushMessages() {
    return getProxy(NotificationPushMessages.class);
  }

  @Override
  @Nonnull
  public NotificationCenterEntityMessages notificationCenterEntityMessages(
      @Nullable final EntityType entityType) {
    return _notificationCenterEntityMessages.get(Optional.fromNullable(entityType));
  }

  @Override
  public EntityPrintPreviewMessages entityPrintPreviewMessages() {
    return getProxy(EntityPrintPreviewMessages.class);
  }

  /**
   * This BasicConstants lives in a different package from the imported one, hence the full name;
   * being a different class, it has its own entry in _cache.
   */
  @Override
  public com.ellebex.toro.common.shared.i18n.BasicConstants
          basicConstantsOld() {
    return getProxy(
            com.ellebex.toro.common.shared.i18n.BasicConstants.class);
  }

  @Override
  public DateAndTimeConstants dateAndTimeConstants() {
    return getProxy(DateAndTimeConstants.class);
  }

  @Override
  public LikeMessages likeMessages() {
    return getProxy(LikeMessages.class);
  }

  @Override
  public SurveyMessages surveyMessages() {
    return getProxy(SurveyMessages.class);
  }

  @Override
  public CommentConstants commentConstants() {
    return getProxy(CommentConstants.class);
  }

  @Override
  public CommentMessages commentMessages() {
    return getProxy(CommentMessages.class);
  }

  @Override
  public WikiEditorConstants wikiEditorConstants() {
    return getProxy(WikiEditorConstants.class);
  }

  @Override
  public WikiEditorMessages wikiEditorMessages() {
    return getProxy(WikiEditorMessages.class);
  }

  @Override
  public MultiWikiMessages multiWikiMessages() {
    return getProxy(MultiWikiMessages.class);
  }

  @Override
  public RawEditorConstants rawEditorConstants() {
    return getProxy(RawEditorConstants.class);
  }

  @Override
  public EntityStatusMessages entityStatusMessages(final String i18nKey) {
    return _entityStatusMessages.get(i18nKey);
  }

  @Override
  public SearchConstants searchConstants() {
    return getProxy(SearchConstants.class);
  }

  @Override
  public AdministrationMessages administration() {
    return getProxy(AdministrationMessages.class);
  }

  @Override
  public CsvExportConstants csvExportConstants() {
    return getProxy(CsvExportConstants.class);
  }

  @Override
  public ThemeI18nMessages themeI18nMessages() {
    return getProxy(ThemeI18nMessages.class);
  }

  @Override
  public ImportMessages importMessages() {
    return getProxy(ImportMessages.class);
  }

  @Override
  public WorkstreamFilterMessages workstreamFilterMessages(
          final WorkstreamFilterId filterId) {
    // Only the filter's id string is used, so filters with equal ids share one message set; a null
    // filterId throws NullPointerException here.
    return _workstreamFilterMessages.get(filterId.getId());
  }

  @Override
  public String getLocale() {
    return _locale;
  }

  @Override
  public Comparator<? super String> localizedComparator() {
    // A new Collator is built on every call from the locale string read as a language tag such as
    // "de-DE". The comparator orders strings by that locale's collation rules, not by char codes.
    return Collator.getInstance(Locale.forLanguageTag(_locale));
  }

}
