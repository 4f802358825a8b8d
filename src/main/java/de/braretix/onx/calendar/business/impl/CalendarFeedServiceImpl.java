/*
 * Serves a personal calendar feed in iCalendar format, reached by a per-person token.
 * getICalAccessToken returns the person's stored token with its feed URL or creates a new one,
 * while updateTokenStatus and invalidateICalTokenForUser pass changes to that stored state to the
 * write data service. getICS resolves a token back to a person and refuses it unless the feature
 * is enabled and the token is active. It then searches that person's own content of the configured
 * entity type from a cutoff date, turns the hits into entity details and hands them to createICS.
 * createICS renders each entity as an event with a link, admin names, dates and a transparency
 * flag taken from the person's membership roles.
 */
package de.braretix.onx.calendar.business.impl;

import biweekly.Biweekly;
import biweekly.ICalVersion;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.CalendarScale;
import biweekly.property.Status;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.calendar.business.CalendarFeedReadDataService;
import de.braretix.onx.calendar.business.CalendarFeedService;
import de.braretix.onx.calendar.business.CalendarFeedWriteDataService;
import de.braretix.onx.calendar.server.model.DBICalAccessToken;
import de.braretix.onx.calendar.shared.model.ICalAccessToken;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ConversationSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.JucoOnlySearchResultVisitor;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeVisitor;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StartDateSubFilter;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.toolbox.clock.Clock;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A Spring service whose collaborators are all field-injected; it keeps no state of its own
 * besides them, so its public methods need no particular call order.
 */
@Service
@ParametersAreNonnullByDefault
public class CalendarFeedServiceImpl implements CalendarFeedService {
  @Autowired
  private SearchService _searchService;
  @Autowired
  private AuthorizationContextProvider _authContextProvider;
  @Autowired
  private ConfigService _configService;
  @Autowired
  private CalendarFeedReadDataService _calendarReadDataService;
  @Autowired
  private CalendarFeedWriteDataService _calendarWriteDataService;
  @Autowired
  private EntityMemberService _entityMemberService;
  @Autowired
  private EntityDetailsService _entityDetailsService;
  @Autowired
  private PersonService _personService;
  @Autowired
  private ProfileTeaserService _profileTeaserService;
  /**
   * The event age cutoff in getEventsForUser is computed from this clock rather than directly from
   * the system time.
   */
  @Autowired
  private Clock _clock;
  /**
   * Supplies the system domain, used both in feed URLs and as the suffix of every event UID.
   */
  @Autowired
  private ServerUrlUtil _serverUrlUtil;
  @Autowired
  private InternalLinkService _internalLinkService;

  /**
   * A stored record is reused only if its token value is non-null; a record with a null token is
   * handled like no record, and a fresh token is created and stored. The object returned for a
   * fresh token always reports it as inactive.
   */
  @Override
  public ICalAccessToken getICalAccessToken(PersonId personId) {
    DBICalAccessToken accessToken = _calendarReadDataService
        .getTokenByPersonId(personId);
    if (accessToken != null) {
      String token = accessToken.getToken();
      if (token != null) {
        String url = _serverUrlUtil
            .getSystemDomainWithPath(UrlUtil.getICalUrl(token));
        return new ICalAccessToken(token, url, accessToken.isActive());
      }
    }
    String newToken = createNewToken();
    final int result = _calendarWriteDataService.createICalAccessToken(newToken,
        personId);
    // Only a result of exactly 1 counts as success; 0 or any other value raises ServiceException
    // instead of returning a token.
    if (result == 1) {
      final String url = _serverUrlUtil
          .getSystemDomainWithPath(UrlUtil.getICalUrl(newToken));
      return new ICalAccessToken(newToken, url, false);
    } else {
      throw new ServiceException(
          "Could not create ICal token for user with id " + personId);
    }
  }

  /**
   * A random version 4 UUID in its 36-character text form serves as the token, so its value does
   * not depend on the person id.
   */
  @Nonnull
  private String createNewToken() {
    return UUID.randomUUID().toString();
  }

