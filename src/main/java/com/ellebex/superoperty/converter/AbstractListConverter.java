package com.ellebex.superoperty.converter;

/**
 * Holds a ListProvider chosen by class name. Until setConfiguration succeeds, the provider is
 * null.
 */
public abstract class AbstractListConverter {

	private ListProvider _listProvider;

	/**
	 * Diese Konfiguration soll den Klassennamen eines
	 * {@link com.ellebex.superoperty.converter.ListProvider} implementierenden
	 * Provider enthalten.
	 *
	 * @param config
	 *            Klassenname
	 * @throws IllegalArgumentException
	 *             wenn das nicht der Fall ist:
	 *             <ul>
	 *             <li>Klasse nicht gefunden</li>
	 *             <li>config kein {@link ListProvider} </li>
	 *             <li>nicht instanziierbar</li>
	 *             </ul>
	 */
	public void setConfiguration(String config) throws IllegalArgumentException {
		Class clazz;
		try {
			// A null config makes Class.forName throw NullPointerException rather than
			// IllegalArgumentException.
			clazz = Class.forName(config);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("unknown class " + config, e);
		}

		// The type is checked before instantiation, so no instance of an unrelated class is
		// created.
		if (!ListProvider.class.isAssignableFrom(clazz)) {
			throw new IllegalArgumentException(config + " is not an implementor of " + ListProvider.class.getName());
		}

		try {
			// This needs an accessible no-arg constructor. Exceptions thrown inside that
			// constructor are not wrapped.
			_listProvider = (ListProvider) clazz.newInstance();
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("unable to instantiate " + config, e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("unable to instantiate " + config, e);
		}

	}

	/**
	 * @return Returns the listProvider.
	 */
	protected ListProvider getListProvider() {
		return _listProvider;
	}

	/**
	 * Hilfsfunktion zur Ausgabe des {@link ListProvider}s
	 *
	 * @param tuples
	 */
	protected String printTuples(String[][] tuples) {
		StringBuilder result = new StringBuilder("[");

		// Each tuple needs at least two elements. For example, {{"a","b"}} prints "[(a, b) ]".
		for (int i = 0; i < tuples.length; i++) {
			result.append("(").append(tuples[i][0]);
			result.append(", ").append(tuples[i][1]).append(") ");
		}
		result.append("]");
		return result.toString();
	}
}
