/*
 * Builds the result CSV for one survey as a single string, after checking that the caller may read
 * the survey's results. Column definitions come first: fixed participant columns (only the number
 * and date for anonymous surveys), then columns derived from the questions, with headers
 * translated into the caller's locale. The header array and the processor array are both built
 * from that one column list. transformAnswers must then emit each participant row's cells in
 * exactly the same order. Super CSV writes the header and the rows into a StringWriter that starts
 * with a byte-order mark.
 */
package de.braretix.onx.survey.business.impl;

import static de.braretix.onx.container.business.csvexport.EntityDataExportService.ExportColumnKeys.PERSON_ADDITIONAL_TITLE;
import static de.braretix.onx.container.business.csvexport.EntityDataExportService.ExportColumnKeys.PERSON_FIRST_NAME;
import static de.braretix.onx.container.business.csvexport.EntityDataExportService.ExportColumnKeys.PERSON_ID;
import static de.braretix.onx.container.business.csvexport.EntityDataExportService.ExportColumnKeys.PERSON_LAST_NAME;
import static de.braretix.onx.container.business.csvexport.EntityDataExportService.ExportColumnKeys.PERSON_TITLE;
import static de.braretix.onx.container.business.csvexport.EntityDataExportService.ExportColumnKeys.SURVEY_PARTICIPANT_DATE;
import static de.braretix.onx.container.business.csvexport.EntityDataExportService.ExportColumnKeys.SURVEY_PARTICIPANT_NUMBER;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.csvexport.EntityDataExportService;
import de.braretix.onx.container.business.csvexport.EntityDataExportService.CSVHeaderTranslator;
import de.braretix.onx.container.business.csvexport.EntityDataExportService.ExportColumnKeys;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.attributes.errors.ConfigErrorException;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.Translations;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.survey.business.SurveyExportService;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.MultipleChoiceAnswerId;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.supercsv.cellprocessor.CellProcessorAdaptor;
import org.supercsv.cellprocessor.FmtDate;
import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvListWriter;
import org.supercsv.prefs.CsvPreference;
import org.supercsv.util.CsvContext;

/**
 * Implementation to create the CSV result file for surveys.
 */
@Service
@ParametersAreNonnullByDefault
public class SurveyExportServiceImpl implements SurveyExportService {

    /**
     * {@link CellProcessor} that checks that a non-null value is processed and returns the value unchanged
     */
    private static final CellProcessor NOT_NULL = new NotNull();

    /**
     * {@link CellProcessor} that accepts <code>null</code> values and returns the value unchanged
     */
    private static final CellProcessor OPTIONAL = new Optional();

    /**
     * {@link CellProcessor} that returns formated Date as {@link String} value
     */
    private static final CellProcessor DATE = new FmtDate("yyyy-MM-dd HH:mm");

    /**
     * {@link com.google.common.base.Functions} to translate {@link NamedCellProcessor} into
     * name or {@link NamedCellProcessor}-{@link CellProcessor}.
     */
    @ParametersAreNonnullByDefault
    private static final class NamedCellProcessor {

        /**
         * Returns prettified name
         */
        public static final Function<NamedCellProcessor, String> TO_NAME = //
        new NullPermeableFunction<NamedCellProcessor, String>() {

            // Used by createSurveyResultCSV to build the header row; position i of the header
            // names column i.
            @Override
            protected String applySafe(NamedCellProcessor input) {
                return input.getName();
            }
        };

        /**
         * Returns {@link CellProcessor} to process input data
         */
        public static final Function<NamedCellProcessor, CellProcessor> TO_PROCESSOR = //
        new NullPermeableFunction<NamedCellProcessor, CellProcessor>() {

            // Used by createSurveyResultCSV to build the processor array that Super CSV applies
            // cell by cell, so its order has to match both the header and every row.
            @Override
            protected CellProcessor applySafe(NamedCellProcessor input) {
                return input.getProcessor();
            }
        };

        /** {@link String} with header value */
        private final String _name;

        /** {@link CellProcessor} to process data */
        private final CellProcessor _processor;

        /**
         * Constructor.
         * 
         * @param name prettified name for header
         * @param processor {@link CellProcessor} to process coming data
         */
        private NamedCellProcessor(String name, CellProcessor processor) {
            _name = name;
            _processor = processor;
        }

        /**
         * @return prettified {@link String}
         */
        @Nonnull
        public String getName() {
            return _name;
        }

        /**
         * @return {@link CellProcessor}
         */
        @Nonnull
        public CellProcessor getProcessor() {
            return _processor;
        }

