package de.braretix.onx.common.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * This is the default exception resolver that gets used if no other more specific exception resolver has been defined which handles the current exception.
 */
@ControllerAdvice(basePackages = "de.braretix.onx")
public class JustConnectDefaultHandlerExceptionResolver {

  private static final Logger LOG = LoggerFactory.getLogger(JustConnectDefaultHandlerExceptionResolver.class);

  /**
   * Handles controller exceptions under de.braretix.onx that no more specific handler takes.
   * Unannotated ones are logged and answered with an empty 500, so no exception detail reaches the
   * client.
   */
  @ExceptionHandler
  public ResponseEntity<Object> handleException(final Exception e) throws Exception {
    // re-throw exceptions if they're annotated with a @ResponseStatus so that their annotated status is used
    if (AnnotationUtils.findAnnotation(e.getClass(), ResponseStatus.class) != null) {
      throw e;
    }

    LOG.error("An exception occurred in a controller in de.braretix.onx", e);
    return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
  }

  /**
   * Errors are only logged and rethrown, never turned into a response here.
   */
  @ExceptionHandler
  public ResponseEntity<Object> handleError(final Error e) throws Exception {
    LOG.error("An error occurred in a controller in de.braretix.onx", e);
    throw e;
  }
}
