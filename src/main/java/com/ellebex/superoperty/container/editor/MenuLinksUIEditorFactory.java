/*
 * Edits a JSON-stored list of menu link definitions in two tabs: a form editor and a raw JSON text
 * area. The factory builds a tabbed pane from the stored string, and the MenulinksConverter turns
 * text into definition objects and back each time the user switches tabs. extractEditedValue then
 * reads from whichever tab is visible. The form panel keeps an ordered list of row panels and
 * rebuilds its children whenever rows are changed. Each row combines a type dropdown, an optional
 * level dropdown, a roles editor and type-specific components created by an enum factory. Each row
 * caches the last definition per type, so switching a row's type away and back restores that
 * type's fields.
 */
package com.ellebex.superoperty.container.editor;

import com.ellebex.superoperty.container.MenulinksConverter;
import com.ellebex.superoperty.editor.UIEditorFactory;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.server.model.AllEntitiesMenuLinkDefinition;
import de.braretix.onx.menu.server.model.CustomMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.menu.server.model.MyContentsMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MySubscribedPagesMenuLinkDefinition;
import de.braretix.onx.menu.server.model.StaticMenuLinkDefinition;
import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.menu.shared.model.StaticMenuLink;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.wings.SBoxLayout;
import org.wings.SButton;
import org.wings.SComponent;
import org.wings.SFlowLayout;
import org.wings.SGridLayout;
import org.wings.SLabel;
import org.wings.SList;
import org.wings.SPanel;
import org.wings.STabbedPane;
import org.wings.STextArea;
import org.wings.STextField;
import org.wings.border.SLineBorder;
import org.wings.script.JavaScriptListener;

/**
 * A {@link UIEditorFactory} for editing the menulinks of the header stored in a configure item as json.
 *
 * The current implementation of this class serves as a view. It allows a menu to be constructed from many
 * menulinks objects.
 *
 */
public final class MenuLinksUIEditorFactory implements UIEditorFactory {

    /**
     * Each color is shared by a legend entry and the matching row widgets, so a field's border or
     * background tells the user which legend item it is.
     */
    private static final Color LEVEL_COLOR = Color.ORANGE;
    private static final Color ICON_COLOR = Color.CYAN;
    private static final Color TYPE_COLOR = Color.GREEN;
    private static final Color STATIC_DROPDOWN_COLOR = Color.YELLOW;
    private static final Color URL_COLOR = Color.BLUE;
    private static final Color NEW_LOCALE_COLOR = Color.MAGENTA;
    private static final Color TRANSLATION_COLOR = Color.RED;
    private static final Color ENTITY_TYPE_COLOR = new Color(139, 69, 19);
    private static final Color ROLES_COLOR = Color.WHITE;
    /**
     * Fallback for the CUSTOM editor when its input is not a custom link. Only its icon, empty url
     * and single empty English translation are used, because the row supplies level and roles.
     */
    private static final CustomMenuLinkDefinition DEFAULT_CUSTOM_LINK = new CustomMenuLinkDefinition( new MenuLinkLevel(0, ExpandStatus.DEFAULT),
            ImmutableSet.of("LOGGED_IN"),
            IconType.LINK,
            "",
            ImmutableMap.of( "en", ""));

    /**
     * When false, no row shows a level dropdown and every built definition gets a null level.
     */
    private final boolean _hasLevels;

    /**
     * Used in both directions: parsing the stored string into definitions and serializing edited
     * definitions back to a string.
     */
    private final MenulinksConverter _menulinksConverter;

    public MenuLinksUIEditorFactory( final MenulinksConverter menulinksConverter, final boolean hasLevels ) {
        _menulinksConverter = menulinksConverter;
        _hasLevels = hasLevels;
    }

    /**
     * Creates a single-selection dropdown showing one row, with the given value preselected and colored with the
     * given color.
     */
    @Nonnull
    private static <T> SList createDropDown( final T[] values, final T initialValue, final Color color ) {
        final SList dd = new SList( values );
        // Single selection with one visible row renders the list as a dropdown.
        dd.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        dd.setVisibleRowCount( 1 );
        dd.setSelectedValue( initialValue );
        // The border is a darker shade of the background color so the dropdown keeps the same hue
        // as its legend entry.
        dd.setBorder( new SLineBorder( color.darker(), 2 ) );
        dd.setBackground( color );
        return dd;
    }

