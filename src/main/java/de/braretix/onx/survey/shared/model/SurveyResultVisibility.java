/*
 * Three result visibility levels, each bound to a fixed long id (0, 1 or 2) that getId returns.
 */
package de.braretix.onx.survey.shared.model;

import de.braretix.onx.common.shared.model.EnumWithLongId;

public enum SurveyResultVisibility implements EnumWithLongId {
	ADMIN_ONLY(0),
	PARTICIPANT(1),
	PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME(2);
	
	@Override
	public long getId() {
		return _id;
	}
	
	SurveyResultVisibility(long id) {
		_id = id;
	}
	
	private long _id;
}
