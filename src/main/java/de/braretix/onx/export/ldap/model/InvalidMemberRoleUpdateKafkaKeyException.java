/*
 * Unchecked exception thrown by MemberRoleUpdateKafkaKey.parse for a bad separator count, person
 * id or entity id.
 */
package de.braretix.onx.export.ldap.model;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InvalidMemberRoleUpdateKafkaKeyException extends IllegalStateException
{
	public InvalidMemberRoleUpdateKafkaKeyException(final String key)
	{
		super("Provided string " + key + " was not a valid MemberRoleUpdateKafkaKey.");
	}
}
