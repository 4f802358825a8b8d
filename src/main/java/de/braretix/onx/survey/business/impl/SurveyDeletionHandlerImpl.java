/*
 * Deletes the surveys that belong to parents being cascade-deleted. For each EntityId parent it
 * fetches the child survey IDs and keeps those DeletionContext.filterItemsNotYetDeleted returns.
 * CascadeDeleteService then processes that set, and SurveyService deletes those surveys.
 */
package de.braretix.onx.survey.business.impl;

import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.survey.business.SurveyDeletionHandler;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.SurveyId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SurveyDeletionHandlerImpl implements SurveyDeletionHandler {

	@Autowired
	private SurveyService _surveyService;

	@Autowired
	private CascadeDeleteService _cascadeDeleteService;

	@Override
	public void handleCascadeDelete(Set<? extends ItemId> parentIds, DeletionContext deletionContext) {
		// Only EntityId parents are handled; other ItemId types in the set are ignored here.
		Iterable<EntityId> entityIds = Iterables.filter(parentIds, EntityId.class);
		for (EntityId entityId : entityIds) {
			Set<SurveyId> surveyIdsToDelete = deletionContext.filterItemsNotYetDeleted(_surveyService.getSurveyIdsByParentId(entityId));
			// The cascade runs first and the survey deletion second, both with the same filtered
			// set and context.
			_cascadeDeleteService.cascadeDelete(surveyIdsToDelete, deletionContext);
			_surveyService.deleteDependentSurveys(surveyIdsToDelete, entityId, deletionContext);
		}

	}

}
