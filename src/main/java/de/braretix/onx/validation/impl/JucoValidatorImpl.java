/*
 * Runs bean validation on an object for the given groups and converts each resulting violation
 * into a serializable JucoConstraintViolation that carries the message and a flattened property
 * path. validate first stores a JucoValidationContext holding the caller's locale in a
 * thread-local, so code run by the validator on the same thread can read it. It then maps the
 * violations through VIOLATION_TRANSFORM and collects them into an immutable set. The thread-local
 * is cleared in a finally block whether validation returns or throws.
 */
package de.braretix.onx.validation.impl;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.validation.JucoValidationContext;
import de.braretix.onx.validation.JucoValidator;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoValidationNode;
import de.braretix.onx.validation.shared.model.JucoValidationPath;

import java.util.Set;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Path;
import jakarta.validation.Validator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class JucoValidatorImpl implements JucoValidator {

    @Autowired
    @Qualifier("validator")
    private Validator _validator;

    private static final Function<ConstraintViolation<?>, JucoConstraintViolation> VIOLATION_TRANSFORM =
            new NullPermeableFunction<ConstraintViolation<?>, JucoConstraintViolation>() {
        @Override
        protected JucoConstraintViolation applySafe(final ConstraintViolation<?> input) {
            final Path path = input.getPropertyPath();

            JucoValidationPath justoPath;
            // A violation without a property path gets an empty node list, so every converted
            // violation has a non-null path.
            if (path == null) {
                justoPath = new JucoValidationPath(ImmutableList.<JucoValidationNode>of());
            } else {
                final ImmutableList.Builder<JucoValidationNode> nodes = ImmutableList.builder();
                // Each node keeps its name, key, index and in-iterable flag, in the order the path
                // iterates them.
                for (final Path.Node node : path) {
                    nodes.add(new JucoValidationNode(node.getName(), node.getKey(), node.getIndex(), node.isInIterable()));
                }
                justoPath = new JucoValidationPath(nodes.build());
            }
            return new JucoConstraintViolation(input.getMessage(), justoPath);
        }
    };

    @Override
    public ImmutableSet<JucoConstraintViolation> validate(final AuthorizationCheckContextWithUserId authCtx, final Object object, final Class<?>... groups) {
        try {
            // Must be set before validate, because reading the context while it is unset throws
            // UnsupportedOperationException.
            JucoValidationContext.CURRENT_USER_CONTEXT.set(new JucoValidationContext(authCtx.getLocale()));
            final Set<? extends ConstraintViolation<?>> violations = _validator.validate(object, groups);


            return FluentIterable.from(violations)
                    .transform(VIOLATION_TRANSFORM)
                    .filter(Predicates.notNull())
                    .toSet();
        } finally {
            // After removal, any later read of the context on this thread throws again instead of
            // seeing this caller's locale.
            JucoValidationContext.CURRENT_USER_CONTEXT.remove();
        }
    }
}
