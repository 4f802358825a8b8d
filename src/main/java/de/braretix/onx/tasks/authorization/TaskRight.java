package de.braretix.onx.tasks.authorization;

/**
 * Declared from fewest to most rights. Each right adds to the one declared before it.
 */
public enum TaskRight {
	
	/** 
	 * User can read the note, add new tasks to the list
	 **/
	READ, 
	/** 
	 * User can additionally edit and delete all tasks in the list
	 **/
	WRITE,
	
	/** 
	 * User can additionally remove the list, rename the list, reorder the tasks in the list, share this list with other people.
	 **/
	MANAGE;
	
}
