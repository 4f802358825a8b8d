/*
 * Survey-specific DeletionHandler type that adds no members of its own.
 */
package de.braretix.onx.survey.business;

import de.braretix.onx.common.deletion.DeletionHandler;

public interface SurveyDeletionHandler extends DeletionHandler {

}
