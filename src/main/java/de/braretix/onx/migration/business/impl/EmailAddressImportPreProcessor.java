/*
 * Fills in a missing email address for imported persons before they are saved. For each model with
 * no imported person.email value, it takes an external id from a visitor that picks the
 * source-specific id. It then reuses the email already stored for the person mapped to that id, or
 * else builds one from the configured prefix and domain and keeps it only if it passes
 * verification. A found or generated address replaces the person.email values and the field is
 * marked as pre-processed. Models that already carry an email are left as they are.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.util.Verification;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportPreProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

@ParametersAreNonnullByDefault
public class EmailAddressImportPreProcessor implements ImportPreProcessor<PersonImportModel<?>> {

   /**
    * Prefix and domain come from setters and must be set before process runs; StringBuilder
    * appends an unset one as the text null.
    */
   private String _emailPrefix;
   private String _emailDomain;

   private final PersonService _personService;
   private final PersonImportMappingDAO _importDAO;

   @Autowired
   public EmailAddressImportPreProcessor(PersonService personService, PersonImportMappingDAO importDao) {
      _personService = personService;
      _importDAO = importDao;
   }

   public void setEmailPrefix(String emailPrefix) {
      _emailPrefix = emailPrefix;
   }

   public void setEmailDomain(String emailDomain) {
      _emailDomain = emailDomain;
   }

   @Override
   public void process(List<? extends PersonImportModel<?>> importResult) {
      for (PersonImportModel<?> personImportModel : importResult) {
         processSingleModel(personImportModel);
      }
   }

   private void processSingleModel(PersonImportModel<?> importResult) {
      final List<Object> importedEmails = importResult.getImportedValues().get("person.email");
      // Only the first imported value counts; a missing list and an empty one both leave
      // importedEmail null and lead to assignment.
      String importedEmail = importedEmails != null ? (String) Iterables.getFirst(importedEmails, null) : null;

      if (importedEmail == null) {
         final String externalId = importResult.accept(GetIdForEmailGenerationVisitor.INSTANCE);

         if (!Strings.isNullOrEmpty(externalId)) {
            // A previously stored address takes precedence over generating one and is used without
            // running email verification.
            String email = getSavedEmailAddress(externalId);

            if (email == null) {
               String generatedEmail = generateEmailAddress(externalId);
               if (Verification.verifyEmail(generatedEmail)) {
                  email = generatedEmail;
               } else {
                  PersonImportService.IMPORT_LOG.warn("Generated email {} for user {} is not valid. Skipping email assignment.", generatedEmail, externalId);
               }
            }

            // Nothing is assigned when email is still null after a failed verification.
            if (email != null) {
               importResult.getImportedValues().replaceValues("person.email", Lists.newArrayList(email));
               importResult.addPreProcessedFieldName("person.email");

               PersonImportService.IMPORT_LOG.info("Assigning email address {} for user {}", email, externalId);
            }
         } else {
            // Without an external id neither the lookup nor the generation can run, so only a
            // warning is logged.
            PersonImportService.IMPORT_LOG.warn("The imported profile {} does not have an external id. Skipping email assignment.",
                  importResult.getPerson().getFullName());
         }
      }
   }

   @CheckForNull
   private String getSavedEmailAddress(final String externalId) {
      // The import mapping links the external id to an internal PersonId; with no mapping or no
      // stored person there is no saved address.
      final PersonId personId = _importDAO.getInternalId(externalId);
      if (personId != null) {
         final DBPerson dbPerson = _personService.getPersonById(personId);
         return dbPerson != null ? dbPerson.getEmail() : null;
      }
      return null;
   }

   @Nonnull
   private String generateEmailAddress(String externalId) {
      final StringBuilder emailBuilder = new StringBuilder();
      return emailBuilder.append(_emailPrefix).append(externalId).append("@").append(_emailDomain).toString();
   }

   /**
    * Stateless singleton visitor: LDAP models supply the external id without its domain part, the
    * other sources their plain external id.
    */
   private static enum GetIdForEmailGenerationVisitor implements PersonImportModelVisitor<String> {

      INSTANCE;

      @Override
      public String visitCSVPersonImportModel(final CSVPersonImportModel importModel) {
         return importModel.getExternalId();
      }

      @Override
      public String visitLDAPPersonImportModel(final LDAPPersonImportModel importModel) {
         return importModel.getExternalIdWithoutDomain();
      }

      @Override
      public String visitDatabasePersonImportModel(final DatabasePersonImportModel importModel) {
         return importModel.getExternalId();
      }

      @Override
      public String visitGenericPersonImportModel(final GenericPersonImportModel importModel) {
         return importModel.getExternalId();
      }
   }
}
