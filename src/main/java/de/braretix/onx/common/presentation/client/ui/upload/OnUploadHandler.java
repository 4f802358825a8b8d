package de.braretix.onx.common.presentation.client.ui.upload;

import com.google.gwt.json.client.JSONObject;

import java.util.List;

/**
 * Told when an upload has finished, with the JSON objects the server answered for the uploaded
 * files.
 */
public interface OnUploadHandler {

	void onUpload(boolean success, List<JSONObject> serverData);
}
