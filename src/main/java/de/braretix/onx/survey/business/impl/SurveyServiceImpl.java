/*
 * Manages surveys that hang under a parent id: base data, questions with their multiple-choice
 * options, participant answers, aggregated results, teasers and details. Reads go through the
 * shared cache under one of four cache names and fall back to the DAO, storing what they load.
 * Each write path deletes the cache keys it affects, so the next read refills them from the DAO.
 * Deletions of surveys, questions and single-person answers run through the deletion service
 * inside a transaction callback. As a membership handler, it removes a person's answers from
 * auto-delete surveys of an entity once that person loses member rights there.
 */
package de.braretix.onx.survey.business.impl;

import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMembershipUpdateHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.business.events.SurveyPublishedEvent;
import de.braretix.onx.survey.integration.persistence.SurveyDAO;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;
import de.braretix.onx.survey.shared.model.SurveyAnswerResult;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyModuleData;
import de.braretix.onx.survey.shared.model.SurveyParticipantAnswerValidator;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;
import de.braretix.onx.survey.shared.model.SurveyResult;
import de.braretix.onx.survey.shared.model.SurveyTeaser;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.toolbox.clock.Clock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.util.StringUtils;

/**
 * Implementation of the Survey Service
 *
 */
@Service
public class SurveyServiceImpl implements SurveyService, EntityMembershipUpdateHandler {
    private static final Logger LOG = LoggerFactory.getLogger(SurveyServiceImpl.class);
    /**
     * Holds single surveys, per-parent survey lists, per-survey participant answers and computed
     * results; the write methods below evict these entries by key rather than updating them in
     * place.
     */
    @Autowired
    private MemcachedClientCache _cache;
    /**
     * Used only by deleteDependentSurveys, whose key set it deletes from within an action attached
     * to the deletion context.
     */
    @Autowired
    private CacheHelper _cacheHelper;
    @Autowired
    private SurveyDAO _surveyDAO;
    @Autowired
    private ItemService _itemService;
    @Autowired
    private EntityService _entityService;
    @Autowired
    private PersonService _personService;
    @Autowired
    private ProfileTeaserService _profileTeaserService;
    @Autowired
    private I18nService _i18nService;
    /**
     * Wraps the replacement of a survey's question set in saveQuestions in one transaction
     * callback.
     */
    @Autowired
    private TransactionHelper _transactionHelper;
    /**
     * Runs DAO deletes inside a transaction callback that also receives a delete action, keyed by
     * the survey id and the deleting person.
     */
    @Autowired
    private DeletionService _deletionService;
    /**
     * Receives a SurveyPublishedEvent when a survey gets its first questions in saveQuestions.
     */
    @Autowired
    private JCEventBus _eventBus;
    /**
     * Supplies the current date that isExpired compares against.
     */
    @Autowired
    private Clock _clock;

    /**
     * Names of the four cache regions; every CacheKey in this class pairs one of these names with
     * a survey or parent id.
     */
    private enum SurveyServiceCacheName implements CacheName {
        KEY_SURVEY_BY_ID("surveyById"),
        KEY_SURVEYS_BY_PARENT_ID("surveysByParentId"),
        KEY_PARTICIPANT_ANSWERS_BY_SURVEY_ID("getParticipantAnswersBySurveyId"),
        KEY_GET_SURVEY_RESULT("getSurveyResult");

        private final String _cacheName;

        private SurveyServiceCacheName(@Nonnull final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }

    }

    /**
     * Rejects a null survey, one that already has an id (that would be an update) or one without a
     * parent, then sets the caller as owner before the DAO insert and returns the id the survey
     * carries afterwards.
     */
    @Override
    public SurveyId insertSurveyBaseData(final PersonId personId, final DBSurvey survey)
            throws ServiceException {

        if (survey == null || survey.getId() != null// check for update
                || survey.getParentId() == null) {
            throw new ServiceException("Illegal survey to insert");
        }

        survey.setOwnerId(personId);
        _surveyDAO.insertSurveyBaseData(survey);

        // Evicts the parent's survey list, so that getSurveyTeasersByParentId shows the new survey
        // on its next call.
        deleteSurveyCache(survey);

        return survey.getId();
    }

    /**
     * Component creation hook; surveys need no setup when a component is created for entities.
     */
    @Override
    public void create(final ComponentType componentType, final Iterable<DBEntity> entities,
            final ServerEventCollector eventCollector) {
        // do nothing
    }

    /**
     * Component creation hook for a profile parent; also intentionally empty.
     */
    @Override
    public void create(final ProfileItem parentProfileItem, final ComponentType componentType,
            final ServerEventCollector eventCollector) {
        // do nothing
    }

