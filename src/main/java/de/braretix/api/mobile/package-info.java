/**
 * JSpecify null-marking: unannotated types in this package count as non-null.
 */
@NullMarked
package de.braretix.api.mobile;

import org.jspecify.annotations.NullMarked;
