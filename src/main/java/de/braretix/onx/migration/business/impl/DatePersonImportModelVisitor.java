/*
 * Extracts a modification timestamp from any of the four person import sources by visiting the
 * model and reading one field, named at construction, with a fixed date pattern. CSV rows, LDAP
 * attributes, database rows and generic fields are each looked up by that field name. Text values
 * all funnel into parseModifyDate, which picks the time zone and turns blank or unparsable text
 * into null. Database values that already are a java.util.Date skip parsing. Callers must treat a
 * null result as an unknown date.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;

import java.util.Date;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatePersonImportModelVisitor implements PersonImportModelVisitor<DateTime> {
   
   private final static Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");
   
   private final String _dateFieldName;
   private final DateTimeFormatter _dateFormat;

   public DatePersonImportModelVisitor(@Nonnull String dateFieldName, @Nonnull String dateFormat) {
      _dateFieldName = dateFieldName;
      // DateTimeFormat.forPattern throws IllegalArgumentException for an invalid pattern, so a bad
      // configured format fails here at construction rather than on each row.
      _dateFormat = DateTimeFormat.forPattern(dateFormat);
   }

   @Override
   public DateTime visitCSVPersonImportModel(CSVPersonImportModel importModel) {
      final Map<String, String> row = importModel.getRow();
      // A model without a row yields null. A row missing the column gives null text, which
      // parseModifyDate also maps to null.
      return row == null ? null : parseModifyDate(row.get(_dateFieldName));
   }

   @Override
   public DateTime visitLDAPPersonImportModel(LDAPPersonImportModel importModel) {
      final Attribute attribute = importModel.getAttributes().get(_dateFieldName);
      if (attribute == null) {
         return null;
      }
      String timestamp = null;
      try {
         timestamp = (String) attribute.get();
      }
      catch (NamingException e) {
         // A read failure is only logged; timestamp stays null, so parseModifyDate returns null
         // and the import goes on.
         IMPORT_LOG.error("Could not get modify date for user " + importModel.getExternalId());
      }
      return parseModifyDate(timestamp);
   }

   @Override
   public DateTime visitDatabasePersonImportModel(DatabasePersonImportModel importModel) {
      final Object value = importModel.getDataRow().get(_dateFieldName);
      if (value instanceof Date) {
         // Date values need no pattern and are converted through their epoch milliseconds, landing
         // in the default zone of the DateTime constructor.
         return new DateTime(((Date) value).getTime());
      }
      final String date = (String) value;
      return parseModifyDate(date);
   }
   
   @Override
   public DateTime visitGenericPersonImportModel(GenericPersonImportModel importModel) {
      final String date = importModel.getPersonField(_dateFieldName);
      return parseModifyDate(date);
   }

   @SuppressWarnings("null")
   @CheckForNull
   private DateTime parseModifyDate(@Nullable String dateText) {
      if (StringUtil.isBlank(dateText)) {
         // null returned
      }
      else {
         // Text ending in Z is read in UTC, any other text in the JVM default zone. Fields are
         // read in that zone unless the pattern parses its own offset, and the result carries that
         // zone.
         final boolean useUTC = dateText.endsWith("Z");

         try {
            if(useUTC) {
               return DateTime.parse(dateText, _dateFormat.withZone(DateTimeZone.UTC));
            }
            else {
               return DateTime.parse(dateText, _dateFormat.withZone(DateTimeZone.getDefault()));
            }
         }
         catch (IllegalArgumentException e) {
            // Unparsable text is logged and falls through to the null return below.
            IMPORT_LOG.error("Could not parse date " + dateText);
            
         }
      }
      
      return null;
   }
}