    @Override
    public String getUserHint() {
        // No hint text is offered for this editor.
        return null;
    }

    /**
     * Depending on the tab, calls the corresponding method on the embedded editors.
     */
    @Override
    public String extractEditedValue( final SComponent editComponent ) {
        // The cast requires a component created by createEditComponent; the pane itself decides
        // which tab holds the current value.
        return ( (MenuLinksEditorTabbedPane) editComponent ).getValue();
    }

    @Override
    public SComponent createEditComponent( final String value ) {
        // Every call builds a fresh pane from the given string, so separate edit sessions share
        // only the converter.
        return new MenuLinksEditorTabbedPane( _menulinksConverter, value, _hasLevels );
    }

    private static final class MenuLinksEditorTabbedPane extends STabbedPane {

        private static final long serialVersionUID = 1L;

        /**
         * Tab positions; both the change listener and getValue assume they match the order in
         * which the constructor adds the tabs.
         */
        private static final int EDITOR_INDEX = 0;

        private static final int JSON_TEXTAREA_INDEX = 1;

        private final MenulinksConverter _menulinksConverter;

        private final MenuLinksEditorPanel _menuLinksEditorPanel;

        private final STextArea _jsonTextArea;

        MenuLinksEditorTabbedPane( @Nonnull final MenulinksConverter menulinksConverter, @Nonnull final String value, final boolean hasLevels ) {
            super();

            // Raw JSON view, 40 rows by 80 columns, initialised with the unparsed stored string.
            _jsonTextArea = new STextArea( 40, 80 );

            _menulinksConverter = menulinksConverter;

            final SPanel jsonViewPanel = new SPanel( new SGridLayout( 1 ) );
            _jsonTextArea.setText( value );
            jsonViewPanel.add( _jsonTextArea );

            // The form starts from the same value, parsed once here, so both tabs agree before any
            // edit.
            _menuLinksEditorPanel = new MenuLinksEditorPanel( menulinksConverter.convertToObject( value ), hasLevels );

            // On a tab switch the newly shown tab is refreshed from the other one: entering the
            // editor re-parses the JSON text into rows, and entering the JSON tab serializes the
            // rows. Edits therefore carry over only through a switch.
            this.addChangeListener( e -> {
                switch (this.getSelectedIndex()) {
                case EDITOR_INDEX:
                    _menuLinksEditorPanel.setValue( menulinksConverter.convertToObject(_jsonTextArea.getText()));
                    break;
                case JSON_TEXTAREA_INDEX:
                    _jsonTextArea.setText( menulinksConverter.convertFromObjects(_menuLinksEditorPanel.getValue()));
                    break;
                default:
                    // Only two tabs exist, so any other index means the tab layout and these
                    // constants have drifted apart.
                    throw new IllegalStateException(
                            "An unsupported index was selected: " + this.getSelectedIndex());
                }
            });

            this.add( _menuLinksEditorPanel, "Editor", EDITOR_INDEX );
            this.add( jsonViewPanel, "JSON", JSON_TEXTAREA_INDEX );
        }

        @Nonnull
        public String getValue() {
            // 0 is the editor tab. The value is read from the visible tab because the hidden one
            // is refreshed only on a switch; after typing JSON without switching back, the rows
            // are stale and the text is authoritative.
            if ( 0 == this.getSelectedIndex() ) {
                return _menulinksConverter.convertFromObjects(_menuLinksEditorPanel.getValue());
            } else {
                return _jsonTextArea.getText();
            }
        }
    }

    /**
     * A panel for displaying a list of menulinks and editing them.
     *
     * @see {@link MenuLinkDefinition}
     */
    private static final class MenuLinksEditorPanel extends SPanel {

        private static final long serialVersionUID = 1L;

        /**
         * Row order is both display order and the order of definitions returned by getValue.
         */
        private final List<MenuLinksEditorRowPanel> _rows = Lists.newLinkedList();

