/*
 * A singleton process template offering exactly one status: DEFAULT, which is flagged default,
 * published and unarchived, with order zero.
 */
package de.braretix.onx.process.business.model;

import com.google.common.collect.ImmutableSet;

public enum DefaultTemplate implements EntityProcessTemplate {

    INSTANCE;

    public static final EntityStatusTemplate DEFAULT = EntityStatusTemplate.builder("DEFAULT").withIcon("ok")
            .defaultStatus(true).order(0).build();

    @Override
    public ImmutableSet<EntityStatusTemplate> getEntityStatus() {
        return ImmutableSet.of(DEFAULT);
    }
}
