/*
 * Sends one recommendation mail about an entity to each eligible receiver.
 * sendEntityRecommendationEmail narrows the requested receivers with
 * getEmailNotificationEnabledPersons and loads them in one lookup together with the recommender.
 * It then loads the entity and its selected content blocks once. For each remaining receiver it
 * builds a per-receiver mail model and hands it to MailService. The model is an inner class, so it
 * uses this service's settings, i18n and mail model services to build its receiver, subject,
 * header, footer and theme.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.mail.business.EntityRecommendationMailService;
import de.braretix.onx.mail.business.HtmlContentMailService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.ContentBlock;
import de.braretix.onx.mail.business.model.EntityMailModel;
import de.braretix.onx.mail.business.model.EntityMailModels;
import de.braretix.onx.mail.business.model.EntityRecommendationMailModel;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.mail.i18n.EntityMails;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Recommendation of entities via e-mail.
 */
@Service
public class EntityRecommendationMailServiceImpl implements EntityRecommendationMailService {

	private final PersonService _personService;
	private final MailService _mailService;
	private final Settings _settings;
	private final I18nService _i18nService;
	private final EntityService _entityService;
	private final HtmlContentMailService _htmlContentMailService;
	private final MailModelService _mailModelService;

	@Autowired
	@ParametersAreNonnullByDefault
	public EntityRecommendationMailServiceImpl(final PersonService personService, final MailService mailService,
											   final Settings settings, final I18nService i18nService, final EntityService entityService,
											   final HtmlContentMailService htmlContentMailService, final MailModelService mailModelService) {
		_personService = personService;
		_mailService = mailService;
		_settings = settings;
		_i18nService = i18nService;
		_entityService = entityService;
		_htmlContentMailService = htmlContentMailService;
		_mailModelService = mailModelService;
	}

	/**
	 * Fixed data for one mail to one receiver. As a non-static inner class it reads _settings,
	 * _i18nService and _mailModelService of the enclosing service, so it can only be created
	 * through a service instance.
	 */
	@ParametersAreNonnullByDefault
	private final class EntityRecommendationMailModelImplementation implements EntityRecommendationMailModel {
		private final String _subject;
		private final DBPerson _recommender;
		private final MailReceiver _mailReceiver;
		private final String _recommendationMessage;
		private final ImmutableList<ContentBlock> _contents;
		private final EntityMailModel _entity;
		/**
		 * These initializers run before the constructor body, so each model instance fetches its
		 * own header, footer and theme from the mail model service.
		 */
		private final HeaderMailModel _header = _mailModelService.getHeaderMailModel();
		private final FooterMailModel _footer = _mailModelService.getFooterMailModel();
		private final ThemeMailModel _theme = _mailModelService.getThemeMailModel();

		private EntityRecommendationMailModelImplementation(final DBPerson recommender, final DBPerson receiver, final DBEntity entity, final String recommendationMessage, final ImmutableList<ContentBlock> contents) {
			// The receiver must be built before the subject, because the subject is localized in
			// the receiver's language.
			_mailReceiver = MailReceivers.forPerson(receiver, _settings);
			final EntityType entityType = entity.getType();
			// The subject comes from the EntityMails proxy for this entity type in the receiver's
			// language, filled with the recommender's full name, the entity type and the entity
			// name.
			_subject = _i18nService.createProxy(EntityMails.class, entityType, _mailReceiver.getLocale().getLanguage()).entityRecomendationSubject(recommender.getFullName(), entityType, entity.getName());
			_recommender = recommender;
			_recommendationMessage = recommendationMessage;
			_contents = contents;
			_entity = EntityMailModels.createForDBEntity(entity);
		}

		@Override
		public String getSubject() {
			return _subject;
		}

		@Override
		public MailReceiver getReceiver() {
			return _mailReceiver;
		}

		@Override
		public List<ContentBlock> getContents() {
			// Returns the list the caller passed in; sendEntityRecommendationEmail passes the same
			// list to every receiver's model.
			return _contents;
		}

		@Override
		public EntityMailModel getEntity() {
			return _entity;
		}

		@Override
		public String getRecommendationMessage() {
			return _recommendationMessage;
		}

		@Override
		public String getRecommender() {
			// Read from the person on each call rather than stored as a string.
			return _recommender.getFullName();
		}

		@Override
		public HeaderMailModel getHeader() {
			return _header;
		}

		@Override
		public FooterMailModel getFooter() {
			return _footer;
		}

		@Override
		public ThemeMailModel getTheme() {
			return _theme;
		}

		@Override
		public PersonId getRecommenderId(){
			return _recommender.getId();
		}
	}

	@Override
	public void sendEntityRecommendationEmail(final EntityId entityId, final Set<PersonId> receiverIds, final AuthorizationCheckContextWithUserId recommenderAuthCtx, final String recommendationMessage, final Set<ComponentType> selectedComponentTypes) {
		final PersonId recommenderId = recommenderAuthCtx.getUserId();

		// get from db all e-mail enabled persons, except the person that initiates the sending (for loop skips the initiator)
		final Set<PersonId> filteredReceivers = _personService.getEmailNotificationEnabledPersons(receiverIds);
		// The recommender is added so that one lookup loads both the receivers and the
		// recommender; the set holds the recommender only once, even if it is also among the
		// filtered receivers.
		final ImmutableSet<PersonId> personIds = ImmutableSet.<PersonId>builder().addAll(filteredReceivers).add(recommenderId).build();
		final Map<PersonId, DBPerson> persons = _personService.getPersonsByIds(personIds);
		
		// The map yields null when no person exists for the recommender id. That value goes
		// through InvalidIdServiceException.check before any content is loaded or any mail is
		// sent.
		final DBPerson recommender = InvalidIdServiceException.check(persons.get(recommenderId));
		
		final DBEntity entity = _entityService.getByIdNotNull(entityId);
		// Content is loaded once, with the recommender's authorization context. Every receiver
		// therefore gets the blocks visible to the recommender.
		final ImmutableList<ContentBlock> contents = _htmlContentMailService.loadContents(recommenderAuthCtx, entity, selectedComponentTypes);

		// The loop covers every loaded person, including the recommender, who is skipped by id.
		// Requested ids that were filtered out or not found never reach it. For example, with
		// receivers {A, B, R}, recommender R and only B returned by the filter, personIds is {B,
		// R}, and a mail goes only to B, provided B can log in.
		for (final DBPerson receiver: persons.values()) {
			if(!recommenderId.equals(receiver.getId()) && receiver.canLogin()) {
				_mailService.sendEmail(new EntityRecommendationMailModelImplementation(recommender, receiver, entity, recommendationMessage, contents));
			}
		}
	}
}