        /**
         * Obtain new instance with given parameter
         * 
         * @param name prettified name for header
         * @param processor {@link CellProcessor} to process coming data
         */
        @Nonnull
        public static NamedCellProcessor of(String name, CellProcessor processor) {
            return new NamedCellProcessor(name, processor);
        }
    }

    /** Headers for csv export columns and corresponding {@link CellProcessor} */
    private static final ImmutableMap<ExportColumnKeys, CellProcessor> CSV_COLUMNS = //
    ImmutableMap.<ExportColumnKeys, CellProcessor> builder() //
            .put(SURVEY_PARTICIPANT_NUMBER, OPTIONAL) //
            .put(PERSON_ID, OPTIONAL) //
            .put(PERSON_TITLE, OPTIONAL) //
            .put(PERSON_FIRST_NAME, OPTIONAL) //
            .put(PERSON_LAST_NAME, OPTIONAL) //
            .put(PERSON_ADDITIONAL_TITLE, OPTIONAL) //
            .put(SURVEY_PARTICIPANT_DATE, DATE) //
            .build();

    /** Headers for anonymous survey csv export columns and corresponding {@link CellProcessor} */
    private static final ImmutableMap<ExportColumnKeys, CellProcessor> ANONYMOUS_CSV_COLUMNS = //
    ImmutableMap.<ExportColumnKeys, CellProcessor> builder() //
            .put(SURVEY_PARTICIPANT_NUMBER, OPTIONAL) //
            .put(SURVEY_PARTICIPANT_DATE, DATE) //
            .build();

    /** {@link CellProcessor} to convert boolean values into Yes/No strings */
    @ParametersAreNonnullByDefault
    private static final class YesNoCellProcessor extends CellProcessorAdaptor {

        /** {@link String} value for 'yes' */
        private final String _yes;

        /** {@link String} value for 'no' */
        private final String _no;

        /**
         * @param csvExportConstants provide constants for translations.
         */
        public YesNoCellProcessor(CsvExportConstants csvExportConstants) {
            // A new instance is made per export from the requesting user's locale constants, so
            // the Yes/No wording follows that user's language.
            _yes = csvExportConstants.surveyAnswerYes();
            _no = csvExportConstants.surveyAnswerNo();
        }

        @Override
        public Object execute(Object value, CsvContext context) {
            // Null counts as no, and any other value is judged by its string form. Boolean.TRUE or
            // "TRUE" gives yes, while "1" or "yes" gives no. addQuestionColumns feeds Boolean
            // values into these columns.
            boolean answerIsYes = value != null && Boolean.parseBoolean(value.toString());
            return answerIsYes ? _yes : _no;
        }
    }

    /** {@link Logger} */
    private static final Logger LOG = LoggerFactory.getLogger(SurveyExportServiceImpl.class);

    /** Access to survey data */
    private final SurveyService _surveyService;

    /** Access to person data */
    private final PersonService _personService;

    /** Access to translations */
    private final I18nService _i18nService;

    /**
     * Constructor
     * 
     * @param surveyService {@link SurveyService}, access to survey data
     * @param personService {@link PersonService}, access to person data
     * @param i18nService {@link I18nService}, access to translations
     */
    @Autowired
    public SurveyExportServiceImpl(SurveyService surveyService, PersonService personService,
            I18nService i18nService) {

        _surveyService = surveyService;
        _personService = personService;
        _i18nService = i18nService;
    }

