// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the base of text inputs.
package org.wings;

import java.util.Map;

/**
 * An editable text (never null; null is taken as ""). A submitted form sets it, unless the
 * component is not editable.
 */
public abstract class STextComponent extends SComponent implements FormInput {
    private static final long serialVersionUID = 1L;

    private String _text = "";
    private boolean _editable = true;

    protected STextComponent(String text) {
        setText(text);
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text == null ? "" : text;
    }

    public boolean isEditable() {
        return _editable;
    }

    public void setEditable(boolean editable) {
        _editable = editable;
    }

    /** The submitted text as the component keeps it (line breaks as "\n", limits applied). */
    String normalizeInput(String submitted) {
        return submitted.replace("\r\n", "\n").replace('\r', '\n');
    }

    @Override
    public void applyInput(Map<String, String[]> parameters) {
        String submitted = firstValue(parameters, getComponentId());
        if (submitted == null || !_editable) {
            return;
        }
        _text = normalizeInput(submitted);
    }
}
