/*
 * Sends a greeting mail to each newly created person after an import and skips persons that
 * already existed. For each new person it loads the body and subject FreeMarker templates in the
 * person's language. It fills them with user data, built by a visitor over the model type, and
 * with the tenant's system URL, then mails the rendered text. Template loading and rendering
 * errors are logged per person and the loop goes on; other runtime errors leave the loop.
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
import de.braretix.onx.tenant.business.TenantService;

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
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class NewUserGreetingImportPostProcessor implements ImportPostProcessor<PersonImportModel<?>>
{
  private static final Logger LOGGER = PersonImportService.IMPORT_LOG;
  private final MailManager _mailManager;
  private final ServerUrlUtil _serverUrlUtil;
  private final RegistrationService _registrationService;
  private final InternalLinkService _internalLinkService;
  private final TenantService _tenantService;

  @Autowired
  public NewUserGreetingImportPostProcessor(@Qualifier( "mailManager" ) final MailManager mailManager,
    final ServerUrlUtil serverUrlUtil, final RegistrationService registrationService, 
    final InternalLinkService internalLinkService, final TenantService tenantService)
  {
    _mailManager = mailManager;
    _serverUrlUtil = serverUrlUtil;
    _registrationService = registrationService;
    _internalLinkService = internalLinkService;
    _tenantService = tenantService;
  }

  /**
   * An inner class, so createUserData reaches the outer tenant and link services, while the
   * registration service comes through its own field.
   */
  private class UserDataFactory implements PersonImportModelVisitor<UserData>
  {

    private final RegistrationService _service;

    protected UserDataFactory(final RegistrationService service)
    {
      _service = service;
    }

    @Override
    public UserData visitCSVPersonImportModel(final CSVPersonImportModel importModel)
    {
      return createUserData(importModel.getPerson(), importModel.getPlainPassword());
    }

    @Override
    public UserData visitLDAPPersonImportModel(final LDAPPersonImportModel importModel)
    {
      // LDAP models carry no plain password, so the user data gets null here; the other model
      // types pass theirs on.
      return createUserData(importModel.getPerson(), null);
    }

    @Override
    public UserData visitDatabasePersonImportModel(final DatabasePersonImportModel importModel)
    {
      return createUserData(importModel.getPerson(), importModel.getPlainPassword());
    }

    @Override
    public UserData visitGenericPersonImportModel(final GenericPersonImportModel importModel)
    {
      return createUserData(importModel.getPerson(), importModel.getPlainPassword());
    }

    private UserData createUserData(final DBPerson person, @Nullable final String password)
    {
      final String subdomain = _tenantService.getSubdomain (person.getTenantId());
      // The generated activation link is prefixed with the host and context path for the person's
      // tenant subdomain. requireNonNull throws for a person without an email, and
      // processSingleModel does not catch that, so it stops process for the remaining persons.
      return new UserData(
              person.getFullName(),
              person.getFirstName(),
              person.getLastName(),
              person.getTitle(),
              person.getAdditionalTitle(),
              Objects.requireNonNull(person.getEmail()),
              password,
              _internalLinkService.addHostWithContextPath(_service.generateActivationLink(person), subdomain));
    }

  }

  @Override
  public void process(final List<? extends PersonImportModel<?>> importedPerson,
    @SuppressWarnings("unused") final ImportUpdateEventCollector importUpdateEventCollector)
  {
    for (final PersonImportModel<?> personImportModel : importedPerson)
      {
        processSingleModel(personImportModel);
      }
  }

  private void processSingleModel(final PersonImportModel<?> importedPerson)
  {
    final DBPerson person = importedPerson.getPerson();
    if (!importedPerson.isNew())
      {
        LOGGER.info("Only send emails to newly created persons. Skipping this person {}",
          person.getEmail());
        return;
      }
    final String subdomain = _tenantService.getSubdomain(person.getTenantId());

    try
      {
        // A fresh configuration is built for each person; templates are loaded through this class
        // from the etc folder at the classpath root.
        final Configuration cfg = new Configuration();
        cfg.setObjectWrapper(new DefaultObjectWrapper());
        cfg.setClassForTemplateLoading(this.getClass(), "/etc/");

        // Both templates are looked up with the person's language: for language de, FreeMarker
        // first tries notification_new_user_body_de.ftl and falls back to the unsuffixed name.
        final Template body = createTemplate(cfg, "notification_new_user_body.ftl", person.getLanguageId());
        final Template subject = createTemplate(cfg, "notification_new_user_subject.ftl", person.getLanguageId());


        // The templates see two variables: user, the visitor's UserData, and url, the system
        // domain prefix for the tenant's subdomain.
        final Map<String, Object> root = new HashMap<>();
        UserData user = importedPerson.accept(new UserDataFactory(_registrationService));
        root.put("user", user);
        root.put("url", _serverUrlUtil.getSystemDomainPrefix(subdomain));

        final Writer bodyWriter = new StringWriter();
        // Both templates are rendered in full before sending, so a rendering error means no mail
        // is sent for this person.
        body.process(root, bodyWriter);
        final Writer subjectWriter = new StringWriter();
        subject.process(root, subjectWriter);

        _mailManager.sendMail(person, subjectWriter.toString(), bodyWriter.toString(),
          MailType.IMPORTED_USER_GREETING);
        LOGGER.info("Successfully sent email to new user {}", person.getEmail());
      }
    catch (final IOException e)
      {
        // Logging instead of rethrowing lets the remaining persons still get their mails.
        LOGGER.error("Error loading template file", e);
      }
    catch (final TemplateException e)
      {
        LOGGER.error("Error processing template", e);
      }
  }

  private Template createTemplate(final Configuration cfg, final String templateName,
    @Nullable final String languageId)
    throws IOException
  {
    // A null or empty language id uses the configuration's default locale; otherwise the id
    // becomes a language-only locale.
    if (!Strings.isNullOrEmpty(languageId))
      {
        return cfg.getTemplate(templateName, new Locale(languageId));
      }
    else
      {
        return cfg.getTemplate(templateName);
      }
  }
}
