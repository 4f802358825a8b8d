package de.braretix.onx.server.upload;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Settings of the image upload endpoints.
 */
@Configuration
public class UploadConfiguration {

    /**
     * File extensions accepted for image uploads, the same as for profile images.
     */
    @Bean(name = "acceptableImageUploadTypes")
    @Nonnull
    public Set<String> acceptableImageUploadTypes() {
        return ImmutableSet.of("jpg", "jpe", "jpeg", "jfif", "jfif-tbnl", "gif", "png");
    }
}
