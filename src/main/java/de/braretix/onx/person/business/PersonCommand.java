package de.braretix.onx.person.business;

import de.braretix.onx.common.business.Command;
import de.braretix.onx.person.model.DBPerson;

/**
 * A command that is able to persist a {@link DBPerson} into the database.
 * 
 * Implementations of this interface provide two guarantees:
 * <ul>
 * <li>if the database already contains a {@link DBPerson} with the frontend-provided (nickname, domain) key
 * tuple, then the record is updated (identified by key)</li>
 * <li>else, if the database does not yet contain a record (identified by key), then a new record with the given values is
 * inserted</li>
 * </ul>
 */
public interface PersonCommand extends Command<DBPerson> {

   /**
    * Double dispatch: each implementation calls the visit overload for its own type, as
    * PersonInsertCommand does, so visitors need no instanceof checks.
    */
   void accept( PersonCommandVisitor visitor );

}