    /**
     * Deletes the given surveys in one DAO call right away, but defers cache eviction by attaching
     * it to the deletion context. Returns before touching the DAO or the cache when the id
     * collection is empty.
     */
    @Override
    public void deleteDependentSurveys(final Iterable<SurveyId> surveyIds, final GlobalId parentId,
            final DeletionContext deletionContext) {
        if (CollectionUtil.isEmpty(surveyIds)) {
            return;
        }
        _surveyDAO.deleteSurveysByIds(surveyIds);
        final ImmutableSet.Builder<CacheKey> keyBuilder = ImmutableSet.builder();
        // For each survey, its own entry, its answer list and its computed result are evicted; the
        // parent list is added once after the loop.
        for (SurveyId surveyId : surveyIds) {
            keyBuilder.add(createSurveyByIdCacheKey(surveyId));
            keyBuilder.add(createParticipantAnswersBySurveyIdCacheKey(surveyId));
            keyBuilder.add(createSurveyResultByIdCacheKey(surveyId));
        }
        keyBuilder.add(createSurveyByParentIdCacheKey(parentId));
        // Building a set drops duplicate keys if the same survey id appears twice.
        final ImmutableSet<CacheKey> cacheKeys = keyBuilder.build();

        deletionContext.attach(() -> _cacheHelper.delete(cacheKeys));
    }

    /**
     * Read-through lookup of all surveys under a parent; the cached list is shared, so callers
     * page over it without changing it.
     */
    private List<DBSurvey> getSurveyByParentId(final GlobalId parentId) {
        final CacheKey key = createSurveyByParentIdCacheKey(parentId);
        @SuppressWarnings("unchecked")
        List<DBSurvey> result = _cache.get(key);
        if (result == null) {
            result = _surveyDAO.getSurveysByParentId(parentId);
            _cache.add(key, result);
        }
        return result;
    }

    private CacheKey createSurveyByParentIdCacheKey(final GlobalId parentId) {
        return new CacheKey(SurveyServiceCacheName.KEY_SURVEYS_BY_PARENT_ID, parentId);
    }

    /**
     * A null person counts as not having participated. Otherwise the person's answers are read
     * straight from the DAO, uncached, so the result reflects answers saved a moment ago.
     */
    @Override
    public boolean hasParticipateSurvey(final PersonId personId, final SurveyId surveyId) {
        if (personId == null) {
            return false;
        }
        return !CollectionUtil.isEmpty(getParticipantAnswersByPersonIdAndSurveyId(personId, surveyId));
    }

    /**
     * Read-through lookup of a single survey by id; the entry stays cached until one of the
     * eviction methods removes it.
     */
    @Override
    public DBSurvey getBySurveyId(final SurveyId id) {
        final CacheKey cacheKey = createSurveyByIdCacheKey(id);
        DBSurvey result = _cache.get(cacheKey);
        if (result == null) {
            result = _surveyDAO.getSurveyById(id);
            _cache.add(cacheKey, result);
        }
        return result;
    }

    private CacheKey createSurveyByIdCacheKey(final SurveyId id) {
        return new CacheKey(SurveyServiceCacheName.KEY_SURVEY_BY_ID, id);
    }

    /**
     * A survey without an expiry date never expires. Otherwise it is expired only when now is
     * strictly after that date, so at the exact expiry instant it is still open.
     */
    @Override
    public boolean isExpired(final DBSurvey survey) {
        Date expiredDate = survey.getExpiredDate();
        return expiredDate != null && _clock.nowDate().after(expiredDate);
    }

    /**
     * Requires an id, which a fresh insert lacks, and a parent id, and the survey must exist in
     * the store; otherwise a ServiceException is thrown before anything is written.
     */
    @Override
    public void updateSurveyBaseData(final DBSurvey survey) throws ServiceException {

        if (survey == null || survey.getId() == null // check for insert
                || survey.getParentId() == null) {
            throw new ServiceException("Illegal survey to update");
        }

        final DBSurvey fromDB = getBySurveyId(survey.getId());
        if (fromDB == null) {
            throw new ServiceException("Survey does not exists. " + "Can't update not exisiting survey base data");
        }
        // getSurveyResultById decides from this flag whether to load and show the names of
        // answerers. Keeping the stored value means an update cannot expose the names behind
        // answers given to an anonymous survey.
        survey.setAnonym(fromDB.isAnonym()); // anonymity can't be changed

        _surveyDAO.updateSurveyBaseData(survey);

        deleteSurveyCache(survey);
    }

