// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): places named components into an HTML template.
package org.wings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HTML fragment (UTF-8) in which each {@code <object name="NAME"></object>} (or
 * {@code <object name="NAME"/>}) marks where the component added under the constraint NAME goes.
 * Components under names the template lacks are not shown; a place without a component stays
 * empty.
 */
public class STemplateLayout extends SLayoutManager {
    private static final long serialVersionUID = 1L;

    private static final Pattern PLACEHOLDER = Pattern.compile(
            "<object\\s+name\\s*=\\s*[\"']([^\"']+)[\"'][^>]*?(?:/>|>\\s*</object\\s*>)", Pattern.CASE_INSENSITIVE);

    /** Alternating: template text (String), then a placeholder name (Name), ... */
    private final List<Object> _parts = new ArrayList<>();

    private record Name(String value) implements java.io.Serializable {
    }

    public STemplateLayout(URL template) throws IOException {
        if (template == null) {
            throw new IOException("template resource not found");
        }
        String html;
        try (InputStream in = template.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = PLACEHOLDER.matcher(html);
        int last = 0;
        while (m.find()) {
            _parts.add(html.substring(last, m.start()));
            _parts.add(new Name(m.group(1)));
            last = m.end();
        }
        _parts.add(html.substring(last));
    }

    @Override
    void write(RenderContext ctx, SContainer container) {
        for (Object part : _parts) {
            if (part instanceof Name name) {
                for (int i = 0; i < container.getComponentCount(); i++) {
                    if (Objects.equals(container.getConstraintAt(i), name.value())) {
                        container.getComponent(i).render(ctx);
                        break;
                    }
                }
            } else {
                ctx.append((String) part);
            }
        }
    }
}
