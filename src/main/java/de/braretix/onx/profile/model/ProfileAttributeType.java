package de.braretix.onx.profile.model;

/**
 * Holds different types of attributes that may be rendered in a profile.
 */
public enum ProfileAttributeType {
	/**
	 * A single line text input
	 */
	TEXT,
	
	/**
	 * A single line text input (with tel: link)
	 */
	TEXT_PHONE,
	
	/**
	 * A multi-line text input
	 */
	TEXTAREA,

	/**
	 * A single select drop-down dialog
	 */
	SELECT,
	
	/**
	 * A check box or radio button group
	 */
	CHECKRADIO,
	
	/**
	 * month year 'from' / 'to' period
	 */
	MONTH_YEAR_PERIOD,
	
	/**
	 * tree select dropdown
	 */
	TREE_SELECT,
	
	/**
	 * a text description
	 */
	DESCRIPTION;
}
