package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.component.EditorComponentOrder;
import de.braretix.onx.container.presentation.client.presenter.PopupSuggestSelectionType;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Popup to invite persons to an entity or to recommend it to them: the persons are picked one by
 * one or as the members of another entity, and a message and content of the entity can be added.
 */
@ParametersAreNonnullByDefault
public interface EntityInviteOrRecommendView {

    /**
     * Gets told what the user does in the popup.
     */
    interface Presenter {

        void handleAddClick();

        void handleSuggestSelectionChange(PopupSuggestSelectionType type);

        void handleSubmit();

        void toggleMessageVisibility();

        void toggleContentSelectorVisibility();

        void handleContentSelectionChange(EditorComponentOrder component, Boolean selected);
    }

    /**
     * The texts that differ between inviting and recommending.
     */
    interface InviteOrRecommendI18nConstants {

        @Nonnull
        String getHeadlineText();

        @Nonnull
        String getProcessPersonListItemText();

        @Nonnull
        String getProcessMembersOfEntityMenuItemText();

        @Nonnull
        String getSubmitButtonText();
    }

    /**
     * Collects the settings of the popup; build creates it.
     */
    interface Builder {

        @Nonnull
        EntityInviteOrRecommendView build();

        @Nonnull
        Builder setInitialSelectedPersons(ImmutableSet<Person> initialSelectedPersons);

        @Nonnull
        Builder setContentSelectorLabels(ImmutableMap<EditorComponentOrder, String> contentSelectorLabels);

        @Nonnull
        Builder setShowMultiWikiSelector(boolean showMultiWikiSelector);

        @Nonnull
        Builder setShowMessageSelector(boolean showMessageSelector, String messageLabelText);

        @Nonnull
        Builder setSelectedType(PopupSuggestSelectionType selectedType);
    }

    void setMessageInputVisible(boolean visible);

    void setMessageLinkText(String text);

    void clearMessageText();

    void updatePersonPager();

    void hide();

    @Nonnull
    String getMessageText();

    void showPersonSelector();

    @Nonnull
    PersonPopupPagingList getPersonListWidget();

    void displayLoadingDialog(boolean show);

    void resetSelectorValues();

    @Nonnull
    String getSelectedEntityName();

    void showCentered();

    @CheckForNull
    EntityId getSelectedEntityId();

    void setAddContentLinkText(String text);

    void setAddContentSelectorVisible(boolean visible);

    void resetAllContentSelectors();

    @Nonnull
    PopupSuggestSelectionType getCurrentSelectionType();
}