    /**
     * Builds the survey result CSV as one string. It has a header row, then one row per
     * participant in the column order set by createCsvColumns.
     */
    @Override
    public String createSurveyResultCSV(SurveyId surveyId, AuthorizationCheckContextWithUserId authCtx)
            throws IOException {

        // The read-result permission is checked before any survey details or answers are loaded.
        authCtx.check(surveyId, StaticAction.SURVEY_READ_RESULT);

        SurveyDetails surveyDetails = _surveyService.getSurveyDetailsById(surveyId, authCtx);
        // The survey data decides which columns exist, and the caller's locale decides their
        // header text.
        Iterable<NamedCellProcessor> csvDefinition = createCsvColumns(surveyDetails.getSurveyData(), authCtx);

        // Header names and processors come from the same column list, so entry i of each array
        // describes the same column.
        String[] header = FluentIterable.from(csvDefinition) //
                .transform(NamedCellProcessor.TO_NAME) //
                .filter(Predicates.notNull()) //
                .toArray(String.class);

        CellProcessor[] processors = FluentIterable.from(csvDefinition) //
                .transform(NamedCellProcessor.TO_PROCESSOR) //
                .filter(Predicates.notNull()) //
                .toArray(CellProcessor.class);

        // The byte-order mark is written before any CSV text, so it becomes the first character of
        // the result.
        StringWriter resultWriter = new StringWriter(); // throws no IOException
        // due to
        // javadoc
        resultWriter.write('\uFEFF');

        // Super CSV's north-Europe Excel preference separates cells with semicolons instead of
        // commas.
        CsvListWriter csvWriter = new CsvListWriter(resultWriter, CsvPreference.EXCEL_NORTH_EUROPE_PREFERENCE);

        // The header is written even when there are no answers, so an empty survey yields a
        // header-only CSV.
        csvWriter.writeHeader(header);

        ImmutableList<DBSurveyParticipantAnswer> answers = _surveyService.getParticipantAnswersBySurveyId(
                surveyId, authCtx
        );

        if (!answers.isEmpty()) {

            ImmutableList<ImmutableList<Object>> answerRows = transformAnswers(surveyDetails, answers);

            for (ImmutableList<Object> row : answerRows) {
                // Super CSV applies processors[i] to cell i, so each row must have exactly as many
                // cells as there are processors. For example, DATE formats the answer date as
                // yyyy-MM-dd HH:mm, and NOT_NULL raises an error on a null cell.
                csvWriter.write(row, processors);
            }
        }

        // Flushing pushes buffered CSV text into the StringWriter before its content is read
        // below.
        csvWriter.flush();
        csvWriter.close();

        // trim removes the line break after the last row but keeps the leading byte-order mark,
        // because String.trim only strips characters up to U+0020.
        return resultWriter.toString().trim();
    }

    /**
     * Maps each fixed column key to its header text for the locale. The translator combines the
     * survey-specific overridden headers with the general column translations. When the translator
     * gives null, the enum name is used instead. On ConfigErrorException the error is logged and
     * the map holds only the keys added before the failure, possibly none, and createCsvColumns
     * then falls back to enum names.
     */
    @Nonnull
    private ImmutableMap<ExportColumnKeys, String> getCsvHeaderTranslations(CsvExportConstants csvExportConstants,
            ProfileConstants profileConstants, EntityConstants entityConstants, String locale) {

        ImmutableMap.Builder<ExportColumnKeys, String> builder = ImmutableMap.builder();

        try {
            Language language = Language.of(locale);
            CSVHeaderTranslator translator = new CSVHeaderTranslator(new Translations(
                    language, csvExportConstants.overriddenSurveyExportHeader()), new Translations(
                    language, EntityDataExportService.ExportColmnKeysTranslator.translateAll(
                            language, csvExportConstants, profileConstants, entityConstants
                    )
            ));

            // The anonymous keys are a subset of CSV_COLUMNS, so this union covers the seven
            // named-survey keys and one map serves both modes.
            for (ExportColumnKeys key : Sets.union(CSV_COLUMNS.keySet(), ANONYMOUS_CSV_COLUMNS.keySet())) {

                // If no translation exists for a key, the enum name itself, such as PERSON_ID,
                // becomes the header.
                builder.put(key, MoreObjects.firstNonNull(translator.apply(key.name()), key.name()));
            }

        } catch (ConfigErrorException e) {
            LOG.error(e.getMessage());
        }

        return builder.build();
    }

