/*
 * Lets iBatis read and write PersonId values through the shared long-ID type handler base, given
 * the PersonId class.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.common.shared.model.PersonId;

public class PersonIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<PersonId> {

	public PersonIdTypeHandlerCallback() {
		super(PersonId.class);
	}

}