  /**
   * Delegates entirely to the write data service; no token lookup or check happens here.
   */
  @Override
  public void invalidateICalTokenForUser(PersonId personId) {
    _calendarWriteDataService.invalidateICalAccessToken(personId);
  }

  /**
   * The checks run in a fixed order: the feature flag first, so a disabled feature rejects every
   * token without a lookup, then the token record, its person id and its active flag. Each failure
   * throws PermissionDeniedException, so no ICS text is produced for a rejected token.
   */
  @Override
  public String getICS(String token) {
    if (!_configService.isHeaderCalendarIconEnabled()) {
      throw new PermissionDeniedException();
    }
    DBICalAccessToken accessToken = _calendarReadDataService
        .getPersonIdByToken(token);
    if (accessToken == null) {
      throw new PermissionDeniedException("Invalid ical access token"
          + " - no corresponding access token");
    }
    PersonId personId = accessToken.getPersonId();
    if (personId == null) {
      throw new PermissionDeniedException("Invalid ical access token"
          + " - no corresponding personId");
    }
    if (!accessToken.isActive()) {
      throw new PermissionDeniedException("Invalid ical access token"
          + " - ical feed is deactivated");
    }
    List<EntityDetails> events = getEventsForUser(personId);
    return createICS(personId, events);
  }

  /**
   * Searches with the feed owner's authorization context, so results depend on that person's
   * rights and not on whoever requests the feed. Example: with a configured max age of 30 days and
   * now at noon on the 31st, the start-date filter receives noon on the 1st.
   */
  @Nonnull
  private List<EntityDetails> getEventsForUser(PersonId personId) {
    AuthorizationContext auth = _authContextProvider
        .getAuthorizationContextForUser(personId);
    EntityType entityType = _configService.getHeaderCalendarEntityType();
    DateTime findEntitiesSince = _clock.now()
        .minusDays(_configService.getCalendarFeedMaxEventAge());
    StartDateSubFilter startDateSubFilter = new StartDateSubFilter(
        findEntitiesSince.toDate());
    // Results come back oldest first, and createICS adds events in the order of the list it
    // receives.
    SearchParameters searchParameters = new SearchParameters(null,
        FilterTypes.getByEntityType(entityType), SearchContext.MY_CONTENT, null,
        null, SortType.TIME_ASCENDING, ImmutableSet.of(startDateSubFilter),
        SearchProviderId.JUCO_ID, StaticSearchFacetParameters.DEFAULT_FACETS);
    // The search starts at offset 0 with Integer.MAX_VALUE as the limit, so the whole result set
    // is requested in one call.
    SearchResult<FederatedSearchResultEntry> result = _searchService.search(
        searchParameters, 0, Integer.MAX_VALUE, null, auth);
    // Each hit is mapped through the visitor below, and the notNull filter afterwards removes
    // every null the mapping yields, including all non-entity hits.
    Function<FederatedSearchResultEntry, EntityDetails> searchResultToEntityInfoFunction = new NullPermeableFunction<FederatedSearchResultEntry, EntityDetails>() {
      @Override
      protected EntityDetails applySafe(FederatedSearchResultEntry input) {
        return input.invite(new EntityDetailsSearchResultVisitor(auth));
      }
    };
    return FluentIterable.from(result.getResults())
        .transform(searchResultToEntityInfoFunction)
        .filter(Predicates.notNull()).toList();
  }