        /**
         * Appends a static start page link for LOGGED_IN users, then rebuilds the panel.
         */
        private final SButton _button = new SButton( "add row" ) {

            private static final long serialVersionUID = 1L;

            {
                this.addActionListener( new ActionListener() {

                    @Override
                    public void actionPerformed( final ActionEvent e ) {
                        // _hasLevels is read when the button is clicked, not when this initializer
                        // runs, so it sees the value the constructor assigns after field
                        // initialisation.
                        final MenuLinkLevel newLinkLevel = _hasLevels ? new MenuLinkLevel( 0, ExpandStatus.DEFAULT ) : null;
                        MenuLinksEditorPanel.this.addRow( new StaticMenuLinkDefinition( newLinkLevel,
                                ImmutableSet.of( "LOGGED_IN" ),
                                StaticMenuLink.STARTPAGE ) );
                        MenuLinksEditorPanel.this.update();
                    }
                } );
            }
        };

        /**
         * Disabled sample fields, one per color, built once in the constructor and re-added at the
         * bottom by every update.
         */
        private final SPanel _legend = new SPanel( new SFlowLayout( 0, 2, 2 ) );

        private final boolean _hasLevels;

        private MenuLinksEditorPanel( final ImmutableList<MenuLinkDefinition> list, final boolean hasLevels ) {
            super( new SGridLayout( 1 ) );

            _hasLevels = hasLevels;
            this.setHorizontalAlignment( SwingConstants.CENTER );

            _legend.add( new SLabel( "legend:" ) );
            // The level legend entry appears only when rows can show a level dropdown.
            if ( hasLevels ) {
                legendLabelDropdown( LEVEL_COLOR, "level" );
            }
            legendLabelDropdown( TYPE_COLOR, "type" );
            legendLabelTextField( ROLES_COLOR, "roles" );
            legendLabelDropdown( ICON_COLOR, "icon" );
            legendLabelDropdown( STATIC_DROPDOWN_COLOR, "static link type" );
            legendLabelTextField( ENTITY_TYPE_COLOR, "entity type" );
            legendLabelTextField( URL_COLOR, "url" );
            legendLabelTextField( NEW_LOCALE_COLOR, "new locale" );
            legendLabelTextField( TRANSLATION_COLOR, "translation" );

            // Builds the initial rows and lays out the panel, so the component is populated before
            // it is first shown.
            this.setValue( list );
        }

        /**
         * Clears the component's content and adds one editor per row, followed by the add button and the legend.
         */
        private void update() {
            // Rebuilding from scratch keeps the visible order equal to the list order, with the
            // add button and legend always last.
            this.removeAll();
            for ( final MenuLinksEditorRowPanel row : _rows ) {
                this.add( row );
            }
            this.add( _button );
            this.add( _legend );
        }

        private void legendLabelTextField( final Color color, final String text ) {
            final STextField textField = new STextField( text );
            textField.setBorder( new SLineBorder( color, 2 ) );
            textField.setEditable( false );
            _legend.add( textField );
        }

        private void legendLabelDropdown( final Color color, final String text ) {
            // A one-entry dropdown, disabled, so the legend shows the dropdown style in the given
            // color without being selectable.
            final SList dd = createDropDown( new String[] { text }, text, color );
            dd.setEnabled( false );
            _legend.add( dd );
        }

        private void addRow( final MenuLinkDefinition link ) {
            // Does not re-layout; callers run update afterwards. The row keeps the parent so its
            // remove and sort buttons can call back here.
            _rows.add( new MenuLinksEditorRowPanel( this, link, _hasLevels ) );
        }

        /**
         * Removes a row and calls {@link #update()}
         */
        private void removeRow( final MenuLinksEditorRowPanel row ) {
            // The rebuild drops the removed row's components from the panel; its definition no
            // longer appears in getValue.
            _rows.remove( row );
            this.update();
        }

        /**
         * Moves a row down and calls {@link #update()}.
         */
        public void moveDown( final MenuLinksEditorRowPanel row ) {
            // The list is reordered first and the panel rebuilt after, so the display follows the
            // new order.
            CollectionUtil.moveDown( _rows, row );
            this.update();
        }

        /**
         * Moves a row up and calls {@link #update()}.
         */
        public void moveUp( final MenuLinksEditorRowPanel row ) {
            CollectionUtil.moveUp( _rows, row );
            this.update();
        }

        /**
         * Clears all the editors and sets new values from converted objects.
         */
        public void setValue( final ImmutableList<MenuLinkDefinition> value ) {
            // Clearing first replaces every row, discarding each old row's per-type cache as well
            // as its widgets.
            _rows.clear();
            for ( final MenuLinkDefinition link : value ) {
                this.addRow( link );
            }
            this.update();
        }

