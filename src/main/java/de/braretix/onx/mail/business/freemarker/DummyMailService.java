/*
 * No-op MailService: both send methods discard their model, and sendEmailImmediately reports
 * success, so callers behave as if the mail went out.
 */
package de.braretix.onx.mail.business.freemarker;

import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.DefaultMailModel;
import de.braretix.onx.mail.business.model.ProfileDataMailModel;

/**
 * Dummy MailService that sends nothing.
 */
public class DummyMailService implements MailService {

    @Override
    public void sendProfileData(final ProfileDataMailModel model) {
        // do nothing
    }

    @Override
    public void sendEmail(final DefaultMailModel mailDataModel) {
        // do nothing
    }

    @Override
    public boolean sendEmailImmediately(final DefaultMailModel mailDataModel) {
        // Reports success so callers never enter their failure path.
        return true;
    }

}
