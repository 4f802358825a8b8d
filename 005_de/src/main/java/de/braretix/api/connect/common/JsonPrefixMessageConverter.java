package de.braretix.api.connect.common;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.JacksonJsonHttpMessageConverter;

public class JsonPrefixMessageConverter extends JacksonJsonHttpMessageConverter {
    /**
     * Holds the prefix last passed to setJsonPrefix so it can be put back after a write that
     * dropped it.
     */
    private String _jsonPrefix;

    @Override
    protected void writeInternal(final Object object, final HttpOutputMessage outputMessage) throws HttpMessageNotWritableException, IOException {
        // findAnnotation searches the class hierarchy, so subclasses of an annotated type are
        // written without the prefix too.
        final IgnorePrefixMessageConverter annotation = AnnotationUtils.findAnnotation(object.getClass(), IgnorePrefixMessageConverter.class);
        if (annotation != null && annotation.ignore()) {
            super.setPrefixJson(false);
        }
        super.writeInternal(object, outputMessage);
        // Puts the stored prefix back after every write, whether or not it was disabled.
        super.setJsonPrefix(_jsonPrefix);
    }

    @Override
    public void setJsonPrefix(final String jsonPrefix) {
        _jsonPrefix = jsonPrefix;
        super.setJsonPrefix(jsonPrefix);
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
