/*
 * Collects every StringStartConfigurationField constant into one immutable set, VALUES; the
 * private constructor keeps this holder from being instantiated.
 */
package de.braretix.onx.common.presentation.shared.config;

import com.google.common.collect.ImmutableSet;

public final class StartConfigurationFields {

    public static final ImmutableSet<StartConfigurationField<?>> VALUES = ImmutableSet.<StartConfigurationField<?>>builder()
            .add(StringStartConfigurationField.values())
            .build();

    private StartConfigurationFields() {
        // do not instantiate
    }
}