        /**
         * Returns: a list of objects retrieved from the subeditors..
         */
        public ImmutableList<MenuLinkDefinition> getValue() {
            final ImmutableList.Builder<MenuLinkDefinition> result = ImmutableList.builder();
            for ( final MenuLinksEditorRowPanel row : _rows ) {
                // Each definition is rebuilt from the row's current widgets: the row supplies
                // level and roles, and the type editor supplies the rest. Rows without an editor
                // are skipped.
                final TypedEditorComponentList currentEditor = row._currentEditor;
                if ( currentEditor != null ) {
                    result.add( currentEditor.getValue( row.getLevel(), row.getRoles() ) );
                }
            }
            return result.build();
        }

    }

    /**
     * Displays the level value and editing UI elements for a single {@link MenuLinkDefinition}.
     */
    private static final class MenuLinksEditorRowPanel extends SPanel {
        private static final long serialVersionUID = 1L;

        /**
         * Last definition seen per link type. For example, a custom link with url x switched to
         * STATIC and back to CUSTOM gets its editor rebuilt from the cached custom definition, so
         * url x reappears.
         */
        private final HashMap<TypedEditorComponentListFactory, MenuLinkDefinition> _cached = Maps.newHashMap();

        private final SList _typeSelector;

        private final SList _level;

        private final SButton _sortUpButton = new SButton("\u2191");

        private final SButton _sortDownButton = new SButton("\u2193");

        private final SButton _removeButton = new SButton("remove");

        private final SetEditor _roles;

        /**
         * The type whose editor is currently shown. It lags the type dropdown until update runs,
         * which is why the outgoing value is cached under this key.
         */
        private TypedEditorComponentListFactory _lastSelectedType;

        /**
         * Set by update before the row is first laid out; holds the components of the shown type.
         */
        private TypedEditorComponentList _currentEditor = null;

        /**
         * Creates a panel for editing a {@link MenuLinkDefinition}.
         *
         * @param hasLevels - whether the level values are editable
         */
        private MenuLinksEditorRowPanel( final MenuLinksEditorPanel parent, final MenuLinkDefinition definition,
                final boolean hasLevels ) {

            final SBoxLayout layout = new SBoxLayout( SBoxLayout.HORIZONTAL );
            layout.setHgap( 2 );
            layout.setVgap( 2 );
            this.setLayout( layout );

            this.setHorizontalAlignment( SwingConstants.CENTER );
            this.setBorder( new SLineBorder( 1 ) );

            // Maps the definition's concrete kind to its type constant. That constant preselects
            // the type dropdown and keys the first cache entry.
            _lastSelectedType = definition.accept( new MenuLinkDefinition.StaticDefaultVisitor<TypedEditorComponentListFactory>() {
                @Override
                public TypedEditorComponentListFactory visitCustomLink( final CustomMenuLinkDefinition customLink ) {
                    return TypedEditorComponentListFactory.CUSTOM;
                }

                @Override
                public TypedEditorComponentListFactory visitMyContentsLink(
                        final MyContentsMenuLinkDefinition myContentLink) {
                    return TypedEditorComponentListFactory.MY_CONTENTS;
                }

                @Override
                public TypedEditorComponentListFactory visitAllEntitiesLink(
                        final AllEntitiesMenuLinkDefinition allEntitiesLink) {
                    return TypedEditorComponentListFactory.ALL_ENTITIES;
                }

                @Override
                public TypedEditorComponentListFactory visitMySubscribedPagesLink(final MySubscribedPagesMenuLinkDefinition link) {
                    return TypedEditorComponentListFactory.MY_SUBSCRIBED_PAGES;
                }

                @Override
                protected TypedEditorComponentListFactory visitStatic( final StaticMenuLinkDefinition staticLink ) {
                    return TypedEditorComponentListFactory.STATIC;
                }
            } );

            final MenuLinkLevel linkLevel = definition.getLinkLevel();
            // A level dropdown exists only when levels are enabled and the definition carries a
            // level; otherwise getLevel returns null. For example, level 0 with COLLAPSED
            // preselects ROOT_COLLAPSED, and level 2 preselects LEVEL_2.
            if ( hasLevels && linkLevel != null ) {
                _level = createDropDown( LevelDropdownValues.values(),
                        LevelDropdownValues.valueOf( linkLevel.getLevel(), linkLevel.getExpandStatus() ),
                        LEVEL_COLOR );
            } else {
                _level = null;
            }

            // Roles are edited per row and stay unchanged when the row's type changes.
            _roles = new SetEditor( definition.getRoles() );
            _roles.setTextFieldColor( ROLES_COLOR );
            _roles.setAddButtonText( "add role" );
            _roles.setRemoveButtonText( "remove role" );

            _typeSelector = createDropDown( TypedEditorComponentListFactory.values(), _lastSelectedType, TYPE_COLOR );
            // The browser submits the form when the selection changes, so the server-side
            // selection listener below runs without a separate button.
            _typeSelector.addScriptListener( JavaScriptListener.JS_ON_CHANGE_SUBMIT_FORM );
            // The old editor is read before update replaces it; reversing the order would lose the
            // values typed under the previous type.
            _typeSelector.addListSelectionListener( e -> {
                // collect data from old type, create next and update UI
                this.update( _currentEditor.getValue( this.getLevel(), this.getRoles() ) );
            } );

            _removeButton.addActionListener( e -> {
                // Each button hands this row to the parent, which changes the shared row list and
                // rebuilds the layout.
                parent.removeRow( MenuLinksEditorRowPanel.this );
            } );
            _removeButton.setHorizontalAlignment( 1 );
            _sortDownButton.addActionListener( e -> {
                parent.moveDown( MenuLinksEditorRowPanel.this );
            } );
            _sortUpButton.addActionListener( e -> {
                parent.moveUp( MenuLinksEditorRowPanel.this );
            } );

            this.update( definition );
        }

