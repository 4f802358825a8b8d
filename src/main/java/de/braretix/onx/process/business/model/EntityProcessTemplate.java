/*
 * Contract for anything that supplies a non-null immutable set of status templates.
 */
package de.braretix.onx.process.business.model;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

public interface EntityProcessTemplate {
    @Nonnull
    public ImmutableSet<EntityStatusTemplate> getEntityStatus();
}
