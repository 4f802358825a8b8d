package com.ellebex.superoperty;

import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.superoperty.event.SuperopertyContainerListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Superoperty-Manager
 */
public class SuperopertyContainer {

	/**
	 * Property-Namen auf Meta-Properties
	 */
	private final Map<String, MetaProperty> _metaProps;

	/**
	 * Meta-Properties auf Basis-Properties (domain==null)
	 */
	private final Map<MetaProperty, BaseProperty> _baseProps;

	/**
	 * Domain auf (MetaProperty auf DomainProperty)
	 */
	private final Map<String, Map<MetaProperty, DomainProperty>> _domainToProps;

	/**
	 * Listeners are called in registration order on the calling thread. A listener must not add or
	 * remove listeners while being notified, or the running iteration fails.
	 */
	private final List<SuperopertyContainerListener> _containerListeners;

	/**
	 * This listener is attached to every base and domain property this container creates, so a
	 * change to any of them reaches all container listeners.
	 */
	private final SuperopertyChangeListener _anyChangeListener;

	private final DomainHierarchyResolver _hierarchyResolver;

	/**
	 * Defaultkonstruktor ohne Domain-Hierarchie (keine Domain hat eine
	 * Vater-Domain)
	 */
	public SuperopertyContainer() {
		// No domain has a parent here, so every domain property's parent is the base property.
		this(new DomainHierarchyResolver() {

			@Override
			public String getParentDomainFor(String domain) {
				return null;
			}

		});
	}

	public SuperopertyContainer(DomainHierarchyResolver hierarchyResolver) {
		_hierarchyResolver = hierarchyResolver;
		// The TreeMap keeps getMetaProperties sorted by name. The synchronized wrappers cover
		// single calls only, so the check-then-put sequences in the getOrCreate methods are not
		// atomic as a whole.
		_metaProps = Collections.synchronizedMap(new TreeMap<String, MetaProperty>());
		_baseProps = Collections.synchronizedMap(new HashMap<MetaProperty, BaseProperty>());
		_domainToProps = Collections.synchronizedMap(new HashMap<String, Map<MetaProperty, DomainProperty>>());
		_containerListeners = new ArrayList<SuperopertyContainerListener>();
		_anyChangeListener = new SuperopertyChangeListener() {

			@Override
			public void superopertyChange(SuperopertyChangeEvent event) {
				fireSuperopertyChangeEvent(event);
			}

		};
	}

	/************** getter-Methoden ********************/

	/**
	 * @param name
	 *            Property-Name
	 * @return MetaProperty oder null
	 *
	 * @throws NullPointerException
	 *             wenn name==null
	 */
	public MetaProperty getMetaProperty(String name) {
		if (name == null) {
			throw new NullPointerException("[null] given for name");
		}
		return _metaProps.get(name);
	}

	/**
	 * @return nicht veraenderbare Sicht auf die MetaProperties
	 */
	public Collection<MetaProperty> getMetaProperties() {
		// This is a live view: later definitions appear in it, still ordered by name.
		return Collections.unmodifiableCollection(_metaProps.values());
	}

	/**
	 * lesende Zugriffe kann man über das Property selbst machen - keine Magie
	 * hier - "kein Kriegen ohne Geben"
	 *
	 * @param meta
	 * @return Property oder null
	 */
	public BaseProperty getBaseProperty(MetaProperty meta) {
		return _baseProps.get(meta);
	}

	/**
	 * Zugriff auf DomainProperty; legt es an, wenn es noch nicht vorhanden ist.
	 *
	 * @param meta
	 *            muss nicht zum Container gehören
	 * @param domain
	 *            nicht null
	 * @return null, wenn meta FINAL ist oder kein Basis-Property in diesem
	 *         Container hat
	 * @throws NullPointerException
	 *             wenn meta==null
	 */
	public DomainProperty getDomainProperty(MetaProperty meta, String domain) {
		// FINAL properties exist only as a base property. Unlike getOrCreateDomainProperty, this
		// returns null instead of throwing FinalOverrideException.
		if (meta.getInheritance() == InheritanceType.FINAL) {
			return null;
		}
		// This method never creates the base property, so the parent chain built by
		// getOrCreateDomainProperty always ends at an existing one. Missing intermediate domains
		// are created with a null default.
		BaseProperty baseProp = getBaseProperty(meta);
		if (baseProp == null) {
			return null;
		}

		//es kann durchaus sein, dass die domain value-frei ist
		return getOrCreateDomainProperty(meta, domain, null);
	}