    /**
     * Builds the ordered column list. It starts with the fixed columns for the survey's mode,
     * seven for named surveys and two for anonymous ones. Then come the question columns in survey
     * question order. A free-text question, or one whose maxAnswers equals 1, gives a single
     * column. Every other question, including one with null maxAnswers, gives one Yes/No column
     * per choice, headed "question: choice". Example: a named survey with one free-text question
     * and one three-choice question with maxAnswers 2 gives 7 + 1 + 3 = 11 columns.
     */
    @Nonnull
    private ImmutableList<NamedCellProcessor> createCsvColumns(DBSurvey survey,
            AuthorizationCheckContextWithUserId authCtx) {

        String locale = authCtx.getLocale();

        ServerLocalizedMessages messages = _i18nService.getLocalizedMessages(locale);

        CsvExportConstants csvExportConstants = messages.csvExportConstants();

        YesNoCellProcessor yesNoCellProcessor = new YesNoCellProcessor(csvExportConstants);
        ImmutableMap<ExportColumnKeys, String> translationMap = getCsvHeaderTranslations(
                csvExportConstants, messages.profileConstants(), messages.entityConstants(EntityType.NETWORK),
                locale
        );

        ImmutableList.Builder<NamedCellProcessor> builder = ImmutableList.builder();

        // ImmutableMap iterates in insertion order, so the fixed columns keep the order in which
        // they were put into the builder, with the date last.
        ImmutableMap<ExportColumnKeys, CellProcessor> fixedColumns = survey.isAnonym() ? ANONYMOUS_CSV_COLUMNS
                : CSV_COLUMNS;

        for (Map.Entry<ExportColumnKeys, CellProcessor> entry : fixedColumns.entrySet()) {

            // The translation map can lack a key when getCsvHeaderTranslations hit a config error,
            // so the enum name serves as the fallback header.
            String translatedKey = MoreObjects.firstNonNull(
                    translationMap.get(entry.getKey()), entry.getKey().name()
            );
            builder.add(NamedCellProcessor.of(translatedKey, entry.getValue()));

        }

        for (DBSurveyQuestion question : survey.getQuestions()) {

            // The optional flag only selects the processor for single-value columns; choice
            // columns below always use the Yes/No processor.
            CellProcessor processor = question.isOptional() ? OPTIONAL : NOT_NULL;

            // These branch conditions must stay identical to those in addQuestionColumns, or the
            // row cells stop lining up with the headers.
            if (question.isFreetextAnswer()) {
                builder.add(NamedCellProcessor.of(question.getQuestion(), processor));
            } else if (Integer.valueOf(1).equals(question.getMaxAnswers())) {
                builder.add(NamedCellProcessor.of(question.getQuestion(), processor));
            } else {
                for (DBMultipleChoiceAnswer answer : question.getMultipleChoiceAnswers()) {
                    // Example header: question "Colour?" with choice "Red" gives "Colour?: Red".
                    String col = question.getQuestion() + ": " + answer.getAnswer();
                    builder.add(NamedCellProcessor.of(col, yesNoCellProcessor));
                }
            }
        }

        return builder.build();
    }

    /**
     * Groups the answers by participant and builds one row per participant, in the order each
     * participant first appears in answers, since Multimaps.index keeps key encounter order. Each
     * row holds the running number and, for named surveys only, the person id and four person
     * cells. Then come the latest answer date and the question cells, matching the column order
     * from createCsvColumns.
     */
    @Nonnull
    private ImmutableList<ImmutableList<Object>> transformAnswers(SurveyDetails details,
            ImmutableList<DBSurveyParticipantAnswer> answers) {

        ImmutableListMultimap<PersonId, DBSurveyParticipantAnswer> answersByParticipant = Multimaps.index(
                answers, DBSurveyParticipantAnswer.TO_PARTICIPANT_ID
        );

        ImmutableList.Builder<ImmutableList<Object>> rowsBuilder = ImmutableList.builder();

        boolean isAnonym = details.getSurveyData().isAnonym();
        // Anonymous surveys skip the person lookup entirely. Named surveys load all participants
        // with one call.
        ImmutableMap<PersonId, DBPerson> persons = isAnonym ? ImmutableMap.<PersonId, DBPerson>of()
                : _personService.getPersonsByIds(answersByParticipant.keySet());
        int count = 0;
        for (Map.Entry<PersonId, Collection<DBSurveyParticipantAnswer>> data : answersByParticipant.asMap().entrySet()) {

            PersonId personId = data.getKey();

            ImmutableList.Builder<Object> rowBuilder = ImmutableList.builder();

            // The number counts 1, 2, 3 in row order and does not depend on person ids.
            count++;
            rowBuilder.add(Integer.valueOf(count)); // numeration

            if (!isAnonym) {

                // The raw PersonId goes into the cell; OPTIONAL passes it on unchanged to the
                // writer.
                rowBuilder.add(personId);

                // When the lookup has no entry for this id, person is null and four empty cells
                // keep the row aligned.
                addPersonDataColumns(rowBuilder, persons.get(personId));

            }

            Collection<DBSurveyParticipantAnswer> currentAnswers = data.getValue();

            // The date cell comes after the person cells and before the question cells, matching
            // its position as the last fixed column.
            addAnswerDate(rowBuilder, currentAnswers);

            addQuestionColumns(rowBuilder, details, currentAnswers);

            rowsBuilder.add(rowBuilder.build());
        }

        return rowsBuilder.build();
    }

    /**
     * Adds the newest modify date among the participant's answers. Dates are put into a
     * reverse-ordered sorted set, so the first element is the latest; modify times of 10:00 and
     * 10:30 give 10:30. When there are no answers, an empty cell keeps the column count.
     */
    private void addAnswerDate(ImmutableList.Builder<Object> rowBuilder,
            @Nullable Iterable<DBSurveyParticipantAnswer> currentAnswers) {

        if (!CollectionUtil.isEmpty(currentAnswers)) {

            rowBuilder.add(FluentIterable.from(currentAnswers) //
                    .transform(DBSurveyParticipantAnswer.TO_MODIFY_DATE) //
                    .toSortedSet(Ordering.<Date>natural().reverse()) //
                    .first());

        } else {
            skipColumnValue(rowBuilder);
        }
    }

