package de.braretix.mobile.api.common.utils;

import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Helps to create various responses.
 * 
 */
public final class Responses {
    
    /**
     * Wrap the given data in a {@link ResponseEntity} and signal {@code 404} on
     * missing data.
     * 
     * <p>
     * Simply call {@link Optional#ofNullable(Object)} on the result and wrap it
     * by {@link ResponseEntity#of(Optional)}.
     *
     * @param data the data to wrap in a {@link ResponseEntity}. May be
     *             {@code null}.
     *
     * @return a {@link ResponseEntity} with {@link HttpStatus#OK} if data not
     *         {@code null}; {@link HttpStatus#NOT_FOUND} else.
     */
    public static <T> ResponseEntity<T> okOrNotFound(final @Nullable T data) {
        return ResponseEntity.of(Optional.ofNullable(data));
    }

    /**
     * These helpers carry no body; T only matches the caller's declared return type.
     */
    public static <T> ResponseEntity<T> ok() {
        return new ResponseEntity<>(HttpStatus.OK);
    }

    public static <T> ResponseEntity<T> badRequest() {
        return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
    }

    /**
     * Unlike okOrNotFound, this always answers 404, whatever data exists.
     */
    public static <T> ResponseEntity<T> notFound() {
        return new ResponseEntity<>(HttpStatus.NOT_FOUND);
    }

    /**
     * Gives no error body, unlike the exception advice.
     */
    public static <T> ResponseEntity<T> internalServerError() {
        return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }

}
