package de.braretix.onx.migration.business;

import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.model.DBPerson;

/**
 * There may be certain actions that need to be performed on membership imports (such as computing person tag fields).
 * This interface is exposed such that the import logic can be divided from such pieces and implementation detail
 * can be kept separate in these callbacks. The intention is, to call the implementations of this interface from the
 * importer implementation and have this post processing performed with all modification DB transactions having been committed.
 *
 */
public interface MembershipImportPostProcessor
{
	/**
	 * @param person the imported person
	 * @param parent the entity of the membership
	 */
	void process(final DBPerson person, final DBEntity parent);
}
