/*
 * Renders the default theme to LESS and checks the text. It expects a "// Theme <id>" line, a
 * "@<variable>: <value>;" line for each attribute whose value starts with "#", at least one such
 * attribute, and "@calendarIconWidth: 0;".
 */
package de.braretix.web.design.theme;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The default theme renders to LESS with a variable for each colour of the theme and the
 * header values computed from it.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ThemeRendererImplTest {

    @Autowired
    private ThemeService _themeService;

    @Autowired
    private ThemeRenderer _renderer;

    @Test
    void defaultThemeRendersItsColoursAsLessVariables() throws Exception {
        final Theme theme = _themeService.getDefaultTheme();
        final String less = _renderer.renderTheme(theme);

        assertTrue(less.contains("// Theme " + theme.getId() + "\n"), less);
        // Counts the colour attributes checked, so a theme with no "#" values fails below instead
        // of passing with nothing checked.
        int colours = 0;
        for (final ThemeAttribute attribute : theme.getThemeAttributes()) {
            // Null values and values not starting with "#" are skipped.
            if (attribute.getValue() != null && attribute.getValue().startsWith("#")) {
                // For example, an attribute with variable name v and value #336699 must appear as
                // "@v: #336699;" followed by a newline.
                assertTrue(less.contains("@" + attribute.getAttributeType().getVariableName() + ": " + attribute.getValue() + ";\n"), less);
                colours++;
            }
        }
        assertTrue(colours > 0, less);
        assertTrue(less.contains("@calendarIconWidth: 0;\n"), less);
    }
}
