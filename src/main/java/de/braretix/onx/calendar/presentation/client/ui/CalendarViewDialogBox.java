package de.braretix.onx.calendar.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Dialog with the month view of the calendar for the entities of one type (e.g. appointments),
 * opened at the month of the given date. The calendar itself is the page's JavaScript calendar
 * component.
 */
@ParametersAreNonnullByDefault
public final class CalendarViewDialogBox extends JCDialogBox {

    private CalendarViewDialogBox(final ClientFactory clientFactory, final boolean mayAdd, final Date selectedDate,
            final EntityType entityType, final boolean onlyMemberEntities) {
        super(true, true, I18nMediator.getEntityConstantsByEntityType(entityType).monthViewLink(),
                Size.UNRESTRICTED);
        addStyleName("calendar-view-dialog");
        setContent(new JavascriptAppWidget(getCalendarViewComponent(),
                createOptions(clientFactory.getCurrentLocale(), entityType.getName(), selectedDate.getTime(), mayAdd,
                        onlyMemberEntities)));
    }

    /**
     * Opens the month view of the entities of the given type at the month of selectedDate.
     *
     * @param mayAdd whether the calendar offers to create a new entity of the type
     * @param onlyMemberEntities whether only the entities the user is a member of are shown
     */
    @Nonnull
    public static CalendarViewDialogBox showCalendarViewDialogBox(final ClientFactory clientFactory,
            final boolean mayAdd, final Date selectedDate, final EntityType entityType,
            final boolean onlyMemberEntities) {
        final CalendarViewDialogBox dialogBox =
                new CalendarViewDialogBox(clientFactory, mayAdd, selectedDate, entityType, onlyMemberEntities);
        dialogBox.center();
        return dialogBox;
    }

    @Nonnull
    private static native JavaScriptObject createOptions(String locale, String entityType, double selectedDate,
            boolean mayAdd, boolean onlyMemberEntities) /*-{
        return {
            locale : locale,
            entityType : entityType,
            selectedDate : new Date(selectedDate),
            mayAdd : mayAdd,
            onlyMemberEntities : onlyMemberEntities
        };
    }-*/;

    @Nonnull
    private static native JavaScriptObject getCalendarViewComponent() /*-{
        return $wnd.ReactComponent.CalendarView;
    }-*/;
}
