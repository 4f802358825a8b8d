/*
 * Implements MailManager with both sendMail overloads doing nothing, so code can run against a
 * MailManager without any mail being sent.
 */
package de.braretix.onx.mail.business.impl;

import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.person.model.DBPerson;

public class DummyMailManager implements MailManager {

    @Override
    public void sendMail(EMailTemplate email) {
        // do nothing
    }

    @Override
    public void sendMail(DBPerson recipient, String subject, String text, MailType mailType) {
        // do nothing
    }

}
