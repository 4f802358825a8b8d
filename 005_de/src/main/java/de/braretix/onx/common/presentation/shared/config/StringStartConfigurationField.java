package de.braretix.onx.common.presentation.shared.config;

/**
 * Start configuration fields holding text.
 */
public enum StringStartConfigurationField implements StartConfigurationField<String> {

    /**
     * The version of the running platform.
     */
    PLATFORM_VERSION,

    /**
     * The JavaScript the customer has configured to run in the client.
     */
    CUSTOMER_JAVA_SCRIPT;

    @Override
    public String getName() {
        return name();
    }
}