        @CheckForNull
        private LevelDropdownValues getLevel() {
            // The cast holds because the dropdown is created only from LevelDropdownValues
            // constants.
            return _level != null ? (LevelDropdownValues) _level.getSelectedValue() : null;
        }

        private ImmutableSet<String> getRoles() {
            return _roles.getValue();
        }

        /**
         * Updates the row's visible components and stores the {@link MenuLinkDefinition}. The old editor is kept
         * until a new one is selected and in that case read from.
         */
        private void update( final MenuLinkDefinition lastValue ) {
            // Stores the outgoing value under the type that produced it before the selection is
            // read. In the constructor both keys are the definition's own type, so the definition
            // feeds its own editor.
            this._cached.put( _lastSelectedType, lastValue );
            _lastSelectedType = (TypedEditorComponentListFactory) _typeSelector.getSelectedValue();
            // A type never shown in this row has no cache entry and gets null, so its factory
            // falls back to defaults.
            _currentEditor = _lastSelectedType.createNewEditor( _cached.get( _lastSelectedType ) );

            // Children are re-added in a fixed order: sort buttons, optional level, type,
            // type-specific components, roles, remove.
            this.removeAll();
            this.add( _sortUpButton );
            this.add( _sortDownButton );
            if ( _level != null ) {
                this.add( _level );
            }
            this.add( _typeSelector );
            for ( final SComponent component : _currentEditor._components ) {
                this.add( component );
            }
            this.add( _roles );
            this.add( _removeButton );
        }

    }

    /**
     * Components of one link type plus the logic that builds a definition from their current
     * contents. Level and roles are parameters because the row owns those widgets.
     */
    private abstract static class TypedEditorComponentList implements Serializable {

        private static final long serialVersionUID = 1L;

        private final ImmutableList<SComponent> _components;

        TypedEditorComponentList( final SComponent... components ) {
            // Copied into an immutable list, so the layout in the row's update always iterates the
            // same components.
            _components = ImmutableList.copyOf( components );
        }

        /**
         * Creates the {@link MenuLinkDefinition} edited by these components.
         */
        abstract MenuLinkDefinition getValue( @Nullable LevelDropdownValues level, @Nonnull ImmutableSet<String> roles );

    }

    /**
     * The level and expand status combinations selectable in the level dropdown.
     */
    enum LevelDropdownValues {
        /**
         * Only root level distinguishes expand status. Every positive level collapses to LEVEL_2,
         * so a stored level 2 link with EXPANDED is saved back as level 1 with DEFAULT.
         */
        ROOT_ALWAYS_EXPANDED(0, ExpandStatus.ALWAYS_EXPANDED), ROOT_EXPANDED(0, ExpandStatus.EXPANDED), ROOT_COLLAPSED(0, ExpandStatus.COLLAPSED), LEVEL_2(1, ExpandStatus.DEFAULT);

