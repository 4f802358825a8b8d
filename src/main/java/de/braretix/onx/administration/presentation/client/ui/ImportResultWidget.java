/*
 * Renders one ImportResult as a fixed stack of styled labels, all built in the constructor through
 * addLine. Nothing refreshes the widget afterwards, so a new result needs a new widget.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.migration.shared.model.ImportResult;

import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the statistics of a finished import: when it finished, how long it took and the counts of
 * processed, inserted, updated, skipped and failed entries.
 */
@ParametersAreNonnullByDefault
public class ImportResultWidget extends Composite {

    private final FlowPanel _panel = new FlowPanel();

    public ImportResultWidget(final ImportResult result, final ClientFactory clientFactory) {
        // The panel is wrapped first, because the style name on the next line is applied to the
        // wrapped widget's element.
        initWidget(_panel);
        addStyleName("import-result");

        final ImportMessages messages = clientFactory.localizedMessages().importMessages();

        final Date endDate = result.getEndDate();
        // Without an end date, the header falls back to a plain finished message with no time or
        // duration.
        if (endDate != null) {
            // This is the milliseconds between start and end. For example, a start at 10:00:00.000
            // and an end at 10:00:02.500 give 2500. The start date must be set on this path.
            final long durationMs = endDate.getTime() - result.getStartDate().getTime();
            addLine(messages.statisticsSuccessMessage(clientFactory.dateFormatter().formatDateTime(endDate),
                    durationMs), "import-result-header");
        } else {
            addLine(messages.importFinished(), "import-result-header");
        }

        // Each count line is the localized prefix followed directly by the number. No separator is
        // added here, so any spacing must come from the message text.
        addLine(messages.statisticsProcessedCount() + result.getProcessedCount(), "import-result-count");
        addLine(messages.statisticsInsertedCount() + result.getInsertedCount(), "import-result-count");
        addLine(messages.statisticsUpdatedCount() + result.getUpdatedCount(), "import-result-count");
        addLine(messages.statisticsSkippedCount() + result.getSkippedCount(), "import-result-count");
        addLine(messages.statisticsFailedCount() + result.getFailedCount(), "import-result-count");
        addLine(messages.successfulImportsCount() + result.getSuccessfulImports(), "import-result-count");
        addLine(messages.failedImportsCount() + result.getFailedImports(), "import-result-count");
    }

    private void addLine(final String text, final String styleName) {
        final Label label = new Label(text);
        label.addStyleName(styleName);
        _panel.add(label);
    }
}