  /**
   * Memberships are loaded in one batch for all event ids before the loop. The person's status is
   * checked before any rendering: a deleted or deactivated profile throws
   * PermissionDeniedException, and the message says deleted when both apply. An empty events list
   * still yields a calendar with its header properties and no events.
   */
  @Override
  public String createICS(PersonId personId, List<EntityDetails> events) {
    Map<EntityId, EntityMemberWithEntityType> memberships = _entityMemberService
        .getMemberByPersonIdAndEntityIds(personId,
            Identifiables.toIdSet(events));

    DBPerson person = _personService.getPersonByIdNotNull(personId);

    if (!person.isActive() || person.isDeleted()) {
      throw new PermissionDeniedException(
          "The user's profile is "
              + (person.isDeleted() ? "deleted" : "deactivated"));
    }

    ICalendar ical = new ICalendar();
    ical.setCalendarScale(CalendarScale.gregorian());
    ical.setMethod("PUBLISH");

    ical.setVersion(ICalVersion.V2_0);
    for (EntityDetails entity : events) {
      // The same link serves twice, as the first part of the description and as the event URL
      // property.
      String eventUrl = _internalLinkService.getEntityUrl(entity.getId(),
          InternalLinkService.LinkType.URL);
      VEvent event = new VEvent();
      // The UID is the entity id, '@' and the system domain; for entity id 42 it is 42@ followed
      // by the domain. It stays the same on every feed refresh, so a client can match the event
      // again.
      StringBuilder uid = new StringBuilder();
      uid.append(entity.getId().getId());
      uid.append('@');
      uid.append(_serverUrlUtil.getSystemDomain());
      event.setUid(uid.toString());
      // Every event is marked CONFIRMED; no other status is derived from the entity.
      event.setStatus(Status.confirmed());
      event.setSummary(entity.getName());
      event.setLocation(entity.getLocation());

      // The description is the link, the admin names, the HTML-stripped description and the
      // location, separated by blank lines. The writer escapes the text, so nothing is escaped here.
      String sb = eventUrl + "\n\n" + "Admins: "
          + adminList(entity,
              _authContextProvider.getAuthorizationContextForUser(personId))
          + "\n\n" + StringUtil.stripHTML(entity.getDescription()) + "\n\n"
          + (entity.getLocation() != null ? entity.getLocation() : "");
      event.setDescription(sb);

      event.setUrl(eventUrl);

      // If it is a whole day event, set date only:
      if (Dates.isWholeDay(entity.getStartAt(), entity.getEndAt())) {
        // The false flag writes a date value without a time part.
        event.setDateStart(entity.getStartAt(), false);

        // Set end date, if there is one. JuCo dates are again inclusive, but
        // ICS event end is exclusive ("DTEND specifies the non-inclusive end"),
        // so we need to add one day to that:
        final DateWithoutTimezone endDate = entity.getEndAt();
        if (endDate != null) {
          // Example: a whole-day event from the 3rd to the 5th is written with a start on the 3rd
          // and an end on the 6th.
          event.setDateEnd(
              new DateTime(endDate.getTime()).plusDays(1).toDate(), false);
        } else {
          // Without an end date the event is given no end value, so only the start date describes
          // it.
          event.setDateEnd(null, false);
        }
      } else {
        // Timed events keep their times, and a null end is passed on unchanged.
        event.setDateStart(entity.getStartAt(), true);
        event.setDateEnd(entity.getEndAt(), true);
      }

      // A person without a membership record for this entity gets an empty role set.
      EntityMemberWithEntityType membership = memberships.get(entity.getId());
      ImmutableSet<EntityMemberRole> roles = membership != null
          ? membership.getRoles()
          : ImmutableSet.<EntityMemberRole> of();
      // Transparent means the event does not block time: events the person does not attend show as
      // free, and attended ones show as busy.
      event.setTransparency(!EntityMemberRoles.isAttendingEvent(roles));
      ical.addEvent(event);
    }

    // Biweekly.write(...).go() serializes the whole calendar to text, escaping and folding
    // property values itself.
    return Biweekly.write(ical).go();
  }

