package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The breadcrumb of the React bundle: linked items in their order, followed by the current item,
 * which is not linked. Built with {@link ReactBreadcrumbWidgetBuilder}.
 */
@ParametersAreNonnullByDefault
public class ReactBreadcrumbWidget extends JavascriptAppWidget {

	/**
	 * Collects the items; each call returns the builder, so calls can be chained.
	 */
	@ParametersAreNonnullByDefault
	public static class ReactBreadcrumbWidgetBuilder {

		private final List<String> _labels = new ArrayList<>();

		private final List<String> _hrefs = new ArrayList<>();

		@Nullable
		private String _currentItem;

		@Nonnull
		public ReactBreadcrumbWidgetBuilder addItem(final String label, final String href) {
			_labels.add(label);
			_hrefs.add(href);
			return this;
		}

		@Nonnull
		public ReactBreadcrumbWidgetBuilder currentItem(@Nullable final String label) {
			_currentItem = label;
			return this;
		}

		@Nonnull
		public ReactBreadcrumbWidget build() {
			final JsArray<JavaScriptObject> items = JavaScriptObject.createArray().cast();
			for (int i = 0; i < _labels.size(); i++) {
				items.push(createItem(_labels.get(i), _hrefs.get(i)));
			}
			return new ReactBreadcrumbWidget(createOptions(items, _currentItem));
		}
	}

	private ReactBreadcrumbWidget(final JavaScriptObject options) {
		super(getReactComponent(), options);
		addStyleName("react-breadcrumb");
	}

	private static native JavaScriptObject createItem(String label, String href) /*-{
		return {
			label : label,
			href : href
		};
	}-*/;

	private static native JavaScriptObject createOptions(JavaScriptObject items, String currentItem) /*-{
		return {
			items : items,
			currentItem : currentItem
		};
	}-*/;

	/**
	 * Static because it is evaluated as an argument to super(), before the instance exists.
	 */
	@Nonnull
	private static native JavaScriptObject getReactComponent() /*-{
		return $wnd.ReactComponent.ReactBreadcrumb;
	}-*/;
}
