// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a script run by the browser on an event of a component's form element.
package org.wings.script;

import java.io.Serializable;

/** An event attribute (e.g. "onchange") with the script it runs. */
public class JavaScriptListener implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Submits the page's form as soon as the element's value changes. */
    public static final JavaScriptListener JS_ON_CHANGE_SUBMIT_FORM = new JavaScriptListener("onchange", "this.form.submit()");

    private final String _event;
    private final String _code;

    public JavaScriptListener(String event, String code) {
        _event = event;
        _code = code;
    }

    public String getEvent() {
        return _event;
    }

    public String getCode() {
        return _code;
    }
}
