/*
 * Shows one entity-version review in a dialog box whose body is a list of rows, each a name label
 * above a value widget. Rows appear in the order the presenter calls the add and set methods, and
 * nothing is replaced, so calling a method twice adds a second row. The footer starts with a close
 * button, and the activate methods append further buttons; each button forwards its click to the
 * presenter. Where a method has an editable flag, the flag chooses an input widget, a DateBox or
 * TextArea, over a read-only label.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.person.shared.model.PersonTeaserWithEntityVersionReviewStatusModel;

import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The review popup as a dialog box: one labelled row per piece of data, the actions in the footer.
 */
@ParametersAreNonnullByDefault
public class ReviewsViewImpl extends JCDialogBox implements ReviewsView {

    private static final EntityVersionConstants I18N = I18nMediator.ENTITY_VERSION_CONSTANTS;

    private final ReviewsViewPresenter _presenter;
    private final DateFormatter _dateFormatter;

    private final FlowPanel _rows = new FlowPanel();
    private final FlowPanel _footer = new FlowPanel();

    public ReviewsViewImpl(final ReviewsViewPresenter presenter, final DateFormatter dateFormatter) {
        super(false, true);
        _presenter = presenter;
        _dateFormatter = dateFormatter;
        addStyleName("reviews-popup");
        _rows.addStyleName("reviews-rows");
        setContent(_rows);
        setFooter(_footer);
        // Added in the constructor, the close button always comes before any action button
        // appended later by the activate methods.
        _footer.add(new JCButton(I18N.closePopup(), event -> _presenter.onClose()));
    }

    @Override
    public void setHeader(final String header) {
        setHeadline(header);
    }

    @Override
    public void addEntity(final EntityInfo entity) {
        addRow(I18N.toReview(), new Label(entity.getName()));
    }

    @Override
    public void addReviewersRow(final EntityVersionReviewData reviewData) {
        final FlowPanel persons = new FlowPanel();
        final Label inviter = new Label(I18N.inviter() + ": " + reviewData.getInviter().getFullName());
        inviter.addStyleName("reviews-inviter");
        persons.add(inviter);
        // Each reviewer gets a status-specific style name, so a reviewer's state can be shown
        // through CSS alone.
        for (final PersonTeaserWithEntityVersionReviewStatusModel reviewer : reviewData.getReviewer()) {
            final Label reviewerLabel = new Label(reviewer.getPersonTeaser().getFullName());
            reviewerLabel.addStyleName("reviews-reviewer");
            // Locale.ROOT keeps the class name independent of the browser locale; for example, a
            // status named OPEN always becomes review-status-open.
            reviewerLabel.addStyleName("review-status-" + reviewer.getReviewStatus().name().toLowerCase(Locale.ROOT));
            persons.add(reviewerLabel);
        }
        addRow(I18N.reviewerPlural(), persons);
    }

    @Override
    public void addReleaseDate(@Nullable final Date releaseDate, final boolean editable) {
        addRow(I18N.releaseDate(), dateWidget(releaseDate, editable));
    }

    @Override
    public void addExpirationDate(@Nullable final Date expirationDate, final boolean editable) {
        // Only the read-only case with no date shows the no-expiration text. An editable null date
        // gives an empty DateBox, and a set date is either formatted or shown in a DateBox.
        if (expirationDate == null && !editable) {
            addRow(I18N.expirationDate(), new Label(I18N.noExpirationDate()));
        } else {
            addRow(I18N.expirationDate(), dateWidget(expirationDate, editable));
        }
    }

    @Override
    public void addChangeMessage(@Nullable final String changeMessage) {
        addRow(I18N.changeMessage(), new Label(nullToEmpty(changeMessage)));
    }

    @Override
    public void addCommentForReviewers(@Nullable final String commentForReviewers) {
        addRow(I18N.commentForReviewer(), new Label(nullToEmpty(commentForReviewers)));
    }

    @Override
    public void setDeclineMessage(@Nullable final String declineMessage, final boolean editable) {
        // An editable message shows the current text, or an empty one for null, in a TextArea the
        // user can change; otherwise the text is shown as a plain label.
        if (editable) {
            final TextArea textArea = new TextArea();
            textArea.setText(nullToEmpty(declineMessage));
            addRow(I18N.declineMessage(), textArea);
        } else {
            addRow(I18N.declineMessage(), new Label(nullToEmpty(declineMessage)));
        }
    }

    @Override
    public void activateOpenEntityTypeAction(final String label) {
        _footer.add(new JCButton(label, event -> _presenter.onOpenEntityType()));
    }

    @Override
    public void activateRemoveMessageAction() {
        _footer.add(new JCButton(I18N.removeMessage(), event -> _presenter.onRemoveMessage()));
    }

    /**
     * A read-only null date becomes an empty label, so the release-date row shows no text where
     * the expiration row would show its no-date message.
     */
    private Widget dateWidget(@Nullable final Date date, final boolean editable) {
        if (editable) {
            final DateBox dateBox = new DateBox();
            dateBox.setValue(date);
            return dateBox;
        }
        return new Label(date == null ? "" : _dateFormatter.formatDate(date));
    }

    private void addRow(final String name, final Widget value) {
        final FlowPanel row = new FlowPanel();
        row.addStyleName("reviews-row");
        final Label nameLabel = new Label(name);
        nameLabel.addStyleName("reviews-row-name");
        // The style name is added to the widget the caller passes in, so a DateBox or TextArea
        // also receives reviews-row-value.
        value.addStyleName("reviews-row-value");
        row.add(nameLabel);
        row.add(value);
        _rows.add(row);
    }

    /**
     * Labels here get "" in place of a missing text, so the row is still shown with an empty
     * value.
     */
    private static String nullToEmpty(@Nullable final String text) {
        return text == null ? "" : text;
    }
}