  /**
   * Builds a comma-separated list of the full names of the entity's admins and co-admins, ordered
   * by the ADMINS_FIRST comparator on their roles. The id set drives the name order, because names
   * are read back by iterating personIds rather than the map. Teasers are fetched in one batch
   * with the feed owner's context, and with no admins the result is the empty string, which leaves
   * "Admins: " with nothing after it.
   */
  @Nonnull
  private String adminList(EntityDetails entity,
      AuthorizationCheckContextWithLocale authCtx) {
    // Get all members
    List<EntityMemberWithPerson> members = _entityMemberService
        .getEntityMembersByEntityId(entity.getId());

    // Filter them
    Iterable<EntityMemberWithPerson> filtered = EntityMemberUtil
        .filterByRoles(members, EntityMemberRoles.ADMIN_OR_COADMIN);

    // Sort them
    ImmutableList<EntityMemberWithPerson> sorted = Ordering
        .from(EntityMemberRoles.Comperators.ADMINS_FIRST)
        .onResultOf(EntityMember.GET_ROLES).immutableSortedCopy(filtered);

    // Get the full names
    ImmutableSet<PersonId> personIds = EntityMemberUtil
        .transformToPersonIdSet(sorted);

    // The teaser map is keyed by person id; an id with no entry maps to null through the default
    // given to Functions.forMap below.
    Map<PersonId, PersonTeaserModel> simplePersonsMapByIds = _profileTeaserService
        .getPersonTeasersByIds(personIds, authCtx);
    Iterable<PersonTeaserModel> sortedTeasers = Iterables.transform(personIds,
        Functions.forMap(simplePersonsMapByIds, null));

    Iterable<String> fullNames = Iterables.transform(sortedTeasers,
        PersonTeaserModel.TO_FULL_NAME);
    return Joiner.on(", ").join(fullNames);
  }

  @Nonnull
  private String escapeText(String s) {
    if (s == null)
      return "";

    StringBuffer res = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '\\':
        res.append("\\\\");
        break;
      case ',':
        res.append("\\,");
        break;
      case ';':
        res.append("\\;");
        break;
      case '\n':
        res.append("\\n");
        break;
      default:
        res.append(c);
      }
    }
    return res.toString();
  }

  /**
   * Turns a search hit into full entity details, loaded with the feed owner's context. Only entity
   * badges produce a value; every other badge kind returns null, and getEventsForUser drops those
   * results.
   */
  private final class EntityDetailsSearchResultVisitor extends
      JucoOnlySearchResultVisitor<EntityDetails> {
    private final AuthorizationContext _authCtx;

    public EntityDetailsSearchResultVisitor(AuthorizationContext authCtx) {
      _authCtx = authCtx;
    }

    @Override
    public EntityDetails visitSearchResultBadgeModel(
        SearchResultBadgeModel<?, ?> badge) {
      return badge.visit(new SearchResultBadgeVisitor<EntityDetails>() {
        @Override
        public EntityDetails visitPerson(PersonSearchResultBadgeModel person) {
          return null;
        }

        @Override
        public EntityDetails visitEntity(EntitySearchResultBadgeModel entity) {
          // Each entity hit costs one more lookup, because the full details, such as dates,
          // location and description, are loaded separately from the badge.
          return _entityDetailsService.getDetailsById(entity.getId(), _authCtx);
        }

        @Override
        public EntityDetails visitWorkstream(
            WorkstreamSearchResultBadgeModel workstream) {
          return null;
        }

        @Override
        public EntityDetails visitNewsPost(NewsPostSearchResultBadgeModel model) {
          return null;
        }

        @Override
        public EntityDetails visitChat(ChatSearchResultBadgeModel chat) {
          return null;
        }

        @Override
        public EntityDetails visitConversation(ConversationSearchResultBadgeModel conversation) {
          return null;
        }

        @Override
        public EntityDetails visitDriveDocument(
            DriveDocumentSearchResultBadgeModel driveDocument) {
          return null;
        }

        @Override
        public EntityDetails visitWiki(WikiSearchResultBadgeModel wiki) {
          return null;
        }

        @Override
        public EntityDetails visitChapter(ChapterSearchResultBadgeModel chapter) {
          return null;
        }

        @Override
        public EntityDetails visitArticle(ArticleSearchResultBadgeModel article) {
          return null;
        }

        @Override
        public EntityDetails visitNewsChannel(NewsChannelSearchResultBadgeModel model) {
          return null;
        }
      });
    }
  }

  /**
   * Sets the active flag that getICS requires before it serves a feed; this method does no lookup
   * or check of its own.
   */
  @Override
  public void updateTokenStatus(PersonId personId, boolean active) {
    _calendarWriteDataService.updateTokenStatus(personId, active);
  }
}
