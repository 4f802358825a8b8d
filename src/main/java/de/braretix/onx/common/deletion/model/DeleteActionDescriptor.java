package de.braretix.onx.common.deletion.model;

/**
 * Tells which part of an item a delete action removed. The constant name is what the delete action
 * table stores.
 */
public enum DeleteActionDescriptor {

	/**
	 * The item itself, with everything cascaded from it.
	 */
	DEFAULT,

	/**
	 * Only the questions of a survey.
	 */
	SURVEY_QUESTIONS,

	/**
	 * Only the answers the participants gave to a survey.
	 */
	SURVEY_PARTICIPANT_ANSWERS
}
