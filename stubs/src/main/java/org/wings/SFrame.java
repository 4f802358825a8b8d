// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the page, one per user session, rendered as one HTML form.
package org.wings;

import java.util.Map;

/**
 * The top-level container: the whole page, one HTML form holding all components (laid out one
 * below the other). A request is handled in two steps: {@link #processRequest} hands the values
 * and the event of the request to the components that the last {@link #renderPage} showed enabled,
 * and {@link #renderPage} renders the page again. A request made from an older rendering than the
 * last is ignored (its rows and indices may mean other things now). Not thread-safe: the caller
 * serializes the requests of a session.
 */
public class SFrame extends SContainer {
    private static final long serialVersionUID = 1L;

    private String _title;
    private int _revision;
    private Map<String, SComponent> _targets = Map.of();

    public SFrame(String title) {
        super(new SFlowDownLayout());
        _title = title;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    /**
     * First the values of a submitted form go to every input (text fields get their text, lists
     * their selection, radio buttons their state); then the listeners for these changes run; then
     * the event (a clicked button, a tree row or handle, a tab) fires.
     *
     * @param parameters the request's parameters ("_rev": revision of the rendering the request was
     *        made from; "_event": the clicked component's name, a colon and an argument)
     * @param formSubmitted whether the request carries the page's form (false for a link)
     * @return false if the request was ignored because it was made from an older rendering
     */
    public boolean processRequest(Map<String, String[]> parameters, boolean formSubmitted) {
        if (!String.valueOf(_revision).equals(firstValue(parameters, RenderContext.REVISION_PARAMETER))) {
            return false;
        }
        if (formSubmitted) {
            for (SComponent target : _targets.values()) {
                if (target instanceof FormInput input) {
                    input.applyInput(parameters);
                }
            }
            for (SComponent target : _targets.values()) {
                if (target instanceof InputChangeSource source) {
                    source.fireInputChanges();
                }
            }
        }
        String event = firstValue(parameters, RenderContext.EVENT_PARAMETER);
        if (event != null && !event.isEmpty()) {
            int colon = event.indexOf(':');
            String name = colon < 0 ? event : event.substring(0, colon);
            String argument = colon < 0 ? null : event.substring(colon + 1);
            if (_targets.get(name) instanceof EventTarget target) {
                target.fireEvent(argument);
            }
        }
        return true;
    }

    /** Renders the whole page, a new revision of it. */
    public String renderPage() {
        _revision++;
        RenderContext ctx = new RenderContext(_revision);
        ctx.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>").text(_title).append("</title></head><body>\n");
        ctx.append("<form method=\"post\" action=\"./\" accept-charset=\"UTF-8\">");
        ctx.append("<input type=\"hidden\" name=\"").append(RenderContext.REVISION_PARAMETER).append("\" value=\"").append(_revision)
           .append("\">");
        // the default button: the Enter key in a text field submits the values without any event
        ctx.append("<button").append(ctx.eventButtonAttributes("")).append(" hidden tabindex=\"-1\">OK</button>\n");
        render(ctx);
        ctx.append("\n</form></body></html>\n");
        _targets = ctx.getTargets();
        return ctx.toString();
    }

    @Override
    void write(RenderContext ctx) {
        ctx.append("<div").append(commonAttributes()).append(">");
        getLayout().write(ctx, this);
        ctx.append("</div>");
    }
}
