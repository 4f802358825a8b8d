package de.braretix.onx.common.presentation.client.ui;

/**
 * Runs after an action command succeeded, with the object the command acted on and the result of
 * the command.
 *
 * @param <T> the type of the object acted on
 * @param <U> the type of the result
 */
@FunctionalInterface
public interface ActionCommandSuccessHandler<T, U> {

    void afterSuccess(T dataObject, U result);
}
