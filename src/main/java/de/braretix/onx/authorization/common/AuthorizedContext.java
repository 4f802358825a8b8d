package de.braretix.onx.authorization.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Code annotated with this annotation can only be reached if the current user is authorized
 * accordingly
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthorizedContext
{
}