        final int _level;

        final ExpandStatus _status;

        LevelDropdownValues(final int _level, @Nonnull final ExpandStatus _status) {
            this._level = _level;
            this._status = _status;
        }

        @Nonnull
        public static LevelDropdownValues valueOf(final int _level, final ExpandStatus _status) {
            // Any positive level maps to LEVEL_2 whatever its status.
            if (_level > 0) {
                return LEVEL_2;
            }
            // A null status throws NullPointerException at this switch instead of reaching the
            // exception below.
            switch (_status) {
            case ALWAYS_EXPANDED:
                return ROOT_ALWAYS_EXPANDED;
            case COLLAPSED:
                return ROOT_COLLAPSED;
            case EXPANDED:
                return ROOT_EXPANDED;
            }
            // Reached by a root-level status that has no matching constant in the switch above.
            throw new UnsupportedOperationException("ExpandStatus \"" + _status + "\" is not defined!");
        }
    }

    /**
     * The selectable link types, each creating the editor components for its kind of {@link MenuLinkDefinition}.
     */
    private enum TypedEditorComponentListFactory {
        CUSTOM {

            @Override
            TypedEditorComponentList createNewEditor(@Nullable final MenuLinkDefinition menuLinkDefinition) {
                // Any input other than a custom link, including null or a cached definition of
                // another kind, starts from DEFAULT_CUSTOM_LINK.
                final CustomMenuLinkDefinition definition = menuLinkDefinition instanceof CustomMenuLinkDefinition ? (CustomMenuLinkDefinition) menuLinkDefinition : DEFAULT_CUSTOM_LINK;

                final SList iconEditor = createDropDown(IconType.values(), definition.getIcon(), ICON_COLOR);
                final STextField urlEditor = new STextField( definition.getUrl() );
                urlEditor.setBorder( new SLineBorder( URL_COLOR, 2 ) );

                // Translations are edited as locale-to-text pairs and read back as the map passed
                // to the new definition.
                final MapEditor translationsEditor = new MapEditor( definition.getTranslations() );
                translationsEditor.setKeyTextFieldColor( NEW_LOCALE_COLOR );
                translationsEditor.setTextFieldColor( TRANSLATION_COLOR );
                translationsEditor.setAddButtonText( "add new locale" );
                translationsEditor.setKeyTextFieldSize( 1 );
                translationsEditor.setRemoveButtonText( "-" );
                return new TypedEditorComponentList( iconEditor, urlEditor, translationsEditor ) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    MenuLinkDefinition getValue( final LevelDropdownValues level, final ImmutableSet<String> roles ) {
                        final MenuLinkLevel linkLevel = level != null ? new MenuLinkLevel(level._level, level._status) : null;
                        return new CustomMenuLinkDefinition( linkLevel,
                                roles,
                                (IconType) iconEditor.getSelectedValue(),
                                urlEditor.getText(),
                                translationsEditor.getValue() );
                    }
                };
            }
        },
        STATIC {

            @Override
            TypedEditorComponentList createNewEditor(@Nullable final MenuLinkDefinition menuLinkDefinition) {
                // Only non-deprecated static links are offered; STARTPAGE is preselected when the
                // input is not a static link.
                final SList type = createDropDown( ImmutableList.copyOf(StaticMenuLink.nonDeprecated()).toArray(),
                        ( menuLinkDefinition instanceof StaticMenuLinkDefinition ) ? ((StaticMenuLinkDefinition) menuLinkDefinition).getStaticMenuLink() : StaticMenuLink.STARTPAGE,
                        STATIC_DROPDOWN_COLOR );
                return new TypedEditorComponentList( type ) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    MenuLinkDefinition getValue( final LevelDropdownValues level, final ImmutableSet<String> roles ) {
                        final MenuLinkLevel linkLevel = level != null ? new MenuLinkLevel(level._level, level._status) : null;
                        return new StaticMenuLinkDefinition( linkLevel, roles,
                                (StaticMenuLink) type.getSelectedValue() );
                    }
                };
            }
        },
        MY_CONTENTS {

            @Override
            TypedEditorComponentList createNewEditor(@Nullable final MenuLinkDefinition menuLinkDefinition) {
                // Defaults to NETWORK when there is no earlier definition of this kind. The type
                // is typed as free text holding the constant's name.
                final EntityType entityType = ( menuLinkDefinition instanceof MyContentsMenuLinkDefinition ) ? ((MyContentsMenuLinkDefinition) menuLinkDefinition).getEntityType() : EntityType.NETWORK;
                final STextField entityTypeEditor = new STextField( entityType.name() );
                entityTypeEditor.setBorder( new SLineBorder( ENTITY_TYPE_COLOR, 2 ) );
                return new TypedEditorComponentList( entityTypeEditor ) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    MenuLinkDefinition getValue( final LevelDropdownValues level, final ImmutableSet<String> roles ) {
                        final MenuLinkLevel selectedLevel = level != null ? new MenuLinkLevel(level._level, level._status) : null;
                        // Enum valueOf throws IllegalArgumentException unless the text exactly
                        // matches a constant name, for example "NETWORK".
                        final EntityType selectedEntityType = EntityType.valueOf( entityTypeEditor.getText() );
                        return new MyContentsMenuLinkDefinition( selectedLevel, roles, selectedEntityType );
                    }
                };
            }
        },
        ALL_ENTITIES {

            @Override
            TypedEditorComponentList createNewEditor(@Nullable final MenuLinkDefinition menuLinkDefinition) {
                // Same scheme as MY_CONTENTS: NETWORK by default, and the name text is parsed with
                // valueOf when the value is read.
                final EntityType entityType = ( menuLinkDefinition instanceof AllEntitiesMenuLinkDefinition ) ? ((AllEntitiesMenuLinkDefinition) menuLinkDefinition).getEntityType() : EntityType.NETWORK;
                final STextField entityTypeEditor = new STextField( entityType.name() );
                entityTypeEditor.setBorder( new SLineBorder( ENTITY_TYPE_COLOR, 2 ) );
                return new TypedEditorComponentList( entityTypeEditor ) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    MenuLinkDefinition getValue( final LevelDropdownValues level, final ImmutableSet<String> roles ) {
                        final MenuLinkLevel selectedLevel = level != null ? new MenuLinkLevel(level._level, level._status) : null;
                        final EntityType selectedEntityType = EntityType.valueOf( entityTypeEditor.getText() );
                        return new AllEntitiesMenuLinkDefinition( selectedLevel, roles, selectedEntityType );
                    }
                };
            }
        },
        MY_SUBSCRIBED_PAGES {
            @Override
            TypedEditorComponentList createNewEditor(final MenuLinkDefinition menuLinkDefinition) {
                // null for any other kind or no input, which selects the defaults NETWORK and
                // HEART_EMPTY below.
                final MySubscribedPagesMenuLinkDefinition definition = (menuLinkDefinition instanceof MySubscribedPagesMenuLinkDefinition )
                        ? (MySubscribedPagesMenuLinkDefinition)menuLinkDefinition
                        : null;

                final EntityType rootEntityType = definition != null ? definition.getRootEntityType() : EntityType.NETWORK;
                final IconType currentIcon = definition != null ? definition.getIcon() : IconType.HEART_EMPTY;
                final STextField rootEntityTypeEditor = new STextField( rootEntityType.name() );
                rootEntityTypeEditor.setBorder( new SLineBorder( ENTITY_TYPE_COLOR, 2 ) );
                final SList iconEditor = createDropDown(IconType.values(), currentIcon, ICON_COLOR);

                // Components appear in the row in this order: icon dropdown, then root entity type
                // text field.
                return new TypedEditorComponentList( iconEditor, rootEntityTypeEditor ) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    MenuLinkDefinition getValue( final LevelDropdownValues level, final ImmutableSet<String> roles ) {
                        final MenuLinkLevel selectedLevel = level != null ? new MenuLinkLevel(level._level, level._status) : null;
                        final IconType icon =  (IconType) iconEditor.getSelectedValue();
                        // Throws IllegalArgumentException when the text is not exactly an
                        // EntityType constant name.
                        final EntityType selectedEntityType = EntityType.valueOf( rootEntityTypeEditor.getText() );
                        return new MySubscribedPagesMenuLinkDefinition( selectedLevel, roles, icon, selectedEntityType );
                    }
                };
            }

        };

        /**
         * Receives the definition last cached for this type in the row, or null; each
         * implementation checks the kind itself and uses defaults otherwise.
         */
        abstract TypedEditorComponentList createNewEditor( @Nullable MenuLinkDefinition menuLinkDefinition);
    }


}
