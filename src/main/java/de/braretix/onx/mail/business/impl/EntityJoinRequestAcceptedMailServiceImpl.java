/*
 * Sends the mail telling a person that their request to join an entity was accepted.
 * sendJoinRequestAcceptedMail first asks PersonService whether the receiver has email
 * notifications enabled and stops if not. Otherwise it resolves the receiver and the localized
 * texts for the entity's type. It builds the subject from sender name, entity type and entity
 * name, and passes an EntityJoinRequestAcceptedMailModelImpl to MailService.sendEmail. The model
 * holds a snapshot of all values, header, footer and theme included.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.mail.business.EntityJoinRequestAcceptedMailService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.EntityJoinRequestAcceptedMailModel;
import de.braretix.onx.mail.business.model.EntityMailModel;
import de.braretix.onx.mail.business.model.EntityMailModels;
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
@ParametersAreNonnullByDefault
public class EntityJoinRequestAcceptedMailServiceImpl implements EntityJoinRequestAcceptedMailService {

    @ParametersAreNonnullByDefault
    public static class EntityJoinRequestAcceptedMailModelImpl implements
            EntityJoinRequestAcceptedMailModel {

        private final EntityMailModel _entity;

        private final String _subject;

        /**
         * Sender's full name at build time; the sender's id is kept alongside it.
         */
        private final String _senderName;

        private final PersonId _senderId;

        private final MailReceiver _receiver;

        private final HeaderMailModel _header;

        private final FooterMailModel _footer;

        private final ThemeMailModel _theme;

        public EntityJoinRequestAcceptedMailModelImpl(final EntityMailModel entity,
                final String subject,
                final String senderName, final PersonId senderId, final MailReceiver receiver,
                final HeaderMailModel header, final FooterMailModel footer,
                final ThemeMailModel theme) {
            super();

            _entity = entity;
            _subject = subject;
            _senderName = senderName;
            _senderId = senderId;
            _receiver = receiver;
            _header = header;
            _footer = footer;
            _theme = theme;
        }

        @Override
        public EntityMailModel getEntity() {
            return _entity;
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
        public String getSenderName() {
            return _senderName;
        }

        @Override
        public PersonId getSenderId() {
            return _senderId;
        }

    }

    private final MailService _mailService;

    private final MailModelService _mailModelService;

    private final I18nService _i18nService;

    private final PersonService _personService;

    private final Settings _settings;

    @Autowired
    public EntityJoinRequestAcceptedMailServiceImpl(final MailService mailService,
            final MailModelService mailModelService, final I18nService i18nService,
            final PersonService personService, final Settings settings) {
        super();

        _mailService = mailService;
        _mailModelService = mailModelService;
        _i18nService = i18nService;
        _personService = personService;
        _settings = settings;
    }

    @Override
    public void sendJoinRequestAcceptedMail(final DBPerson sender, final DBPerson receiver,
            final DBEntity entity) {
        // The notification check takes a set, so the single receiver is wrapped; an empty result
        // means notifications are off and nothing is sent.
        final ImmutableSet<PersonId> receiverIds = ImmutableSet.of(receiver.getId());
        if (_personService.getEmailNotificationEnabledPersons(receiverIds).isEmpty()) {
            return;
        }

        // The notification setting checked above is the only condition for sending; blocked or
        // active flags are not consulted.
        final MailReceiver receiverModel = MailReceivers.forPerson(receiver, _settings);
        // Texts depend on both the entity's type and the receiver's language, so the wording
        // differs per entity type.
        final EntityMails entityMails =
                _i18nService.getEntityMailsByEntityType(entity.getType(), receiverModel
                        .getLocale().getLanguage());

        // The sender's full name is used twice: inside the localized subject and as a separate
        // model field.
        final EntityJoinRequestAcceptedMailModelImpl mailModel =
                new EntityJoinRequestAcceptedMailModelImpl(EntityMailModels.createForDBEntity(entity),
                        entityMails.joinRequestAcceptedSubject(sender.getFullName(),
                                entity.getType(), entity.getName()),
                        sender.getFullName(), sender.getId(), receiverModel,
                        _mailModelService.getHeaderMailModel(),
                        _mailModelService.getFooterMailModel(),
                        _mailModelService.getThemeMailModel());
        _mailService.sendEmail(mailModel);
    }

}
