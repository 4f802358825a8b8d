package de.braretix.onx.common.presentation.client.ui.upload;

/**
 * Base class for upload handlers written as anonymous classes; subclasses implement
 * {@link #onUpload(boolean, java.util.List)}.
 */
public abstract class AbstractOnUploadHandler implements OnUploadHandler {
}
