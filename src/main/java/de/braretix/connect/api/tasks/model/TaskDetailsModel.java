/*
 * Pairs a task summary with its description and its attachment's name and URL, for showing one
 * task in detail.
 */
package de.braretix.connect.api.tasks.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskDetailsModel {

    private final TaskModel _task;

    private final String _description;

    private final String _attachmentName;

    private final String _attachmentUrl;

    public TaskDetailsModel(TaskModel task, String description, String attachmentName, String attachmentUrl) {
        _task = task;
        _description = description;
        _attachmentName = attachmentName;
        _attachmentUrl = attachmentUrl;
    }

    @Nonnull
    public TaskModel getTask() {
        return _task;
    }

    @Nonnull
    public String getDescription() {
        return _description;
    }

    @Nonnull
    public String getAttachmentName() {
        return _attachmentName;
    }

    @Nonnull
    public String getAttachmentUrl() {
        return _attachmentUrl;
    }
}