	/**
	 * lesender Zugriff auf DomainProperty
	 *
	 * @param meta
	 *            muss nicht zum Container gehören
	 * @param domain
	 *            nicht null
	 * @return null, wenn meta FINAL ist oder kein Basis-Property in diesem
	 *         Container hat oder es keinen DomainProperty direkt an der
	 *         angegebenen Domain gibt.
	 * @throws NullPointerException
	 *             wenn meta==null
	 */
	public DomainProperty getDomainPropertyOrNull(MetaProperty meta, String domain) {
		if (meta.getInheritance() == InheritanceType.FINAL) {
			return null;
		}
		BaseProperty baseProp = getBaseProperty(meta);
		if (baseProp == null) {
			return null;
		}

		// Read-only path: unlike getOrCreateDomainProperty, it registers no map for an unknown
		// domain.
		Map<MetaProperty, DomainProperty> perdomain = _domainToProps.get(domain);
		if(perdomain == null) {
			//kein Mitglied dieser Domain
			return null;
		}
		return perdomain.get(meta);
	}

	public Collection<DomainProperty> getDomainProperties(MetaProperty meta) {
		// There is at most one entry per domain, hence the capacity. The order follows the HashMap
		// and is unspecified.
		List<DomainProperty> result = new ArrayList<DomainProperty>(_domainToProps.size());
		for (Iterator<Map<MetaProperty, DomainProperty>> domains = _domainToProps.values().iterator(); domains.hasNext();) {
			Map<MetaProperty, DomainProperty> domPropEntries = domains.next();

			DomainProperty domProp = domPropEntries.get(meta);
			if (domProp != null) {
				result.add(domProp);
			}
		}
		return result;
	}

	/***************** getter/setter ********************/

	public void addSuperopertyContainerListener(SuperopertyContainerListener listener) {
		_containerListeners.add(listener);
	}

	public void removeSuperopertyContainerListener(SuperopertyContainerListener listener) {
		_containerListeners.remove(listener);
	}

	/**************** zum Konfigurieren ******************/

	/**
	 * legt ein Meta Property an, wenn es nicht schon vorhanden ist.
	 *
	 *
	 * @param name
	 * @param converter
	 * @param converterConfig
	 *            kann null sein
	 * @param description
	 *            kann null sein
	 * @param inherit
	 * @return das vorhandene, gefundene MetaProperty oder ein neu erzeugtes,
	 *         bei dem schon moegliche Prop-Definitionen in {@link #_baseProps}
	 *         und {@link #_domainToProps} fuer diese Property gecastet wurden.
	 * @throws IllegalArgumentException
	 *             wenn name==null
	 *
	 * @see #reCheckAllProperties(MetaProperty)
	 */
	public MetaProperty getOrCreateMetaProperty(String name, Class< ? extends PropertyStringConverter> converter,
			String converterConfig, String description, InheritanceType inherit) {
		if (name == null) {
			throw new IllegalArgumentException("Property-Name cannot be null!");
		}
		MetaProperty result;
		boolean isCreated;

		boolean anyChange;
		// An existing meta is reused. A new one is registered only at the end, so if revalidation
		// throws, the name stays unknown.
		if (_metaProps.containsKey(name)) {
			result = _metaProps.get(name);
			isCreated = false;
		} else {
			result = new MetaProperty(name);
			isCreated = true;
		}

		// Once lockValues has run, description, converter and inheritance are fixed, and the
		// arguments of later calls are ignored.
		if (!result.isFinallyDefined()) {
			result.setDescription(description);
			// Only a converter change triggers revalidation. If it throws, the description is
			// already replaced but the inheritance is left unchanged.
			anyChange = result.setAndCheckConverterClass(converter, converterConfig);
			result.setInheritance(inherit);

			if (anyChange) {
				reCheckAllProperties(result);
			}
		}

		if (isCreated) {
			_metaProps.put(name, result);
		}

		return result;
	}

	/**
	 * Erzeugt das Property wenn noetig (Basis-Property bei domain==null).
	 *
	 * @param meta
	 */
	public Property getOrCreateProperty(MetaProperty meta, String domain, String defaultValue) {
		// A null domain stands for the base property.
		if (domain == null) {
			return getOrCreateBaseProperty(meta, defaultValue);
		}

		return getOrCreateDomainProperty(meta, domain, defaultValue);
	}

	/**
	 * legt das Property an, wenn es nicht schon vorhanden ist.
	 *
	 * @param meta
	 * @throws IllegalArgumentException
	 */
	private BaseProperty getOrCreateBaseProperty(MetaProperty meta, String defaultValue) {
		BaseProperty property;
		// An existing property keeps its value; defaultValue only applies on creation.
		if (_baseProps.containsKey(meta)) {
			property = _baseProps.get(meta);
		} else {
			property = new BaseProperty(meta);
			// The listener is attached before the default is set, so any change event from that
			// first assignment already reaches the container listeners.
			property.addSuperopertyChangeListener(_anyChangeListener);
			property.setStringValue(defaultValue);

			// The property is stored only after the default was accepted. If setStringValue
			// throws, no base property is registered.
			_baseProps.put(meta, property);
		}
		return property;
	}

