/**
 * Types in this package are non-null by default; subpackages are not included.
 */
@NullMarked
package de.braretix.onx;

import org.jspecify.annotations.NullMarked;
