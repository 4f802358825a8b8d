package de.braretix.onx.mail.business.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the FreeMarker template (path of the text variant, relative to the mail template root) that
 * renders a mail model. The html variant is found beside it with an "_html" suffix.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MailTemplatePath {

    String value();
}
