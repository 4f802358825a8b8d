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
    CUSTOMER_JAVA_SCRIPT,
    /**
     * The base URL of the server delivering images.
     */
    IMAGE_SERVER_URL;

    @Override
    public String getName() {
        return name();
    }
}