    /**
     * Replaces the whole question set of a survey after an update permission check. When people
     * have already answered and forceSave is false, nothing is written and the result reports
     * failure together with the participant count. Otherwise all questions are validated first,
     * then old questions are deleted and new ones inserted inside one transaction.
     */
    @Override
    public QuestionSaveResult saveQuestions(final SurveyId id, final List<DBSurveyQuestion> questions,
            final boolean forceSave, final AuthorizationCheckContextWithUserId authorizationContext)
            throws ServiceException {

        if (CollectionUtil.isEmpty(questions)) {
            throw new ServiceException("saveQuestions() with no questions to save called");
        }

        final DBSurvey survey = getBySurveyId(id);
        if (survey == null) {
            throw new InvalidIdServiceException("Survey with ID " + id + " does not exist (anymore)");
        }

        authorizationContext.check(new SurveyItem(survey), StaticAction.SURVEY_UPDATE);

        // Computed from the cached state before the save: a survey with no questions yet counts as
        // unpublished, so only its first successful question save posts the published event.
        final boolean wasUnpublished = CollectionUtil.isEmpty(survey.getQuestions());

        final QuestionSaveResult result = new QuestionSaveResult();
        result.setCountOfParticipants(getParticipantCount(id));

        // Example: with 3 participants and forceSave false, the caller gets saveSuccess false and
        // count 3, and may repeat the call with forceSave true to overwrite.
        if (result.getCountOfParticipants() > 0 && !forceSave) {
            result.setSaveSuccess(false);
            return result;
        }

        // Validation runs before the transaction starts, so invalid input leaves the stored
        // questions untouched. It also clears the option lists of free-text questions, which keeps
        // them out of the option insert below.
        validateQuestions(questions);

        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus transactionstatus) {
                // The old questions are removed before the inserts inside the same callback, so
                // the survey never holds both the old and the new set.
                deleteQuestions(survey, authorizationContext.getUserId());

                // Options are collected across all questions and inserted in one batch. Each
                // option's question id is read after insertQuestionBaseData, which is the point
                // where the question's id is available to copy.
                List<DBMultipleChoiceAnswer> answers = new ArrayList<>(100);
                for (DBSurveyQuestion q : questions) {
                    q.setSurveyId(id);
                    _surveyDAO.insertQuestionBaseData(q);
                    if (!q.isFreetextAnswer()) {
                        for (DBMultipleChoiceAnswer answer : q.getMultipleChoiceAnswers()) {
                            answer.setQuestionId(q.getId());
                            answers.add(answer);
                        }
                    }
                }
                _surveyDAO.insertMultipleChoiceAnswers(answers);
                result.setSaveSuccess(true);
            }
        });

        // Besides the survey entry and parent list, this also evicts answers and results, because
        // the result view is built from the question set.
        deleteSurveyCache(survey);

        if (wasUnpublished) {
            _eventBus.post(new SurveyPublishedEvent(survey));
        }
        return result;
    }

    /**
     * A survey without stored questions skips the deletion service call entirely. Otherwise the
     * delete is recorded under the survey id and the deleting person with the question descriptor.
     */
    private void deleteQuestions(@Nonnull final DBSurvey survey, @Nonnull final PersonId deletingPersonId) {
        if (survey.getQuestions().isEmpty()) {
            return;
        }
        _deletionService.deleteInTransactionWithDeleteAction(survey.getId(), deletingPersonId,
                DeleteActionDescriptor.SURVEY_QUESTIONS, new TransactionCallbackWithDeleteAction<Object>() {
                    @Override
                    public Object doInTransactionWithDeleteAction(final TransactionStatus status,
                            final DeleteAction deleteAction) {
                        _surveyDAO.deleteQuestionsBySurveyId(survey.getId());
                        return this;
                    }
                });
    }

    /**
     * hasText rejects questions that are empty or whitespace only. Free-text questions have their
     * option list set to null, so any options a client sent with them are dropped.
     */
    private void validateQuestions(@Nonnull final List<DBSurveyQuestion> questions)
            throws ServiceException {
        for (DBSurveyQuestion q : questions) {
            if (!StringUtils.hasText(q.getQuestion())) {
                throw new ServiceException("Question must not be blank");
            }
            if (!q.isFreetextAnswer()) {
                validateMultipleChoiceQuestion(q);
            } else { // free text question
                q.setMultipleChoiceAnswers(null);
            }
        }
    }

    /**
     * Checks that a multiple-choice question has at least one option, that no option text is
     * blank, and that the min and max answer counts fit the number of options.
     */
    private void validateMultipleChoiceQuestion(@Nonnull final DBSurveyQuestion q)
            throws ServiceException {
        if (CollectionUtil.isEmpty(q.getMultipleChoiceAnswers())) {
            throw new ServiceException("Question expected, but no question was defined");
        }
        for (Iterator<DBMultipleChoiceAnswer> iterator = q.getMultipleChoiceAnswers().iterator(); iterator.hasNext();) {
            DBMultipleChoiceAnswer next = iterator.next();
            if (!StringUtils.hasText(next.getAnswer())) {
                throw new ServiceException("Answer must not be blank");
            }
        }

        // Missing bounds default to 0 and to the option count. Example with 4 options: min null,
        // max null gives 0..4 and passes; min 3, max 2 fails the first check; max 5 fails the
        // second check.
        int min = q.getMinAnswers() == null ? 0 : q.getMinAnswers();
        int max = q.getMaxAnswers() == null ? q.getMultipleChoiceAnswers().size() : q.getMaxAnswers();
        if (min > max) {
            throw new ServiceException("min value must not be bigger than max value");
        }
        if ((min > q.getMultipleChoiceAnswers().size())
                || (max > q.getMultipleChoiceAnswers().size())) {
            throw new ServiceException("min/max value must not be bigger than the count of defined questions");
        }
    }

    /**
     * Read from the DAO each time, not cached.
     */
    private int getParticipantCount(final SurveyId id) {
        return _surveyDAO.getParticipantCount(id);
    }

    /**
     * Evicts every cache entry tied to one survey: its own entry, its parent's list, its answer
     * list and its computed result.
     */
    private void deleteSurveyCache(@Nonnull final DBSurvey survey) {
        _cache.delete(createSurveyByIdCacheKey(survey.getId()));
        _cache.delete(createSurveyByParentIdCacheKey(survey.getParentId()));
        deleteParticipantAnswersCache(survey.getId());
    }

    /**
     * An id with no survey returns quietly, so repeated deletes are harmless. Otherwise the delete
     * permission is checked, the row is deleted through the deletion service, and then the
     * survey's cache entries are evicted.
     */
    @Override
    public void deleteSurvey(final SurveyId surveyId, final AuthorizationCheckContextWithUserId authorizationContext)
            throws ServiceException {

        final DBSurvey survey = getBySurveyId(surveyId);
        if (survey == null) {
            return; // already deleted
        }

        authorizationContext.check(new SurveyItem(survey), StaticAction.SURVEY_DELETE);

        _deletionService.deleteInTransactionWithDeleteAction(surveyId, authorizationContext.getUserId(),
                new TransactionCallbackWithDeleteAction<Object>() {

                    @Override
                    public Object doInTransactionWithDeleteAction(final TransactionStatus status,
                            final DeleteAction deleteAction) {
                        _surveyDAO.deleteSurveysByIds(ImmutableSet.of(surveyId));
                        return this;
                    }
                });

        deleteSurveyCache(survey);
    }

    /**
     * Stores the caller's answers for one survey after checks on permission, expiry and
     * per-question validation. If the caller has answered before, their old answers are deleted
     * first, so a save replaces them rather than adding to them.
     */
    @Override
    public void saveSurveyParticipantAnswers(final SurveyId surveyId,
            final List<DBSurveyParticipantAnswer> answers, final AuthorizationCheckContextWithUserId authorizationContext)
            throws ServiceException {

        final PersonId personId = authorizationContext.getUserId();

        Set<Action> may;
        try {
            // Both actions are asked for in one call on the survey item; an unknown survey id
            // surfaces as InvalidIdServiceException.
            may = authorizationContext.may(_itemService.getByIdNonNull(surveyId),
                    ImmutableSet.of(StaticAction.SURVEY_PARTICIPATE, StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER));
        } catch (InvalidIDException e) {
            throw new InvalidIdServiceException();
        }
        // Entry is allowed with the participate permission, or with the change-own-answer
        // permission when the caller has already answered. Example: a caller with only
        // change-own-answer who has never answered is denied here.
        if (!may.contains(StaticAction.SURVEY_PARTICIPATE)
                && (!may.contains(StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER)
                || !hasParticipateSurvey(personId, surveyId))) {
            throw new PermissionDeniedException();
        }

        final DBSurvey survey = getBySurveyId(surveyId);
        if (survey == null) {
            throw new ServiceException("Survey does not exists");
        }
        // Expiry is checked only after permission, so unauthorized callers get a permission error
        // even on expired surveys.
        if (isExpired(survey)) {
            throw new PermissionDeniedException("Survey is expired");
        }

        // A caller who has already answered needs change-own-answer, even when they also hold
        // participate.
        final boolean hasParticipatedSurvey = hasParticipateSurvey(personId, surveyId);
        if (hasParticipatedSurvey) {
            if (!(may.contains(StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER))) {
                throw new PermissionDeniedException();
            }
        }

        Map<SurveyQuestionId, DBSurveyQuestion> questionsById = new HashMap<>(survey.getQuestions().size());
        for (DBSurveyQuestion question : survey.getQuestions()) {
            questionsById.put(question.getId(), question);
        }

        // Localized texts for the caller's locale, handed to the validator for its messages.
        SurveyConstants surveyConstants = _i18nService
                .createProxy(SurveyConstants.class, authorizationContext.getLocale());
        SurveyMessages surveyMessages = _i18nService
                .createProxy(SurveyMessages.class, authorizationContext.getLocale());

        Map<DBSurveyQuestion, List<DBSurveyParticipantAnswer>> answersByQuestions = new HashMap<>(survey
                .getQuestions().size());
        // Groups the submitted answers by question. An answer whose question id does not belong to
        // this survey aborts with IllegalStateException before anything is deleted or inserted.
        for (DBSurveyParticipantAnswer answer : answers) {
            DBSurveyQuestion surveyQuestion = questionsById.get(answer.getQuestionId());

            if (surveyQuestion == null) {
                throw new IllegalStateException("The answers to save is not an answers for the given surveyId "
                        + surveyId.getId());
            }

            // The participant is always set from the authorization context, overriding whatever id
            // the client sent.
            answer.setParticipantId(personId);

            List<DBSurveyParticipantAnswer> list = answersByQuestions.get(surveyQuestion);
            if (list == null) {
                list = new ArrayList<>();
                answersByQuestions.put(surveyQuestion, list);
            }
            list.add(answer);
        }

        // Only questions that received at least one answer are validated, because the loop runs
        // over the grouped map; questions left out entirely are not checked here.
        for (Map.Entry<DBSurveyQuestion, List<DBSurveyParticipantAnswer>> entry : answersByQuestions.entrySet()) {
            // Validate all answers of one question for minAnswer/maxAnswer
            try {
                SurveyParticipantAnswerValidator.validate(entry.getKey(), entry.getValue(), surveyConstants,
                        surveyMessages);
            } catch (ValidationException e) {
                throw new ServiceException("Answers invalid: " + e.getMessage());
            }
        }

        if (hasParticipatedSurvey) {
            // user want to overwrite his existing answers
            // so delete all old answers and insert the new answers
            deleteParticipantAnswersByPersonIdAndSurveyId(personId, surveyId);
        }

        // The eviction of answers and results makes the next getSurveyResultById call recompute
        // the result with these answers.
        _surveyDAO.insertParticipantAnswers(answers);
        deleteSurveyCache(survey);
    }

    /**
     * Deletes all answers of one person for one survey through the deletion service, with the
     * participant-answer descriptor, then evicts that survey's answer list and result.
     */
    private void deleteParticipantAnswersByPersonIdAndSurveyId(@Nonnull final PersonId personId,
                                                               @Nonnull final SurveyId surveyId) throws ServiceException {
        _deletionService.deleteInTransactionWithDeleteAction(surveyId, personId,
                DeleteActionDescriptor.SURVEY_PARTICIPANT_ANSWERS,
                new TransactionCallbackWithDeleteAction<Object>() {

                    @Override
                    public Object doInTransactionWithDeleteAction(final TransactionStatus status,
                                                                  final DeleteAction deleteAction) {
                        _surveyDAO.deleteParticipantAnswersByPersonIdAndSurveyId(personId, surveyId);
                        return this;
                    }
                });
        deleteParticipantAnswersCache(surveyId);

    }

    /**
     * Read from the DAO without caching; used for participation checks and for the current user's
     * answers in teasers.
     */
    private ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersByPersonIdAndSurveyId(
            final PersonId personId, final SurveyId surveyId) {
        return _surveyDAO.getParticipantAnswersByPersonIdAndSurveyId(personId, surveyId);
    }

    /**
     * Requires change-own-answer on the survey id, then removes only the caller's own answers.
     */
    @Override
    public void deleteSurveyParticipantAnswers(final SurveyId surveyId,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        authorizationContext.check(surveyId, StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER);
        deleteParticipantAnswersByPersonIdAndSurveyId(authorizationContext.getUserId(), surveyId);
    }

    /**
     * Returns the cached result when present, and null when the survey does not exist. Otherwise
     * it aggregates all answers into one entry per multiple-choice option or per distinct
     * free-text answer, with counts and, for non-anonymous surveys, the names of those who
     * answered. The computed result is then cached.
     */
    @Override
    public SurveyResult getSurveyResultById(final SurveyId surveyId) {
        CacheKey key = createSurveyResultByIdCacheKey(surveyId);
        SurveyResult result = _cache.get(key);
        if (result != null) {
            return result;
        }

        final DBSurvey survey = getBySurveyId(surveyId);
        if (survey == null) {
            return null;
        }

        final List<DBSurveyParticipantAnswer> answers = getParticipantAnswersBySurveyId(surveyId);

        final ImmutableListMultimap.Builder<SurveyQuestionId, SurveyAnswerResult> answerResultBuilder = ImmutableListMultimap
                .builder();
        final ImmutableSetMultimap.Builder<SurveyQuestionId, PersonId> questionParticipants = ImmutableSetMultimap
                .builder();

        // Distinct participants over all questions; its size becomes the overall participant
        // count.
        Set<PersonId> allParticipants = new HashSet<>(300);

        // Keys are either a multiple-choice option id or a string made of the question id and the
        // normalized free text, which is why the key type is Object.
        Map<Object, SurveyAnswerResult> answersResultByKey = new HashMap<>(300);

        // Each answer adds its participant to answeredBy with an empty placeholder name. Because
        // answeredBy is a map, a person is counted once per result. Example: answers " Yes" and
        // "yes" to the same question share the key questionId:yes and give one result with text
        // "Yes" answered by both people.
        for (DBSurveyParticipantAnswer answer : answers) {
            allParticipants.add(answer.getParticipantId());
            final SurveyAnswerResult answerResult = getAnswerResult(answerResultBuilder,
                    answersResultByKey, answer);
            answerResult.getAnsweredBy().put(answer.getParticipantId(), "");
            questionParticipants.put(answer.getQuestionId(), answer.getParticipantId());

        }

        // only fetch user names if they can be displayed
        Map<PersonId, DBPerson> simplePersonsMapByIds = survey.isAnonym() ? null : _personService
                .getPersonsByIds(allParticipants);

        // populate participants within answerresults
        ImmutableListMultimap<SurveyQuestionId, SurveyAnswerResult> answerResults = answerResultBuilder.build();
        // The count is taken from answeredBy before that map is dropped for anonymous surveys, so
        // anonymous results still show how many answered.
        for (SurveyAnswerResult surveyAnswerResult : answerResults.values()) {
            surveyAnswerResult.setParticipantCount(surveyAnswerResult.getAnsweredBy().size());

            if (survey.isAnonym()) {
                // do not display answered user information if survey is anonymous
                surveyAnswerResult.setAnsweredBy(null);
            } else {
                // display answered user information instead
                if (simplePersonsMapByIds != null) {
                    // Replaces the empty placeholders with full names. Only values of existing
                    // keys are overwritten, so iterating the key set while calling put is allowed.
                    for (PersonId personId : surveyAnswerResult.getAnsweredBy().keySet()) {

                        DBPerson person = simplePersonsMapByIds.get(personId);
                        surveyAnswerResult.getAnsweredBy().put(personId, person.getFullName());

                    }
                }
            }
        }

        final SurveyResult newResult = new SurveyResult();
        newResult.setSurvey(survey);
        newResult.setParticipantCount(allParticipants.size());
        newResult.setAnswerResults(answerResults);
        // The set multimap stores each question and participant pair once, so each question's
        // count in the multiset is its number of distinct participants. Example: one person
        // choosing two options of Q1 adds 1 to Q1.
        newResult.setQuestionParticipantCounts(ImmutableMultiset.copyOf(questionParticipants.build().keys()));
        _cache.add(key, newResult);
        return newResult;
    }

    private CacheKey createSurveyResultByIdCacheKey(final SurveyId surveyId) {
        return new CacheKey(SurveyServiceCacheName.KEY_GET_SURVEY_RESULT, surveyId);
    }

    /**
     * Finds or creates the aggregate for one answer. Free text is matched case-insensitively after
     * trimming; any other answer is matched by its option id. A new aggregate is added to the
     * builder under its question only when it is created, so the builder holds each aggregate
     * once.
     */
    private SurveyAnswerResult getAnswerResult(
            final ImmutableListMultimap.Builder<SurveyQuestionId, SurveyAnswerResult> answerResults,
            final Map<Object, SurveyAnswerResult> answersResultByKey, final DBSurveyParticipantAnswer answer) {
        if (StringUtils.hasLength(answer.getFreetextAnswer())) {
            final String freetextKey = Joiner.on(":").join(answer.getQuestionId(),
                    answer.getFreetextAnswer().trim().toLowerCase());
            SurveyAnswerResult cached = answersResultByKey.get(freetextKey);
            if (cached != null) {
                return cached;
            }
            SurveyAnswerResult newAnswerResult = new SurveyAnswerResult();
            // The stored text is only trimmed, not lowercased, so the result shows the wording of
            // the first matching answer.
            newAnswerResult.setFreetextAnswers(answer.getFreetextAnswer().trim());

            answersResultByKey.put(freetextKey, newAnswerResult);
            newAnswerResult.setAnsweredBy(new LinkedHashMap<PersonId, String>());
            answerResults.put(answer.getQuestionId(), newAnswerResult);
            return newAnswerResult;
        }

        SurveyAnswerResult answerResult = answersResultByKey.get(answer.getMultipleChoiceAnswerId());
        if (answerResult != null) {
            return answerResult;
        }
        SurveyAnswerResult newAnswerResult = new SurveyAnswerResult();
        newAnswerResult.setMultipleChoiceAnswerId(answer.getMultipleChoiceAnswerId());
        answersResultByKey.put(answer.getMultipleChoiceAnswerId(), newAnswerResult);
        newAnswerResult.setAnsweredBy(new LinkedHashMap<PersonId, String>());
        answerResults.put(answer.getQuestionId(), newAnswerResult);
        return newAnswerResult;
    }

    /**
     * Public variant that first checks SURVEY_READ_RESULT on the survey id, then uses the cached
     * lookup below.
     */
    @Override
    public ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersBySurveyId(final SurveyId surveyId,
            final AuthorizationCheckContextWithUserId authorizationContext) {

        authorizationContext.check(surveyId, StaticAction.SURVEY_READ_RESULT);

        return getParticipantAnswersBySurveyId(surveyId);
    }

    /**
     * Read-through lookup of all answers to a survey; it feeds getSurveyResultById and is evicted
     * together with the result.
     */
    @Nonnull
    private ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersBySurveyId(@Nonnull final SurveyId surveyId) {
        final CacheKey cacheKey = createParticipantAnswersBySurveyIdCacheKey(surveyId);
        ImmutableList<DBSurveyParticipantAnswer> result = _cache.get(cacheKey);
        if (result == null) {
            result = _surveyDAO.getParticipantAnswersBySurveyId(surveyId);
            _cache.add(cacheKey, result);
        }
        return result;
    }

    private CacheKey createParticipantAnswersBySurveyIdCacheKey(final SurveyId surveyId) {
        return new CacheKey(SurveyServiceCacheName.KEY_PARTICIPANT_ANSWERS_BY_SURVEY_ID, surveyId);
    }

    /**
     * The result is computed from the answer list, so both are always evicted together to keep
     * them consistent.
     */
    private void deleteParticipantAnswersCache(final SurveyId surveyId) {
        _cache.delete(createParticipantAnswersBySurveyIdCacheKey(surveyId));
        _cache.delete(createSurveyResultByIdCacheKey(surveyId));
    }

    /**
     * A removed member is handled like a change to an empty role set.
     */
    @Override
    public void onEntityMemberDelete(final EntityId entityId, final PersonId personId) {
        onEntityMembershipChange(entityId, personId, ImmutableSet.<EntityMemberRole>of());
    }

    /**
     * Answers are touched only when the new roles no longer give member rights; any role change
     * that keeps member rights does nothing.
     */
    @Override
    public void onEntityMembershipChange(final EntityId entityId, final PersonId personId,
            final ImmutableSet<EntityMemberRole> newRoles) {
        if (!EntityMemberRoles.hasMemberRights(newRoles)) {
            deleteParticipantAnswersIfNecessary(entityId, personId);
        }
    }

    /**
     * Loads every survey the person has answered, keeps those whose parent is this entity and that
     * have auto-delete set, and deletes the person's answers to those surveys in one DAO call.
     */
    private void deleteParticipantAnswersIfNecessary(final EntityId entityId, final PersonId personId) {
        final List<SurveyId> surveyIds = _surveyDAO.getParticipatedSurveyIdsByPersonId(personId);

        final Map<SurveyId, DBSurvey> surveys = getSurveysByIds(surveyIds);

        final Set<SurveyId> toDeleteSet = new HashSet<>(surveys.size());

        for (Map.Entry<SurveyId, DBSurvey> entry : surveys.entrySet()) {
            final DBSurvey survey = entry.getValue();
            if (entityId.equals(survey.getParentId()) && survey.isAutoDeleteAnswer()) {
                toDeleteSet.add(survey.getId());
            }
        }

        deleteParticipantAnswersByPersonIdAndSurveyIds(personId, toDeleteSet);
    }

    /**
     * Fetches surveys by id, checking the cache in one bulk call and loading only the misses from
     * the DAO, which are then cached. Ids that exist in neither the cache nor the DAO are absent
     * from the returned map. Example: ids [1,2,3] with only 2 cached gives 2 from the cache, and
     * the DAO is asked for [1,3].
     */
    @Override
    public Map<SurveyId, DBSurvey> getSurveysByIds(final Collection<SurveyId> surveyIds) throws ServiceException {
        final List<CacheKey> keys = new ArrayList<>(surveyIds.size());
        for (SurveyId id : surveyIds) {
            keys.add(createSurveyByIdCacheKey(id));
        }

        final Map<CacheKey, DBSurvey> cached = _cache.getBulk(keys);

        // check, what is in the cache and what is not
        final List<SurveyId> uncachedIds = new ArrayList<>(surveyIds);

        Iterator<SurveyId> it = uncachedIds.iterator();

        // Sized for all requested ids, since the map collects hits from both the cache and the
        // DAO.
        final Map<SurveyId, DBSurvey> map = new HashMap<>(uncachedIds.size());

        while (it.hasNext()) {
            SurveyId id = it.next();
            DBSurvey fromCache = cached.get(createSurveyByIdCacheKey(id));
            if (fromCache != null) {
                it.remove();
                map.put(id, fromCache);
            }
        }

        if (!uncachedIds.isEmpty()) {
            List<DBSurvey> fromDB = _surveyDAO.getSurveysByIds(uncachedIds);
            for (DBSurvey survey : fromDB) {
                _cache.add(createSurveyByIdCacheKey(survey.getId()), survey);
                map.put(survey.getId(), survey);
            }
        }

        return map;
    }

    /**
     * Deletes answers with a direct DAO call, without the deletion service. Only the answer and
     * result caches are evicted, because the surveys themselves are unchanged.
     */
    private void deleteParticipantAnswersByPersonIdAndSurveyIds(final PersonId personId,
            final Collection<SurveyId> surveyIds) throws ServiceException {
        if (CollectionUtil.isEmpty(surveyIds)) {
            return;
        }

        _surveyDAO.deleteParticipantAnswersByPersonIdAndSurveyIds(personId, surveyIds);
        for (SurveyId surveyId : surveyIds) {
            deleteParticipantAnswersCache(surveyId);
        }
    }

    /**
     * Both module data variants use the item's own id as the parent of its surveys.
     */
    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
            final ComponentType componentType) throws InvalidIDException {
        return getModuleData(authorizationContext, entity.getId());
    }

    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext,
            final ProfileItem person, final ComponentType componentType) throws InvalidIDException {
        return getModuleData(authorizationContext, person.getId());
    }

    /**
     * Module data for a page: the first single teaser from offset 0, plus whether the viewer may
     * create surveys under this parent.
     */
    @Nonnull
    private ModuleData getModuleData(@Nonnull final SearchAuthorizationCheckContext authorizationContext,
            @Nonnull final GlobalId parentId) throws InvalidIDException {
        final int limitOfEntriesForMainPage = 1;
        return new SurveyModuleData(parentId, limitOfEntriesForMainPage,
                0, getSurveyTeasersByParentId(parentId, 0, limitOfEntriesForMainPage, authorizationContext),
                authorizationContext.may(parentId, StaticAction.SURVEY_CREATE));
    }

    /**
     * Pages over the cached survey list of a parent. A limit above MAX_SURVEYS_PER_REQUEST is
     * rejected, and the returned list carries the total number of surveys as its max count.
     */
    @Override
    public ListAndCount<SurveyTeaser> getSurveyTeasersByParentId(final GlobalId parentId, final int offset,
            final int limit, final AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException {
        // set max limit for paging
        final int maxLimit = MAX_SURVEYS_PER_REQUEST;
        if (limit > maxLimit) {
            throw new IllegalArgumentException("Limit over " + maxLimit + " not allowed");
        }

        final List<DBSurvey> allSurveys = getSurveyByParentId(parentId);

        final ListAndCount<DBSurvey> resultSurveys = CollectionUtil.nullSafeListAndCount(allSurveys, offset, limit);

        ListAndCount<SurveyTeaser> result = new ListAndCount<>(resultSurveys.size());
        result.setMaxCount(resultSurveys.getMaxCount());

        for (DBSurvey survey : resultSurveys) {
            result.add(getSurveyTeaser(survey, authorizationContext));
        }

        return result;
    }

    @Override
    public SurveyTeaser getSurveyTeaser(final DBSurvey survey,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        final SurveyTeaser s = new SurveyTeaser();
        initSurvey(authorizationContext, survey, s);
        return s;
    }

    /**
     * Fills the parts shared by teasers and details. Allowed actions are computed on the survey
     * item, and title, id, owner and the viewer's own answers are always set. Survey data and the
     * expiry flag are included only when the viewer may read the survey.
     */
    private void initSurvey(final AuthorizationCheckContextWithUserId authorizationContext,
            final DBSurvey survey, final SurveyTeaser toInit) throws ServiceException {
        final PersonId personId = authorizationContext.getUserId();
        try {
            toInit.setAllowedActions(authorizationContext.may(_itemService.getByIdNonNull(survey.getId()),
                    ImmutableSet.of(StaticAction.SURVEY_DELETE, StaticAction.SURVEY_READ,
                            StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER, StaticAction.SURVEY_PARTICIPATE,
                            StaticAction.SURVEY_READ_RESULT, StaticAction.SURVEY_UPDATE)));
        } catch (InvalidIDException e) {
            throw new InvalidIdServiceException();
        }

        toInit.setTitle(survey.getTitle());
        toInit.setSurveyId(survey.getId());

        toInit.setOwner(_profileTeaserService.getPersonTeaserByIdNonnull(survey.getOwnerId(), authorizationContext));

        if (toInit.getAllowedActions().contains(StaticAction.SURVEY_READ)) {
            toInit.setSurveyData(survey);
            toInit.setExpired(isExpired(survey));
        }

        toInit.setCurrentUserAnswers(getParticipantAnswersByPersonIdAndSurveyId(personId, survey.getId()));

    }

    /**
     * Returns null when the survey is missing, or when its parent entity id cannot be resolved;
     * the second case is logged. The details add the parent entity info, the owner teaser and a
     * participant count read from the DAO.
     */
    @Override
    public SurveyDetails getSurveyDetailsById(final SurveyId surveyId,
            final AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException {
        final DBSurvey survey = getBySurveyId(surveyId);

        if (survey == null) {
            return null;
        }

        final SurveyDetails result = new SurveyDetails();
        initSurvey(authorizationContext, survey, result);

        EntityId parentEntityId;
        try {
            parentEntityId = _itemService.getParentEntityId(new SurveyItem(survey));
            if (parentEntityId == null) {
                LOG.warn("Survey " + survey.getId() + " denotes invalid parent ID");
                // Handle this silently --> do not throw an Exception...
                return null;
            }
        } catch (InvalidIDException e) {
            throw new InvalidIdServiceException();
        }
        result.setParentEntity(InvalidIdServiceException.check(_entityService.getInfoById(parentEntityId,
                authorizationContext)));

        result.setSurveyOwner(_profileTeaserService.getPersonTeaserById(survey.getOwnerId(), authorizationContext));

        result.setParticipantCount(getParticipantCount(surveyId));

        return result;
    }

    @Override
    public ImmutableSet<SurveyId> getSurveyIdsByParentId(final GlobalId parentId) {
        return _surveyDAO.getSurveyIdsByParentId(parentId);
    }

    /**
     * Checks that the caller may read the entity's details, then returns whatever survey id the
     * DAO records for new members of that entity.
     */
    @Override
    public SurveyId getRedirectSurveyOnNewMembership(final EntityId entityId,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        authorizationContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
        return _surveyDAO.getRedirectSurveyOnNewMembership(entityId);
    }
}
