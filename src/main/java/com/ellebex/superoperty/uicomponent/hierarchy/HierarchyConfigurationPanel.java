/*
 * Builds a drill-down settings view for a domain hierarchy: one panel whose card layout holds, per
 * domain, a property editor card and, on demand, an overview card of its child domains and one of
 * its non-superoperty child domains. Each card is built on first request, recorded in one of three
 * name sets, and afterwards only switched to. Every card starts with a breadcrumb row of link
 * buttons, from the base settings button through each ancestor and its overview to the current
 * entry, which is shown in bold. Clicking an entry switches cards through the same show methods.
 */
package com.ellebex.superoperty.uicomponent.hierarchy;

import com.ellebex.superoperty.Domain;
import com.ellebex.superoperty.DomainHierarchyAdapter;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.uicomponent.AuthorizationAdapter;
import com.ellebex.superoperty.uicomponent.DomainPropertyEditorPane;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.wings.SButton;
import org.wings.SCardLayout;
import org.wings.SFlowDownLayout;
import org.wings.SFlowLayout;
import org.wings.SFont;
import org.wings.SLabel;
import org.wings.SPanel;

@SuppressFBWarnings(value = "SE_BAD_FIELD", justification = "superoperty session should not be serialized")
public class HierarchyConfigurationPanel extends SPanel {
    private static final long serialVersionUID = 3691037681748358457L;
    /**
     * Prefixes for the card keys of the two overview kinds; editor cards are keyed by the bare
     * domain name, so the prefixes keep a domain's three cards apart.
     */
    private static final String DOMAIN_OVERVIEW_PANEL = "AFFILIATE_OVERVIEW_PANEL_";

    private static final String NON_SUPEROPERTY_DOMAIN_OVERVIEW_PANEL = "PICKUPSTORE_OVERVIEW_PANEL_";
    /**
     * Layout of this panel; every card is added under a key and show(key) switches the visible
     * one.
     */
    private final SCardLayout _contentSwitcher = new SCardLayout();
    /**
     * A single base-settings button instance placed first in every breadcrumb path.
     */
    private final SButton _baseProperties;
    /**
     * Domains whose editor card has been added; checked before building so each card is created
     * once per domain.
     */
    private final Set<String> _propertyEditorPanes = new HashSet<String>();
    /**
     * Same bookkeeping for the two overview kinds, holding the bare domain name while the card key
     * carries the prefix.
     */
    private final Set<String> _domainOverviewPanels = new HashSet<String>();
    private final Set<String> _nonSuperopertyDomainOverviewPanels = new HashSet<String>();
    private final AuthorizationAdapter _authAdapter;
    private final DomainHierarchyAdapter _hierachyAdapter;
    private final SuperopertyContainer _superopertyContainer;