    /**
     * Adds exactly four cells in header order: title, first name, last name, additional title.
     * Four empty cells are added when the person is null.
     */
    private void addPersonDataColumns(ImmutableList.Builder<Object> rowBuilder, @Nullable DBPerson person) {

        if (person != null) {
            addColumnValue(rowBuilder, person.getTitle());
            addColumnValue(rowBuilder, person.getFirstName());
            addColumnValue(rowBuilder, person.getLastName());

            addColumnValue(rowBuilder, person.getAdditionalTitle());
        } else {
            skipColumnValue(rowBuilder);
            skipColumnValue(rowBuilder);
            skipColumnValue(rowBuilder);
            skipColumnValue(rowBuilder);
        }
    }

    private void skipColumnValue(ImmutableList.Builder<Object> rowBuilder) {
        addColumnValue(rowBuilder, null);
    }

    /**
     * Values flagged by StringUtil.isBlank, including the null passed by skipColumnValue, become
     * empty strings, so no person cell is null.
     */
    private void addColumnValue(ImmutableList.Builder<Object> rowBuilder, @Nullable String value) {

        if (StringUtil.isBlank(value)) {
            rowBuilder.add("");
        } else {
            rowBuilder.add(value);
        }
    }

    /**
     * Adds the answer cells for one participant in the same question and option order that
     * createCsvColumns used for the header.
     */
    private void addQuestionColumns(ImmutableList.Builder<Object> rowBuilder, SurveyDetails details,
            Iterable<DBSurveyParticipantAnswer> currentAnswers) {

        // The participant's answers are grouped by question id, so each question below looks up
        // only its own answers.
        ImmutableListMultimap<SurveyQuestionId, DBSurveyParticipantAnswer> answersByQuestion = Multimaps.index(
                currentAnswers, DBSurveyParticipantAnswer.TO_SURVEY_QUESTION_ID
        );

        for (DBSurveyQuestion question : details.getSurveyData().getQuestions()) {

            if (question.isFreetextAnswer()) {
                ImmutableList<DBSurveyParticipantAnswer> freetextAnswers = answersByQuestion.get(question.getId());
                if (!freetextAnswers.isEmpty()) {
                    // getOnlyElement requires exactly one answer here. Two answers to the same
                    // free-text question would throw IllegalArgumentException.
                    rowBuilder.add(Iterables.getOnlyElement(freetextAnswers).getFreetextAnswer());
                } else {
                    // An unanswered question gives an empty string rather than null, so a NOT_NULL
                    // column still accepts it.
                    rowBuilder.add("");
                }
            } else if (Integer.valueOf(1).equals(question.getMaxAnswers())) {
                ImmutableList<DBSurveyParticipantAnswer> answers = answersByQuestion.get(question.getId());
                if (!answers.isEmpty()) {
                    MultipleChoiceAnswerId answerId = Iterables.getOnlyElement(answers).getMultipleChoiceAnswerId();

                    // Choices are indexed by their id so the stored choice id can be turned back
                    // into its answer text. uniqueIndex throws on duplicate choice ids.
                    ImmutableMap<MultipleChoiceAnswerId, DBMultipleChoiceAnswer> answerMap = //
                    Maps.uniqueIndex(question.getMultipleChoiceAnswers(), Identifiables.toId());

                    rowBuilder.add((answerMap.get(answerId)).getAnswer());
                } else {
                    rowBuilder.add("");
                }
            } else {
                // The participant's selections for this question are keyed by chosen choice id,
                // giving an empty map when nothing was chosen. The same choice selected twice
                // would make uniqueIndex throw.
                ImmutableMap<MultipleChoiceAnswerId, DBSurveyParticipantAnswer> multiAnswers = //
                Maps.uniqueIndex(
                        answersByQuestion.get(question.getId()), DBSurveyParticipantAnswer.TO_MULTIPLE_CHOICE_ANSWER_ID
                );

                for (DBMultipleChoiceAnswer answer : question.getMultipleChoiceAnswers()) {

                    DBSurveyParticipantAnswer currentAnswer = multiAnswers.get(answer.getId());
                    // One Boolean per choice, in the same choice order as the headers. With
                    // choices A, B and C where A and C were picked, the cells are true, false,
                    // true, which YesNoCellProcessor writes as yes, no, yes.
                    rowBuilder.add(Boolean.valueOf(currentAnswer != null));
                }
            }

        }
    }

}
