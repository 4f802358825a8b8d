package de.braretix.onx.container.presentation.client.ui.recommendastask;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.presentation.client.ui.input.ValueInput;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Dialog to recommend an entity as a task to persons. The fields appear in the order of the add
 * calls.
 */
@ParametersAreNonnullByDefault
public interface RecommendEntityAsTaskView {

    interface Presenter {

        /**
         * Opens the dialog.
         */
        void show();
    }

    /**
     * Called when the user submits the dialog.
     */
    interface SubmitHandler {

        void onSubmit();
    }

    /**
     * Called when the user removes an item from a list of the dialog.
     */
    interface RemoveHandler<T> {

        void onRemove(T item);
    }

    @Nonnull
    ValueInput<String> addInputField(String placeholder, String prefill);

    @Nonnull
    ValueInput<String> addTextarea(String placeholder);

    /**
     * @return the input whose value is the index of the selected option
     */
    @Nonnull
    ValueInput<Integer> addDropdown(String... options);

    @Nonnull
    <T> EditablePager addPager(EditablePager.PagerDataProvider<T> dataProvider);

    void addFooter(String buttonText, SubmitHandler submitHandler);

    @Nonnull
    ValueInput<EntityId> addEntitySearchField(ImmutableSet<EntityType> entityTypes);

    @Nonnull
    ValueInput<PersonId> addPersonSearchField();

    void show();

    void hide();

    void showProgressIndicator();

    void hideProgressIndicator();

    void error(String message);

    void clearErrors();
}