    /**
     * The base-settings button delegates to the accessor, so switching to the base settings is
     * handled by the accessor rather than by a card of this panel.
     */
    public HierarchyConfigurationPanel(String domain, final BasePropertyEditorAccessor accessor,
            DomainHierarchyAdapter hierarchyAdapter,
            AuthorizationAdapter authAdapter, SuperopertyContainer container) {
        _hierachyAdapter = hierarchyAdapter;
        _authAdapter = authAdapter;
        _superopertyContainer = container;

        setLayout(_contentSwitcher);
        _baseProperties = new SButton("Basis-Einstellungen");
        _baseProperties.setShowAsFormComponent(false);
        _baseProperties.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                accessor.showBasisPropertyPanel();
            }
        });
        // Must come after _baseProperties is assigned, because building the first card puts that
        // button at the head of the path.
        showPropertyEditorPane(domain);
    }

    /**
     * Switches to the editor card of a domain, building it on first call. The card holds a
     * breadcrumb path and, when the adapter reports children, buttons to the child overview and to
     * the non-superoperty children, followed by the property editor. Called by breadcrumb buttons
     * and by the entries of the overview table.
     */
    public void showPropertyEditorPane(final String domain) {
        if (_propertyEditorPanes.contains(domain)) {
            _contentSwitcher.show(domain);
            return;
        }

        // For a domain D directly under root R the path is [base, R, overview of R, D]; D ends up
        // bold as the last entry.
        List<SButton> path = new ArrayList<SButton>();
        path.add(_baseProperties);
        path.addAll(getPath(domain));

        SButton btnChildDomains = null;
        List<Domain> childDomains = _hierachyAdapter.getChildDomains(domain);

        // A null or empty child list leaves the button out.
        if (childDomains != null && childDomains.size() > 0) {
            btnChildDomains = new SButton("Ebene tiefer");
            btnChildDomains.setShowAsFormComponent(true);
            btnChildDomains.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {

                    // Builds a fresh list of fresh buttons for the overview card's breadcrumb,
                    // since the buttons in path are already placed in this card; the appended
                    // overview button becomes its bold last entry.
                    List<SButton> pathList = new ArrayList<SButton>();
                    pathList.add(_baseProperties);
                    pathList.addAll(getPath(domain));
                    addOverviewButton(domain, pathList);
                    showDomainOverviewPanel(domain, pathList);
                }
            });
        }
        SButton btnNonSuperopertyChildDomains = null;
        List<Domain> nonSuperopertyChildDomains = _hierachyAdapter.getNonSuperopertyChildDomains(domain);

        if (nonSuperopertyChildDomains != null && nonSuperopertyChildDomains.size() > 0) {
            btnNonSuperopertyChildDomains = new SButton("Filialen");
            btnNonSuperopertyChildDomains.setShowAsFormComponent(true);
            btnNonSuperopertyChildDomains.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {

                    List<SButton> pathList = new ArrayList<SButton>();
                    pathList.add(_baseProperties);
                    pathList.addAll(getPath(domain));
                    // Ends the path with a disabled bold entry instead of an overview button, so
                    // the last crumb cannot be clicked.
                    addNonSuperopertyClientButton(pathList);
                    showNonSuperopertyDomainOverviewPanel(domain, pathList);
                }
            });
        }

        SPanel pathPanel = new SPanel();
        addPath(pathPanel, path);
        // The separator appears only when at least one child button follows the path.
        if (btnChildDomains != null || btnNonSuperopertyChildDomains != null) {
            pathPanel.add(new SLabel("    >  "));
        }
        if (btnChildDomains != null) {
            pathPanel.add(btnChildDomains);
        }
        if (btnNonSuperopertyChildDomains != null) {
            pathPanel.add(btnNonSuperopertyChildDomains);
        }

        SPanel content = new SPanel();
        content.setLayout(new SFlowDownLayout());
        content.add(pathPanel);
        content.add(new DomainPropertyEditorPane(_superopertyContainer, domain, _authAdapter));
        // The card is keyed by the bare domain name; recording it in the set afterwards marks it
        // as built for later calls.
        add(content, domain);
        _contentSwitcher.show(domain);
        _propertyEditorPanes.add(domain);
    }

    /**
     * Shows or builds the overview card of a domain's child domains. On a repeat call the stored
     * card is shown and the passed path is ignored, so its breadcrumb stays the one from the first
     * call.
     */
    private void showDomainOverviewPanel(final String domain, List<SButton> path) {

        if (_domainOverviewPanels.contains(domain)) {
            _contentSwitcher.show(DOMAIN_OVERVIEW_PANEL + domain);
            return;
        }

        SPanel content = new SPanel();
        SPanel pathPanel = new SPanel();
        addPath(pathPanel, path);
        content.add(pathPanel);
        content.add(new HierarchyOverviewPanel(this, domain, _hierachyAdapter));
        add(content, DOMAIN_OVERVIEW_PANEL + domain);
        _contentSwitcher.show(DOMAIN_OVERVIEW_PANEL + domain);
        _domainOverviewPanels.add(domain);
    }

    /**
     * Counterpart of showDomainOverviewPanel for the non-superoperty child domains, with its own
     * key prefix and name set.
     */
    private void showNonSuperopertyDomainOverviewPanel(final String domain, List<SButton> path) {

        if (_nonSuperopertyDomainOverviewPanels.contains(domain)) {
            _contentSwitcher.show(NON_SUPEROPERTY_DOMAIN_OVERVIEW_PANEL + domain);
            return;
        }

        SPanel content = new SPanel();
        SPanel pathPanel = new SPanel();
        addPath(pathPanel, path);
        content.add(pathPanel);
        content.add(new NonSuperopertyClientOverviewPanel(domain, _hierachyAdapter));
        add(content, NON_SUPEROPERTY_DOMAIN_OVERVIEW_PANEL + domain);
        _contentSwitcher.show(NON_SUPEROPERTY_DOMAIN_OVERVIEW_PANEL + domain);
        _nonSuperopertyDomainOverviewPanels.add(domain);
    }

    /**
     * Builds fresh breadcrumb buttons from the root down to the domain by recursing on the parent,
     * inserting an overview button after each ancestor. For root R, child D and grandchild C,
     * getPath(C) yields [R, overview of R, D, overview of D, C]. Recursion ends only when the
     * adapter reports a root on the parent chain.
     */
    private List<SButton> getPath(String domain) {
        if (_hierachyAdapter.isRootDomain(domain)) {
            List<SButton> result = new ArrayList<SButton>();
            result.add(createShowDomainButton(domain));
            return result;
        }

        String parent = _hierachyAdapter.getParentDomainFor(domain);
        List<SButton> result = this.getPath(parent);
        addOverviewButton(parent, result);
        result.add(createShowDomainButton(domain));
        return result;
    }

    /**
     * On click, the button shows the overview of the given domain. The listener captures the same
     * list the button is appended to.
     */
    private void addOverviewButton(final String domain, final List<SButton> path) {
        SButton btn = new SButton("Übersicht");
        // The listener reads the list when clicked, so entries appended after this button are part
        // of the path handed to showDomainOverviewPanel.
        path.add(btn);
        btn.setShowAsFormComponent(false);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                showDomainOverviewPanel(domain, path);
            }
        });
    }

    /**
     * Appends a disabled, bold entry that only marks the current position and has no listener.
     */
    private void addNonSuperopertyClientButton(final List<SButton> path) {
        SButton btn = new SButton("Filialen");
        path.add(btn);
        setBold(btn);
        btn.setShowAsFormComponent(false);
        btn.setEnabled(false);
    }

    /**
     * Link labelled with the adapter's display name that opens the domain's editor card.
     */
    private SButton createShowDomainButton(final String domain) {
        SButton b = new SButton(_hierachyAdapter.getDisplayName(domain));
        b.setShowAsFormComponent(false);
        b.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPropertyEditorPane(domain);
            }
        });
        return b;
    }

    /**
     * Lays the buttons out left to right with " > " between neighbours and bolds the last one; for
     * [A, B, C] the panel shows A > B > C with C bold.
     */
    private void addPath(SPanel panel, List<SButton> path) {
        panel.setLayout(new SFlowLayout());
        Iterator<SButton> iter = path.iterator();
        while (iter.hasNext()) {
            SButton b = iter.next();
            panel.add(b);
            if (iter.hasNext()) {
                panel.add(new SLabel(" > "));
            } else {
                setBold(b);
            }
        }
    }

    /**
     * Uses a new 9-point font when the button has none, then sets the bold style on that font and
     * applies it to the button.
     */
    private void setBold(SButton b) {
        SFont font = b.getFont();
        if (font == null) {
            font = new SFont();
            font.setSize(9);
        }
        font.setStyle(Font.BOLD);
        b.setFont(font);
    }

}
