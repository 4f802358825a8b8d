/*
 * Emails a greeting to each person newly created by an import. For every model it skips persons
 * that already existed. It then loads the body and subject FreeMarker templates in the person's
 * language and fills them with user data built by a visitor, plus the system URL. Finally it hands
 * both rendered texts to the mail manager. Template load and render errors are logged per person,
 * so one failure does not stop the others.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Strings;

import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;
import de.braretix.onx.migration.shared.server.model.UserData;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.model.DBPerson;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@ParametersAreNonnullByDefault
public class NewUserGreetingImportPostProcessor implements ImportPostProcessor<PersonImportModel<?>> {

    /**
     * Shares the import service's log, so greeting results appear alongside the import output.
     */
    private static final Logger LOGGER = PersonImportService.IMPORT_LOG;

    private final MailManager _mailManager;
    private final ServerUrlUtil _serverUrlUtil;
    private final RegistrationService _registrationService;
    private final InternalLinkService _internalLinkService;

    @Autowired
    public NewUserGreetingImportPostProcessor(
            @Qualifier( "mailManager" ) MailManager mailManager,
            ServerUrlUtil serverUrlUtil,
            RegistrationService registrationService,
            InternalLinkService internalLinkService ) {
        _mailManager = mailManager;
        _serverUrlUtil = serverUrlUtil;
        _registrationService = registrationService;
        _internalLinkService = internalLinkService;
    }

    /**
     * Visitor that turns each kind of import model into template data; as an inner class it also
     * reaches the outer link service to make the activation link absolute.
     */
    private class UserDataFactory implements PersonImportModelVisitor<UserData> {
        private final RegistrationService _service;

        protected UserDataFactory( @Nonnull RegistrationService service ) {
            _service = service;
        }

        @Override
        public UserData visitCSVPersonImportModel( CSVPersonImportModel importModel ) {
            // CSV, database and generic imports pass their plain password into the mail data.
            return createUserData( importModel.getPerson(), importModel.getPlainPassword() );
        }

        @Override
        public UserData visitLDAPPersonImportModel( LDAPPersonImportModel importModel ) {
            // LDAP imports pass no password, so the template's password value is null.
            return createUserData( importModel.getPerson(), null );
        }

        @Override
        public UserData visitDatabasePersonImportModel( DatabasePersonImportModel importModel ) {
            return createUserData( importModel.getPerson(), importModel.getPlainPassword() );
        }

        @Override
        public UserData visitGenericPersonImportModel( GenericPersonImportModel importModel ) {
            return createUserData( importModel.getPerson(), importModel.getPlainPassword() );
        }

        @Nonnull
        private UserData createUserData( @Nonnull DBPerson person, @Nullable String password ) {
            // The activation link from the registration service goes through addHost before it is
            // stored, giving the mail a full URL.
            return new UserData( person.getFullName(),
                                 person.getFirstName(),
                                 person.getLastName(),
                                 person.getTitle(),
                                 person.getAdditionalTitle(),
                                 person.getEmail(),
                                 password,
                                 _internalLinkService.addHost( _service.generateActivationLink( person ) ) );
        }
    }

    @Override
    public void process( List<? extends PersonImportModel<?>> importedPerson,
                         ImportUpdateEventCollector importUpdateEventCollector ) {
        // Each model is handled on its own; an empty list sends nothing.
        for ( PersonImportModel<?> personImportModel : importedPerson ) {
            processSingleModel( personImportModel );
        }
    }

    private void processSingleModel( PersonImportModel<?> importedPerson ) {
        final DBPerson person = importedPerson.getPerson();

        // Only persons created by this import get a greeting; updated existing persons are logged
        // by email and skipped.
        if ( !importedPerson.isNew() ) {
            LOGGER.info( "Only send emails to newly created persons. Skipping this person {}", person.getEmail() );

            return;
        }

        try {
            // A fresh configuration is built for every person, so templates are loaded again each
            // time.
            final Configuration cfg = new Configuration();
            cfg.setObjectWrapper( new DefaultObjectWrapper() );
            // Templates are read from the classpath under /etc/ through this class's loader.
            cfg.setClassForTemplateLoading( getClass(), "/etc/" );

            final Template body = createTemplate( cfg, "notification_new_user_body.ftl", person.getLanguageId() );
            final Template subject = createTemplate( cfg, "notification_new_user_subject.ftl", person.getLanguageId() );

            final Map<String, Object> root = new HashMap<>();
            // accept dispatches on the concrete model type, choosing whether a password is
            // included.
            final UserData user = importedPerson.accept( new UserDataFactory( _registrationService ) );

            root.put( "user", user );
            root.put( "url", _serverUrlUtil.getSystemDomainPrefix() );

            final Writer bodyWriter = new StringWriter();
            // The body is rendered before the subject; if either throws, no mail is sent for this
            // person.
            body.process( root, bodyWriter );

            final Writer subjectWriter = new StringWriter();
            subject.process( root, subjectWriter );

            // Mail is sent only after both texts rendered without error.
            _mailManager.sendMail(
                    person,
                    subjectWriter.toString(),
                    bodyWriter.toString(),
                    MailType.IMPORTED_USER_GREETING
            );

            LOGGER.info( "Successfully sent email to new user {}", person.getEmail() );
        } catch ( IOException e ) {
            // Load and render errors are logged and not rethrown; other exceptions, such as
            // runtime errors from sending, leave the method and end the loop in process.
            LOGGER.error( "Error loading template file", e );
        } catch ( TemplateException e ) {
            LOGGER.error( "Error processing template", e );
        }
    }

    @Nonnull
    private Template createTemplate( Configuration cfg,
                                     String templateName,
                                     @Nullable String languageId ) throws IOException {
        // A null or empty language id falls back to the configuration's default locale; for
        // example "de" gives Locale("de"), and FreeMarker's localized lookup then tries the _de
        // variant of the template name before the plain one.
        if ( !Strings.isNullOrEmpty( languageId ) ) {
            return cfg.getTemplate( templateName, new Locale( languageId ) );
        } else {
            return cfg.getTemplate( templateName );
        }
    }

}
