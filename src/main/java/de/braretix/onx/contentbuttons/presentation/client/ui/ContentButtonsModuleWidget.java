/*
 * Builds a row of link buttons for an entity page, each navigating by history token to one tab of
 * the entity overview. The constructor always tries the documents button and tries the subpages
 * button when the module data enables it. Both decide visibility from the entity's options items,
 * and addContentButton creates the anchor and wires its click.
 */
package de.braretix.onx.contentbuttons.presentation.client.ui;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.common.shared.model.OptionsItem;
import de.braretix.onx.common.shared.model.component.DefaultComponentTypeVisitor;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.contentbuttons.shared.model.ContentButtonsModuleData;

import java.util.Optional;

public class ContentButtonsModuleWidget extends Composite {
    private final FlowPanel _content;
    private final EntityMessages _entityMessages;

    public ContentButtonsModuleWidget(final EntityDetails entityDetails, final ContentButtonsModuleData moduleData, final EntityMessages entityMessages) {
        _content = new FlowPanel();
        _entityMessages = entityMessages;

        // The panel is wrapped first, and the buttons appended afterwards appear in call order,
        // documents before subpages.
        initWidget(_content);

        addDocumentsContentButton(entityDetails.getId(), entityDetails.getOptionsItems());
        if (moduleData.showSubpages()) {
            // The child count is passed as 0, so the subpages button appears only when
            // userMayCreateSubpages is true, and its label is contentButtonsSubpagesPlural(0).
            addSubpagesContentButton(entityDetails.getId(), 0, entityDetails.getOptionsItems());
        }
    }

    private void addDocumentsContentButton(final EntityId entityId, final ImmutableList<OptionsItem> optionItems) {
        // Only the first option item of the DOCUMENT component type is considered; if none exists,
        // no documents button is added.
        final Optional<OptionsItem> optionsItem = optionItems.stream().filter(o -> o.getComponentType().equals(StaticComponentType.DOCUMENT)).findFirst();

        if (optionsItem.isPresent()) {
            final String token = EntityOverviewHandler.token(entityId, StaticEntityTab.DOCUMENTS);
            // The count in the label is fixed at 0, so the text always comes from
            // contentButtonsDocumentsPlural(0).
            final int count = 0;

            if (optionsItem.get().isMayCreate()) {
                addContentButton(_entityMessages.contentButtonsDocumentsPlural(count), token, "DOCUMENTS");
            }
        }
    }

    private void addSubpagesContentButton(final EntityId entityId, final int visibleHierarchyChildrenCount,
            final ImmutableList<OptionsItem> optionItems) {
        final String token = EntityOverviewHandler.token(entityId, StaticEntityTab.HIERARCHY);

        if ((visibleHierarchyChildrenCount > 0) || userMayCreateSubpages(optionItems)) {
            // Exactly one child selects the singular message; 0 or more than 1 use the plural form
            // with the count.
            addContentButton(visibleHierarchyChildrenCount == 1 ? _entityMessages.contentButtonsSubpagesSingular()
                    : _entityMessages.contentButtonsSubpagesPlural(visibleHierarchyChildrenCount), token, "SUBPAGES");
        }
    }

    private boolean userMayCreateSubpages(final ImmutableList<OptionsItem> optionItems) {
        // True as soon as any option item has a child-entities component type and allows creation;
        // every other component type yields false through visitDefault.
        return optionItems.stream().anyMatch(o -> o.getComponentType().accept(new DefaultComponentTypeVisitor<Boolean>() {

            @Override
            protected Boolean visitDefault() {
                return Boolean.FALSE;
            }

            @Override
            public Boolean visitChildEntities(final EntityType entityType) {
                return Boolean.valueOf(o.isMayCreate());
            }
        }));
    }

    private void addContentButton(final String buttonTitle, final String historyToken, final String trackButtonName) {
        final Anchor button = new Anchor(buttonTitle);
        // Clicking pushes the token onto the GWT history stack, which fires the registered history
        // change handlers.
        button.addClickHandler(e -> History.newItem(historyToken));
        _content.add(button);
    }
}