	/**
	 * legt den DomainProperty an, wenn es nicht schon vorhanden ist.
	 *
	 * @param meta
	 * @param domain
	 *            nicht null
	 * @throws NullPointerException
	 *             wenn meta==null ist
	 * @throws FinalOverrideException
	 *             wenn domain-spezifisches Ueberschreiben nicht erlaubt ist
	 */
	private DomainProperty getOrCreateDomainProperty(MetaProperty meta, String domain, String defaultValue)
			throws FinalOverrideException {
		// getDomainProperty and getDomainPropertyOrNull test FINAL themselves and return null, so
		// only the define and getOrCreateProperty paths reach this throw.
		if (meta.getInheritance() == InheritanceType.FINAL) {
			throw new FinalOverrideException(meta, "attemt to override property for domain '" + domain + "'");
		}
		Map<MetaProperty, DomainProperty> domainPropNames = _domainToProps.get(domain);

		DomainProperty domainProperty;

		// The domain map is registered before the parent chain is built, and it stays, possibly
		// empty, if that step throws.
		if (domainPropNames == null) {
			domainPropNames = new HashMap<MetaProperty, DomainProperty>();
			_domainToProps.put(domain, domainPropNames);
		}

		if (domainPropNames.containsKey(meta)) {
			domainProperty = domainPropNames.get(meta);
		} else {
			// This recurses up the hierarchy until the resolver returns null, creating missing
			// parents with defaultValue; the base property is the last step. The resolver must not
			// form a cycle, or the recursion never ends and overflows the stack.
			Property parent = getOrCreateProperty(meta, _hierarchyResolver.getParentDomainFor(domain), defaultValue);

			domainProperty = new DomainProperty(parent, domain);
			domainProperty.addSuperopertyChangeListener(_anyChangeListener);

			// The property is stored only after its parent exists, so every registered domain
			// property has a registered parent.
			domainPropNames.put(meta, domainProperty);
		}
		return domainProperty;
	}

	/**
	 * Definiert eine Eigenschaft, die fuer alle Instanzen gleichermassen einen
	 * final determinierten Wert hat.
	 *
	 * @param name
	 *            Name der Eigenschaft
	 * @param converter
	 *            kann null sein
	 * @param converterConfig
	 *            kann null sein
	 * @param description
	 *            kann null sein
	 * @param defaultValue
	 * @return das angelegte Property (das auch ueber
	 *         {@link #getBaseProperty(MetaProperty)} erreichbar waere.
	 * @throws IllegalStateException
	 *             wenn die Property schon festgelegt ist
	 * @throws IllegalArgumentException
	 *             wenn name==null
	 */
	public Property defineFinalProperty(String name, Class< ? extends PropertyStringConverter> converter,
			String converterConfig, String description, String defaultValue) {
		// If the name was defined before, the meta is already locked and unchanged, and the check
		// below rejects the second definition.
		MetaProperty meta = getOrCreateMetaProperty(name, converter, converterConfig, description, InheritanceType.FINAL);
		if (meta.isFinallyDefined()) {
			throw new IllegalStateException(meta.getName() + ": cannot define property twice");
		}
		Property result = getOrCreateBaseProperty(meta, defaultValue);
		// The meta is locked after the base exists, so later getOrCreateMetaProperty calls cannot
		// change its converter or inheritance.
		meta.lockValues();
		fireMetaPropertyDefined(meta);
		return result;
	}

