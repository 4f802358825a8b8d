package com.ellebex.toro.server.upload;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * The answer of an upload request, written to the response by the upload servlet.
 */
public interface UploadResult {

    /**
     * @return whether the upload succeeded
     */
    boolean isSuccess();

    /**
     * Writes status, content type and body of the answer.
     */
    void writeTo(@Nonnull HttpServletResponse response) throws IOException;
}
