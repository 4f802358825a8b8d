package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

/**
 * Shows persons as a collection of their images, each linked to the profile and titled with the
 * name. Widgets added with {@link #add(IsWidget)} stay behind the persons and are kept by
 * {@link #clearPersons()}.
 */
public class PersonTeaserCollectionWidget extends Composite {

	private final FlowPanel _persons = new FlowPanel();

	private final FlowPanel _container = new FlowPanel();

	public PersonTeaserCollectionWidget() {
		_container.setStyleName("person-teaser-collection");
		_persons.setStyleName("person-teaser-collection-persons");
		_container.add(_persons);
		initWidget(_container);
	}

	public void addPersons(@Nonnull final Iterable<? extends PersonTeaserModel> persons) {
		for (final PersonTeaserModel person : persons) {
			addPerson(person);
		}
	}

	public void addPerson(@Nonnull final PersonTeaserModel person) {
		final Widget image = PersonUtil.createImage(person, ImageSize.SMALL);
		image.setTitle(PersonUtil.fullName(person));
		image.addStyleName("person-teaser");
		_persons.add(image);
	}

	public void clearPersons() {
		_persons.clear();
	}

	public void add(@Nonnull final IsWidget widget) {
		_container.add(widget);
	}
}
