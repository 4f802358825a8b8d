package de.braretix.api.connect.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.converter.json.JacksonJsonHttpMessageConverter;

import tools.jackson.core.JsonGenerator;

public class JsonPrefixMessageConverter extends JacksonJsonHttpMessageConverter {

    @Override
    protected void writePrefix(final JsonGenerator generator, final Object object) {
        // findAnnotation searches the class hierarchy, so subclasses of an annotated type are
        // written without the prefix too. The decision is made per write, so no shared state
        // changes.
        final IgnorePrefixMessageConverter annotation = AnnotationUtils.findAnnotation(object.getClass(), IgnorePrefixMessageConverter.class);
        if (annotation == null || !annotation.ignore()) {
            super.writePrefix(generator, object);
        }
    }

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface IgnorePrefixMessageConverter {
        /**
         * Marking a type with ignore = false keeps the prefix.
         */
        boolean ignore() default true;
    }
}
