/*
 * Immutable pair of a field name and its sort position, both fixed at construction.
 */
package de.braretix.onx.common.export.shared.annotation;

public class ExportFieldInfo {

	private final int _order;
	private final String _fieldname;

	public ExportFieldInfo(String fieldname, int order) {
		_order = order;
		_fieldname = fieldname;
	}

	public String getFieldname() {
		return _fieldname;
	}

	public int getOrder() {
		return _order;
	}
}
