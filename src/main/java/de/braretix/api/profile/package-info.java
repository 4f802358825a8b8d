/**
 * Makes unannotated types in this package non-null by default.
 */
@NullMarked
package de.braretix.api.profile;

import org.jspecify.annotations.NullMarked;
