/*
 * Creates the views and helpers used by the inline editor: editor and button bar views, inline
 * edit views for titles, section headings and visibilities, read-only views, the preloader, the
 * plugin handler and the lock manager. Every method is declared to return a non-null value, and
 * parameters are non-null by default.
 */
package de.braretix.onx.common.presentation.client.ui.editor;

import de.braretix.onx.common.presentation.client.ui.components.InlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.MultipleOptionsInlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.SingleValueInlineEditView;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EditorClientFactory
{
	/**
	 * Builds an editor view for content under parentId; the two flags set editability and whether
	 * the notifications option is offered.
	 */
	@Nonnull
	InlineEditorView getInlineEditorView(
		InlineEditorView.Presenter presenter,
		GlobalId parentId,
		boolean editable,
		final boolean notificationsOptionEnabled);

	@Nonnull
	EditorPreloader getEditorPreloader();

	@Nonnull
	ButtonBarView getButtonBarView(ButtonBarView.Presenter presenter);

	@Nonnull
	JustEditorPluginHandler getEditorPluginHandler(GlobalId parentId);

	@Nonnull
	LockManager lockManager();

	@Nonnull
	SingleValueInlineEditView<String> getEntityTitleInlineEditView(
		InlineEditView.Presenter presenter);

	/**
	 * Read-only views take no presenter because they raise no edits.
	 */
	@Nonnull
	SingleValueInlineEditView<String> getReadOnlyView();

	@Nonnull
	MultipleOptionsInlineEditView getMultiOptionsReadOnlyView();

	@Nonnull
	SingleValueInlineEditView<String> getMultiWikiSectionHeadingView(
		InlineEditView.Presenter presenter);

	@Nonnull
	MultipleOptionsInlineEditView getMultiWikiSectionVisibilitiesView(
		InlineEditView.Presenter presenter);
}
