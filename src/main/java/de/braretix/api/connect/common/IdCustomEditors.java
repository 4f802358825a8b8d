/*
 * Spring runs this binder initializer for each data binder created in the matched controller
 * packages, and it registers one text-to-value editor per id type so that string request values of
 * those types are converted. Each editor turns the raw text into the id object through a parsing
 * helper or constructor and stores it with setValue; parse failures surface as exceptions thrown
 * by those helpers.
 */
package de.braretix.api.connect.common;

import de.braretix.api.connect.common.exception.IllegalArgumentApiException;
import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.push.shared.model.PushRegistrationId;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskFilterIds;

import java.beans.PropertyEditorSupport;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Registers custom property editors for the ItemId, TaskFilterId, PushRegistrationId and NotificationId classes
 * for all controllers of the connect API, instead of registering them for each
 * ordinary controller.
 */
@ControllerAdvice(basePackages = {"de.braretix.api.connect", "de.braretix.connect.api"})
public class IdCustomEditors {

    @InitBinder
    public void initBinder(final WebDataBinder dataBinder) {
        dataBinder.registerCustomEditor(ItemId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                setValue(ItemId.parse(text));
            }

        });

        dataBinder.registerCustomEditor(TaskFilterId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                setValue(TaskFilterIds.fromString(text));
            }

        });

        dataBinder.registerCustomEditor(PushRegistrationId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                // Long.parseLong throws NumberFormatException for text that is not a plain decimal
                // long, such as "12a" or a value above 9223372036854775807.
                setValue(new PushRegistrationId(Long.parseLong(text)));
            }

        });

        dataBinder.registerCustomEditor(NotificationId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                // The text must start with the notification type's name followed by its delimiter;
                // an id of any other type is rejected with an API argument error before the
                // numeric part is parsed.
                if (!text.startsWith(IdType.NOTIFICATION_ID.getName() + IdType.NOTIFICATION_ID.getDelimiter())) {
                    throw new IllegalArgumentApiException("Expected a notification ID, but instead got " + text);
                }
                // Only a non-null parsed number produces a value; when GlobalId.parseId yields
                // null, this call sets nothing.
                final Long id = GlobalId.parseId(text);
                if (id != null) {
                    setValue(new NotificationId(id));
                }
            }

        });
    }
}
