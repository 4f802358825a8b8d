/*
 * Implements SurveyDAO as a Spring service that forwards each call to an iBATIS statement builder
 * created for "Survey" mappings. Each method names one mapped statement and supplies its input in
 * one of four ways: a model object, a single id, named key/value parameters, or a set sent through
 * the builder's partition path. Collection inputs are first copied into an ImmutableSet, so
 * duplicate elements collapse and null elements are rejected by Guava. The injected Clock is used
 * only to stamp a survey's creation date on insert.
 */
package de.braretix.onx.survey.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisPartitionResultBuilder;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.survey.integration.persistence.SurveyDAO;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.MultipleChoiceAnswerId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;
import de.braretix.toolbox.clock.Clock;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IbatisSurveyDAO implements SurveyDAO {

    private final IbatisStatementBuilder _ibatisBuilder;

    private final Clock _clock;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisSurveyDAO(StatementBuilderFactory statementBuilderFactory, Clock clock) {
        _clock = clock;
        // Every statement name used below is resolved through this one builder, so a renamed or
        // missing mapped statement fails only when its method is called.
        _ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("Survey");
    }

    @Override
    public void insertSurveyBaseData(DBSurvey survey) {
        // Only a missing creation date is filled in, so a date set by the caller is kept. The
        // passed object itself is changed, so the caller sees the stamped date after the insert.
        if (survey.getCreateDate() == null) {
            survey.setCreateDate(_clock.nowDate());
        }
        _ibatisBuilder.insert("insertSurveyBaseData").param(survey);
    }

    @Override
    public void updateSurveyBaseData(DBSurvey survey) {
        _ibatisBuilder.update("updateSurveyBaseData").param(survey);
    }

    @Override
    public void deleteSurveysByIds(Iterable<SurveyId> surveyIds) {
        // Copying to a set drops repeated ids, so passing the same id twice sends it once.
        _ibatisBuilder.delete("deleteSurveysByIds").partition(ImmutableSet.copyOf(surveyIds));
    }

    @Override
    public DBSurvey getSurveyById(SurveyId surveyId) {
        return _ibatisBuilder.select("getSurveyById").param(surveyId).asObject();
    }

    @Override
    public List<DBSurvey> getSurveysByParentId(GlobalId parentId) {
        // asMap turns the global id into named parameters that the mapped statement reads.
        return _ibatisBuilder.select("getSurveysByParentId").param(parentId.asMap()).asList();
    }

    @Override
    public void insertMultipleChoiceAnswer(DBMultipleChoiceAnswer multipleChoiceAnswer) {
        _ibatisBuilder.insert("insertMultipleChoiceAnswer").param(multipleChoiceAnswer);
    }

    @Override
    public void updateMultipleChoiceAnswer(DBMultipleChoiceAnswer multipleChoiceAnswer) {
        _ibatisBuilder.update("updateMultipleChoiceAnswer").param(multipleChoiceAnswer);
    }

    @Override
    public void deleteMultipleChoiceAnswer(MultipleChoiceAnswerId multipleChoiceAnswerId) {
        _ibatisBuilder.delete("deleteMultipleChoiceAnswer").param(multipleChoiceAnswerId);
    }

    @Override
    public void insertQuestionBaseData(DBSurveyQuestion surveyQuestion) {
        _ibatisBuilder.insert("insertQuestionBaseData").param(surveyQuestion);
    }

    @Override
    public void updateQuestionBaseData(DBSurveyQuestion surveyQuestion) {
        _ibatisBuilder.update("updateQuestionBaseData").param(surveyQuestion);
    }

    @Override
    public void deleteQuestion(SurveyQuestionId surveyQuestionId) {
        _ibatisBuilder.delete("deleteQuestion").param(surveyQuestionId);
    }

    @Override
    public void deleteQuestionsBySurveyId(SurveyId surveyId) {
        _ibatisBuilder.delete("deleteQuestionsBySurveyId").param(surveyId);
    }

    @Override
    public void insertMultipleChoiceAnswers(List<DBMultipleChoiceAnswer> multipleChoiceAnswers) {
        // Answers that are equal under equals collapse in the set and are inserted once, not once
        // per list entry.
        _ibatisBuilder.insert("insertMultipleChoiceAnswers").partition(ImmutableSet.copyOf(multipleChoiceAnswers));
    }

    @Override
    public void deleteParticipantAnswersByPersonIdAndSurveyId(PersonId personId, SurveyId surveyId) {
        // The keys "personId" and "surveyId" must match the property names that the mapped
        // statement uses.
        _ibatisBuilder.delete("deleteParticipantAnswersByPersonIdAndSurveyId").param( //
                "personId", personId, //
                "surveyId", surveyId);
    }

    @Override
    public ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersByPersonIdAndSurveyId(PersonId personId,
            SurveyId surveyId) {
        return _ibatisBuilder
                .select("getParticipantAnswersByPersonIdAndSurveyId").param( //
                        "personId", personId, //
                        "surveyId", surveyId).asList();
    }

    @Override
    public void insertParticipantAnswers(List<DBSurveyParticipantAnswer> participantAnswers) {
        _ibatisBuilder.insert("insertParticipantAnswers").partition(ImmutableSet.copyOf(participantAnswers));
    }

    @Override
    public ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersBySurveyId(SurveyId surveyId) {
        return _ibatisBuilder.select("getParticipantAnswersBySurveyId").param(surveyId).asList();
    }

    @Override
    public int getParticipantCount(SurveyId surveyId) {
        // asCount yields the statement's numeric result directly as an int.
        return _ibatisBuilder.select("getParticipantCount").param(surveyId).asCount();
    }

    @Override
    public void deleteParticipantAnswersByPersonIdAndSurveyIds(PersonId personId, Iterable<SurveyId> surveyIds) {
        // The survey ids go through the partition path under the key "surveyIds", and personId
        // travels as a fixed extra parameter beside them.
        _ibatisBuilder.delete("deleteParticipantAnswersByPersonIdAndSurveyIds").partition("surveyIds",
                ImmutableSet.copyOf(surveyIds), ImmutableMap.of("personId", personId));
    }

    @Override
    public ImmutableList<SurveyId> getParticipatedSurveyIdsByPersonId(PersonId personId) {
        return _ibatisBuilder.select("getParticipatedSurveyIdsByPersonId").param(personId).asList();
    }

    @Override
    public ImmutableList<DBSurvey> getSurveysByIds(Iterable<SurveyId> surveyIds) {
        // The cast gives the partitioned select the DBSurvey element type, so asList returns
        // ImmutableList<DBSurvey>.
        return ((IbatisPartitionResultBuilder<DBSurvey>) _ibatisBuilder.select("getSurveysByIds").partition(
                ImmutableSet.copyOf(surveyIds))).asList();
    }

    @Override
    public ImmutableSet<SurveyId> getSurveyIdsByParentId(GlobalId parentId) {
        // asSet drops repeated ids that the select returns.
        return _ibatisBuilder.select("getSurveyIdsByParentId").param(parentId.asMap()).asSet();
    }

    @Override
    public SurveyId getRedirectSurveyOnNewMembership(EntityId entityId) {
        // Uses the builder's database-specific select rather than the plain one; the result may be
        // null, as the interface declares.
        return _ibatisBuilder.selectDbSpecific("getRedirectSurveyOnNewMembership").param(entityId.asMap()).asObject();
    }
}
