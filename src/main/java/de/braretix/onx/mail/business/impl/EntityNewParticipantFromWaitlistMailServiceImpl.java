/*
 * Sends the mail telling a person they moved from an entity's waiting list to its participants.
 * sendNewParticipantFromWaitlistMail drops participants who cannot log in or have email
 * notifications disabled, then passes a new inner model to MailService.sendEmail. The model is a
 * non-static inner class that reads the outer service's MailModelService, Settings and I18nService
 * while it is being constructed. It can therefore only be created through a fully built service.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.mail.business.EntityNewParticipantFromWaitlistMailService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.EntityMailModel;
import de.braretix.onx.mail.business.model.EntityMailModels;
import de.braretix.onx.mail.business.model.EntityNewParticipantFromWaitlistMailModel;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.mail.i18n.EntityMails;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityNewParticipantFromWaitlistMailServiceImpl implements
        EntityNewParticipantFromWaitlistMailService {

    private final PersonService _personService;

    private final Settings _settings;

    private final I18nService _i18nService;

    private final MailService _mailService;

    private final MailModelService _mailModelService;

    /**
     * Header, footer and theme are fetched in field initializers, which run before the constructor
     * body, so they rely on _mailModelService already being set on the outer instance.
     */
    private final class EntityNewParticipantFromWaitlistMailModelImplementation implements
            EntityNewParticipantFromWaitlistMailModel {

        private final MailReceiver _receiver;

        private final EntityMailModel _entity;

        private final String _subject;

        private final HeaderMailModel _header = _mailModelService.getHeaderMailModel();

        private final FooterMailModel _footer = _mailModelService.getFooterMailModel();

        private final ThemeMailModel _theme = _mailModelService.getThemeMailModel();

        @ParametersAreNonnullByDefault
        private EntityNewParticipantFromWaitlistMailModelImplementation(final DBEntity entity,
                final DBPerson participant) {
            // The receiver must be assigned before the subject, because the subject's language
            // comes from the receiver's locale.
            _receiver = MailReceivers.forPerson(participant, _settings);
            _entity = EntityMailModels.createForDBEntity(entity);
            // Localized for both the entity type and the receiver's language; the subject names
            // the entity.
            _subject =
                    _i18nService
                            .createProxy(EntityMails.class, entity.getType(),
                                    _receiver.getLocale().getLanguage())
                            .entityNewParticipantFromWaitlistSubject(entity.getName());
        }

        @Override
        public String getSubject() {
            return _subject;
        }

        @Override
        public MailReceiver getReceiver() {
            return _receiver;
        }

        @Override
        public EntityMailModel getEntity() {
            return _entity;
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

    }

    @Autowired
    @ParametersAreNonnullByDefault
    public EntityNewParticipantFromWaitlistMailServiceImpl(final PersonService personService,
            final Settings settings, final I18nService i18nService, final MailService mailService,
            final MailModelService mailModelService) {
        super();
        _personService = personService;
        _settings = settings;
        _i18nService = i18nService;
        _mailService = mailService;
        _mailModelService = mailModelService;
    }

    @Override
    public void sendNewParticipantFromWaitlistMail(final DBEntity entity,
            final DBPerson participant) {
        // Both conditions must hold: a person who cannot log in gets no mail even with
        // notifications on, and the method returns without any signal.
        if (!participant.canLogin()
                || !_personService.isEmailNotificationEnabled(participant.getId())) {
            return;
        }

        _mailService.sendEmail(new EntityNewParticipantFromWaitlistMailModelImplementation(entity,
                participant));
    }

}
