/*
 * Turns an error code and message into a Spring MVC exception that carries its own view, so
 * throwing it makes Spring render a JSON error body in place of the handler's normal result. The
 * nested view holds the Error built in the constructor. When rendered, it sets the headers and
 * status before serializing that Error.
 */
package de.braretix.connect.api.common.exception.mvc;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.api.connect.common.model.Error;
import de.braretix.api.connect.common.model.ErrorCode;
import de.braretix.onx.common.rest.JucoObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.web.header.HeaderWriter;
import org.springframework.security.web.header.writers.CacheControlHeadersWriter;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.view.AbstractView;

/**
 * View exception which presents a given {@link Error} object to the user (client)
 */
@ParametersAreNonnullByDefault
public abstract class ApiViewException extends ModelAndViewDefiningException {

    private static final long serialVersionUID = 1L;

    @ParametersAreNonnullByDefault
    private static class Jackson2JsonErrorApiView extends AbstractView {

        private static final ObjectMapper MAPPER = new JucoObjectMapper();

        /**
         * Writes Spring Security's no-cache headers so that clients and proxies do not keep error
         * responses.
         */
        private static final HeaderWriter NO_CACHE_HEADER_WRITER = new CacheControlHeadersWriter();

        private final Error _error;

        public Jackson2JsonErrorApiView(final Error error) {
            this._error = error;
        }

        @Override
        public String getContentType() {
            return "application/json";
        }

        @Override
        protected void renderMergedOutputModel(final Map<String, Object> model, final HttpServletRequest request, final HttpServletResponse response)
                throws IOException {
            // Headers, encoding and status must be set before any body byte is written, because
            // writing commits the response. Example: a code mapped to NOT_FOUND yields status 404.
            this.setResponseContentType(request, response);
            NO_CACHE_HEADER_WRITER.writeHeaders(request, response);
            response.setCharacterEncoding(JsonEncoding.UTF8.getJavaName());
            response.setStatus(this._error.getCode().getHttpStatusCode().value());

            // The JSON is built in memory first and then copied by writeToResponse, which also
            // sets the content length.
            final ByteArrayOutputStream stream = this.createTemporaryOutputStream();

            // An explicit UTF-8 generator keeps the bytes in line with the charset declared above;
            // flush pushes buffered output into the stream before it is copied.
            final JsonGenerator generator = MAPPER.getFactory().createGenerator(stream, JsonEncoding.UTF8);
            MAPPER.writeValue(generator, this._error);
            generator.flush();

            this.writeToResponse(response, stream);
        }
    }

    /**
     * @param errorCode the error code of the error
     * @param errorMessage the detail message of the error
     */
    public ApiViewException(final ErrorCode errorCode, final String errorMessage) {
        // The Error and its view are built once here, so the response content is fixed when the
        // exception is created.
        super(new ModelAndView(new Jackson2JsonErrorApiView(new Error(errorCode, errorMessage))));
    }
}