	/**
	 * Definiert eine Eigenschaft fuer eine Domain mit der angegebenen
	 * Vererbbarkeit.
	 *
	 * @param name
	 *            Name der Eigenschaft
	 * @param domain
	 *            Domain-String, nicht null
	 * @param converter
	 *            kann null sein
	 * @param converterConfig
	 *            kann null sein
	 * @param description
	 *            kann null sein
	 * @param defaultValue
	 * @param inheritance
	 *            Vererbbarkeit
	 * @throws IllegalStateException
	 *             wenn Property fuer diese Domain schon angelegt
	 * @throws IllegalArgumentException
	 *             wenn domain==null
	 */
	private DomainProperty defineDomainProperty(String name, String domain,
			Class< ? extends PropertyStringConverter> converter, String converterConfig, String description,
			String defaultValue, InheritanceType inheritance) {
		if (domain == null) {
			throw new IllegalArgumentException("Setting domain-property '" + name + "': domain cannot be null");
		}
		// For a name already defined in another domain, the meta is locked and the passed
		// converter, description and inheritance are ignored. A FINAL meta makes the next call
		// throw FinalOverrideException.
		MetaProperty meta = getOrCreateMetaProperty(name, converter, converterConfig, description, inheritance);

		DomainProperty domainProperty = getOrCreateDomainProperty(meta, domain, defaultValue);

		// setDefined below marks the property, so a second definition of the same name for one
		// domain is rejected here.
		if (domainProperty.isAlreadyDefined()) {
			throw new IllegalStateException(name + ": attempt to set domain property for domain '" + domain
					+ "' twice");
		}

		// Locking and the definition event happen once per name, on its first definition in any
		// domain.
		if (!meta.isFinallyDefined()) {
			meta.lockValues();

			fireMetaPropertyDefined(meta);
		}

		domainProperty.setDefined();
		return domainProperty;
	}

	/**
	 * Definiert eine abstrakte Eigenschaft fuer eine Domain.
	 *
	 * @param name
	 *            Name der Eigenschaft
	 * @param domain
	 *            Domain-String, nicht null
	 * @param converter
	 *            kann null sein
	 * @param converterConfig
	 *            kann null sein
	 * @param description
	 *            kann null sein
	 * @param exampleValue
	 *            gibt nur einen optionalen Beispielwert an.
	 * @throws IllegalStateException
	 *             wenn Property fuer diese Domain schon angelegt
	 * @throws IllegalArgumentException
	 *             wenn domain==null
	 * @see #defineOverridableProperty(String, String, Class, String, String,
	 *      String)
	 */
	public DomainProperty defineAbstractProperty(String name, String domain,
			Class< ? extends PropertyStringConverter> converter, String converterConfig, String description,
			String exampleValue) {
		return defineDomainProperty(name, domain, converter, converterConfig, description, exampleValue, InheritanceType.ABSTRACT);
	}

	/**
	 * Definiert eine Eigenschaft, die sich pro Verwendung (= domain)
	 * unterschiedlich sein kann. Verwendungen sind nur <b>hierarchisch</b>
	 * gekoppelt (uebernehmen i.A. ihre Vaterwerte).
	 * @param name Name der Eigenschaft
	 * @param domain Domain-String, nicht null
	 * @param converter
	 * @param converterConfig
	 * @param description
	 * @param defaultValue
	 */
	public DomainProperty defineOverridableProperty(String name, String domain,
			Class< ? extends PropertyStringConverter> converter, String converterConfig, String description,
			String defaultValue) {
		return defineDomainProperty(name, domain, converter, converterConfig, description, defaultValue, InheritanceType.OVERRIDABLE);
	}

	/**
	 * Prueft das Basis-Property und alle nicht geerbten Domain-Werte des
	 * MetaProperty erneut gegen dessen (geaenderten) Converter.
	 *
	 * @param meta
	 *            nicht null
	 *
	 * @throws IllegalArgumentException
	 *             wenn ein Wert nicht zum Converter passt
	 */
	private void reCheckAllProperties(MetaProperty meta) throws IllegalArgumentException {
		// The base is checked first. Domain properties that inherit are skipped because their
		// value comes from the parent, which is checked itself.
		reCheckProperty(getBaseProperty(meta));

		Collection<DomainProperty> props = getDomainProperties(meta);
		for (Iterator<DomainProperty> iter = props.iterator(); iter.hasNext();) {
			DomainProperty domProp = iter.next();

			if (domProp.isValueInherited()) {
				continue;
			}

			reCheckProperty(domProp);
		}
	}

	private void reCheckProperty(Property prop) throws IllegalArgumentException {
		if (prop == null) {
			return;
		}
		// Setting its own value again runs it through the current converter; an incompatible value
		// throws IllegalArgumentException.
		prop.setStringValue(prop.getStringValue());
	}

	/**
	 * This is forwarded from _anyChangeListener, and listeners are called synchronously in
	 * registration order.
	 */
	private void fireSuperopertyChangeEvent(SuperopertyChangeEvent event) {
		for (Iterator<SuperopertyContainerListener> listener = _containerListeners.iterator(); listener.hasNext();) {
			SuperopertyContainerListener container = listener.next();

			container.anyPropertyChange(this, event);
		}
	}

	private void fireMetaPropertyDefined(MetaProperty meta) {
		for (Iterator<SuperopertyContainerListener> listener = _containerListeners.iterator(); listener.hasNext();) {
			SuperopertyContainerListener container = listener.next();

			container.metaPropertyDefined(this, meta);
		}
	}

}
