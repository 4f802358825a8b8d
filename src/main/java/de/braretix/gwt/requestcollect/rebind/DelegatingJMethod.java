/*
 * Wraps another JMethod and answers each query by forwarding it to that method, except isMethod,
 * which returns the wrapper itself. The wrapper has no state of its own beyond the held method, so
 * what it reports is exactly what the delegate reports until a subclass overrides a query.
 * Overrides change only the query they replace. Related queries keep the delegate's answers unless
 * they are overridden too.
 */
package de.braretix.gwt.requestcollect.rebind;

import com.google.gwt.core.ext.typeinfo.JAnnotationMethod;
import com.google.gwt.core.ext.typeinfo.JClassType;
import com.google.gwt.core.ext.typeinfo.JConstructor;
import com.google.gwt.core.ext.typeinfo.JMethod;
import com.google.gwt.core.ext.typeinfo.JParameter;
import com.google.gwt.core.ext.typeinfo.JType;
import com.google.gwt.core.ext.typeinfo.JTypeParameter;

import java.lang.annotation.Annotation;

import javax.annotation.Nonnull;

/**
 * A {@link JMethod} that forwards every call to another method, so subclasses can change single
 * properties such as the name.
 */
class DelegatingJMethod implements JMethod {

    /**
     * The wrapped method, set once in the constructor. Every query except isMethod takes its
     * answer from it.
     */
    private final JMethod _delegate;

    /**
     * Package-private, so only classes in this package can create the wrapper or its subclasses.
     * Nothing checks the delegate for null, so a null delegate only fails on the first forwarded
     * query.
     */
    DelegatingJMethod(@Nonnull final JMethod delegate) {
        _delegate = delegate;
    }

    @Override
    public JParameter findParameter(final String name) {
        return _delegate.findParameter(name);
    }

    @Override
    public JClassType getEnclosingType() {
        // The wrapper reports the delegate's enclosing type, so it looks like a member of the same
        // class as the method it wraps.
        return _delegate.getEnclosingType();
    }

    @Override
    public JType[] getErasedParameterTypes() {
        return _delegate.getErasedParameterTypes();
    }

    @Override
    public String getJsniSignature() {
        // The signature is still derived by the delegate from its own name. A subclass that
        // overrides getName must override this too if the two are to agree.
        return _delegate.getJsniSignature();
    }

    @Override
    public String getName() {
        return _delegate.getName();
    }

    @Override
    public JParameter[] getParameters() {
        return _delegate.getParameters();
    }

    @Override
    public JType[] getParameterTypes() {
        return _delegate.getParameterTypes();
    }

    @Override
    public String getReadableDeclaration() {
        // Built by the delegate from its own name and modifiers, so it does not reflect an
        // overridden getName or any other overridden property.
        return _delegate.getReadableDeclaration();
    }

    @Override
    public String getReadableDeclaration(final boolean noAccess, final boolean noNative, final boolean noStatic,
                                         final boolean noFinal, final boolean noAbstract) {
        return _delegate.getReadableDeclaration(noAccess, noNative, noStatic, noFinal, noAbstract);
    }

    @Override
    public JClassType[] getThrows() {
        return _delegate.getThrows();
    }

    @Override
    public JType getReturnType() {
        return _delegate.getReturnType();
    }

    @Override
    public JAnnotationMethod isAnnotationMethod() {
        return _delegate.isAnnotationMethod();
    }

    @Override
    public JConstructor isConstructor() {
        return _delegate.isConstructor();
    }

    /**
     * Returns this wrapper rather than the delegate, so callers keep seeing the changed properties.
     */
    @Override
    public JMethod isMethod() {
        return this;
    }

    @Override
    public boolean isDefaultAccess() {
        return _delegate.isDefaultAccess();
    }

    @Override
    public boolean isPrivate() {
        return _delegate.isPrivate();
    }

    @Override
    public boolean isProtected() {
        return _delegate.isProtected();
    }

    @Override
    public boolean isPublic() {
        return _delegate.isPublic();
    }

    @Override
    public boolean isVarArgs() {
        return _delegate.isVarArgs();
    }

    @Override
    public boolean isAbstract() {
        return _delegate.isAbstract();
    }

    @Override
    public boolean isFinal() {
        return _delegate.isFinal();
    }

    @Override
    public boolean isNative() {
        return _delegate.isNative();
    }

    @Override
    public boolean isStatic() {
        return _delegate.isStatic();
    }

    @Override
    public <T extends Annotation> T getAnnotation(final Class<T> annotationClass) {
        // This and the three annotation queries below all forward to the delegate. A subclass that
        // wants to add or hide an annotation has to override all four consistently.
        return _delegate.getAnnotation(annotationClass);
    }

    @Override
    public Annotation[] getAnnotations() {
        return _delegate.getAnnotations();
    }

    @Override
    public Annotation[] getDeclaredAnnotations() {
        return _delegate.getDeclaredAnnotations();
    }

    @Override
    public boolean isAnnotationPresent(final Class<? extends Annotation> annotationClass) {
        return _delegate.isAnnotationPresent(annotationClass);
    }

    @Override
    public JTypeParameter[] getTypeParameters() {
        return _delegate.getTypeParameters();
    }
}
