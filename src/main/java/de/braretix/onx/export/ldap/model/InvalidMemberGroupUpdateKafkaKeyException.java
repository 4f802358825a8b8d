/*
 * Unchecked exception thrown by MemberGroupUpdateKafkaKey.parse when EntityId.parse rejects the
 * string; the message includes the rejected key.
 */
package de.braretix.onx.export.ldap.model;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InvalidMemberGroupUpdateKafkaKeyException extends IllegalStateException
{
	public InvalidMemberGroupUpdateKafkaKeyException(final String key)
	{
		super("Provided string " + key + " was not a valid MemberGroupUpdateKafkaKey.");
	}
}
