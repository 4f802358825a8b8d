/*
 * Notifies holders of configured roles that a person has been blocked. Role names from Settings
 * lead to person ids, then to person records; the blocked person is loaded, and one template
 * context with that person and their profile URL is built. Recipients who can log in are grouped
 * by language, and each group gets one localized mail through MailManager. A send failure is
 * logged per group, so the remaining groups still get theirs.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailServiceOld;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.business.SendMailException;
import de.braretix.onx.mail.i18n.EmailMessages;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MailServiceOldImpl implements MailServiceOld
{
	private static final Logger LOG = LoggerFactory.getLogger(MailServiceOldImpl.class);

	@Autowired
	private Settings _settings;

	@Resource(name = "mailManager")
	private MailManager _mailManager;

	@Autowired
	private PersonService _personService;

	@Autowired
	private I18nService _i18nService;

	@Autowired
	private InternalLinkService _internalLinkService;

	/**
	 * Returns without sending when no roles are configured or nobody holds them. When the blocked
	 * person cannot be loaded, it logs and returns before any mail is built.
	 */
	@Override
	public void sendReportBlockedUserMail(PersonId blockedPersonId)
	{
		List<String> roleNames = _settings.getMailReceivingRolesWhenProfileBlockedList();

		if (!CollectionUtil.isEmpty(roleNames)) {
			List<PersonId> personIdList = _personService.getPersonIdsByRole(roleNames);

			if (!CollectionUtil.isEmpty(personIdList)) {
				// ImmutableSet.copyOf drops repeated ids, so a person listed twice is looked up
				// once.
				Map<PersonId, DBPerson> recipientMap = _personService.getPersonsByIds(ImmutableSet.copyOf(personIdList));
				final DBPerson blockedPerson = _personService.getPersonById(blockedPersonId);
				if (blockedPerson == null) {
					LOG.error("Failed to report the blocking of person wid PersonId " + blockedPersonId);
					return;
				}

				// The context is shared by every language group; only the subject and the
				// recipients differ per mail.
				final MailTemplateContext context = new MailTemplateContext();
				context.put(GlobalMailTemplateKeys.PERSON, blockedPerson);
				context.put(GlobalMailTemplateKeys.PROFILE_URI, _internalLinkService.getProfileUrl(blockedPersonId, InternalLinkService.LinkType.URL));

				//group recipients by language
				final Multimap<String, DBPerson> receiversGroupedByLocale = ArrayListMultimap.create();
				for (final DBPerson p : recipientMap.values()) {
					// Recipients who cannot log in are skipped entirely.
					if (p.canLogin()) {
						// A person without a language of its own (an imported one) reads the default language.
						receiversGroupedByLocale.put(MoreObjects.firstNonNull(p.getLanguageId(), _settings.defaultLanguage()), p);
					}
				}

				//send separate emails matching the recipients translation. Could be optimized by team specific groups
				for (final Map.Entry<String, Collection<DBPerson>> entry : receiversGroupedByLocale.asMap().entrySet()) {
					// The key is a language id. For recipients with languages "de", "de" and "en",
					// this loop runs twice: one mail to two people, one to one.
					final EmailMessages msgs = _i18nService.createProxy(EmailMessages.class, entry.getKey());
					final EMailTemplate email = new EMailTemplate(
						MailType.REPORT_BLOCKED_PERSON,
						null,
						context,
						msgs.personHasBeenBlocked(blockedPerson.getFullName()),
						entry.getValue());

					try {
						// The catch is inside the loop, so a failing language group does not stop
						// the groups after it.
						_mailManager.sendMail(email);
					}
					catch (final SendMailException e) {
						LOG.error("Could not send " + MailType.REPORT_BLOCKED_PERSON + " notifcation email to " + entry.getValue() + " after person "
								+ blockedPerson.getFullName() + " has been blocked." + e.getMessage(), e);
					}
				}
			}
		}
	}

}
