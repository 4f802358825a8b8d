/*
 * A GWT rebind generator that swaps in its own ProxyCreator, so generated RPC proxies extend
 * RequestCollectorRemoteServiceProxy. For each async method it writes one of three forms. The
 * first is a normal method plus an initializer marking it as not collected. The second is a cached
 * method: the real RPC is written under an "UnCached" name, with a cache field and a public method
 * of the original name that routes through the cache. The third is a normal method. The cached
 * form accepts only async methods with one or two parameters, counting the callback.
 */
package de.braretix.gwt.requestcollect.rebind;

import com.google.gwt.core.ext.typeinfo.JClassType;
import com.google.gwt.core.ext.typeinfo.JMethod;
import com.google.gwt.core.ext.typeinfo.JParameter;
import com.google.gwt.core.ext.typeinfo.JPrimitiveType;
import com.google.gwt.core.ext.typeinfo.JType;
import com.google.gwt.core.ext.typeinfo.TypeOracle;
import com.google.gwt.user.rebind.SourceWriter;
import com.google.gwt.user.rebind.rpc.ProxyCreator;
import com.google.gwt.user.rebind.rpc.SerializableTypeOracle;
import com.google.gwt.user.rebind.rpc.ServiceInterfaceProxyGenerator;

import de.braretix.gwt.requestcollect.client.RequestCollectorRemoteServiceProxy;
import de.braretix.gwt.requestcollect.shared.CacheRequestCollect;
import de.braretix.gwt.requestcollect.shared.DoNotRequestCollect;

import javax.annotation.Nonnull;

public class RequestCollectorServiceInterfaceProxyGenerator extends ServiceInterfaceProxyGenerator {
    private final static class ProxyCreatorExtension extends ProxyCreator {
        private ProxyCreatorExtension(@Nonnull final JClassType serviceIntf) {
            super(serviceIntf);
        }

        @Override
        protected Class<? extends RequestCollectorRemoteServiceProxy> getProxySupertype() {
            return RequestCollectorRemoteServiceProxy.class;
        }

        @Override
        protected void generateProxyMethod(final SourceWriter w,
                                           final SerializableTypeOracle serializableTypeOracle,
                                           final TypeOracle typeOracle,
                                           final JMethod syncMethod,
                                           final JMethod asyncMethod) {
            final JType asyncReturnType = asyncMethod.getReturnType().getErasedType();
            CacheRequestCollect cacheAnnotation = asyncMethod.getAnnotation(CacheRequestCollect.class);
            // DoNotRequestCollect on either the sync or the async method, or any non-void async
            // return type, leads to the not-collected form, even when CacheRequestCollect is
            // present.
            if (asyncMethod.isAnnotationPresent(DoNotRequestCollect.class)
                    || syncMethod.isAnnotationPresent(DoNotRequestCollect.class) || (asyncReturnType != JPrimitiveType.VOID)) {
                super.generateProxyMethod(w, serializableTypeOracle, typeOracle, syncMethod, asyncMethod);
                // Writes an instance initializer block right after the method, registering
                // "Foo_Proxy.bar", the name doInvoke later looks up.
                w.print("{ _notCollectedMethods.add(\"%s\"); }", getProxySimpleName() + "." + syncMethod.getName());
            } else if (cacheAnnotation != null) {
                generateCachedMethod(w, serializableTypeOracle, typeOracle, syncMethod, asyncMethod, cacheAnnotation);
            } else {
                super.generateProxyMethod(w, serializableTypeOracle, typeOracle, syncMethod, asyncMethod);
            }
        }

        private Void generateCachedMethod(@Nonnull final SourceWriter w,
                                          @Nonnull final SerializableTypeOracle serializableTypeOracle,
                                          @Nonnull final TypeOracle typeOracle,
                                          @Nonnull final JMethod syncMethod,
                                          @Nonnull final JMethod asyncMethod,
                                          @Nonnull final CacheRequestCollect cacheAnnotation) {
            // The renamed delegate makes the superclass write the real RPC as e.g.
            // "getUsersUnCached", leaving the original name free for the cache-routing method.
            final DelegatingJMethod uncachedAsyncMethod = new DelegatingJMethod(asyncMethod) {
                @Override
                public String getName() {
                    return super.getName() + "UnCached";
                }
            };
            super.generateProxyMethod(w, serializableTypeOracle, typeOracle, syncMethod, uncachedAsyncMethod);

            final JParameter[] asyncParams = asyncMethod.getParameters();

            // The count includes the callback: 1 means callback only, 2 means one input plus the
            // callback; anything else fails the build.
            switch (asyncParams.length) {
                case 1: {
                    return generateCachedMethodSingle(w, typeOracle, asyncMethod, cacheAnnotation, uncachedAsyncMethod);
                }
                case 2: {
                    return generateCachedMethodMulti(w, typeOracle, asyncMethod, syncMethod, cacheAnnotation, uncachedAsyncMethod);
                }
                default: {
                    throw new IllegalStateException("cached method must have 0 or 1 parameter and 1 callback");
                }
            }
        }

        private Void generateCachedMethodSingle(final SourceWriter w,
                                                final TypeOracle typeOracle,
                                                final JMethod asyncMethod,
                                                final CacheRequestCollect cacheAnnotation,
                                                final DelegatingJMethod uncachedAsyncMethod) {
            // Example: annotation name "users" gives the field "_usersCache".
            final String cacheVariable = "_" + cacheAnnotation.name() + "Cache";

            // The field registers an anonymous cache with RequestCollector, keyed by the Async
            // interface class, the annotation name and its time to live; the cache's callback hook
            // calls the uncached method.
            w.println("private final de.braretix.gwt.requestcollect.client.SingleValueRequestCollectorCache " + cacheVariable + " = de.braretix.gwt.requestcollect.client.RequestCollector.INSTANCE.registerCache( ");
            // The Async interface is looked up by appending "Async" to the service interface name.
            final JClassType serviceAsync = typeOracle.findType(serviceIntf.getQualifiedSourceName() + "Async");
            w.println(" new de.braretix.gwt.requestcollect.client.SingleValueRequestCollectorCache( " + serviceAsync.getErasedType().getQualifiedSourceName() + ".class , \"" + cacheAnnotation.name() + "\", " + cacheAnnotation.timeToLiveMillis() + ") {");
            w.println("protected void callback(final com.google.gwt.user.client.rpc.AsyncCallback callback) {");
            w.println(uncachedAsyncMethod.getName() + "( callback );");
            w.println("}");
            w.println("} );");

            // Goes through the cache only while RequestCollector is enabled; otherwise it calls
            // the uncached RPC directly.
            w.println("public void " + asyncMethod.getName() + "( final com.google.gwt.user.client.rpc.AsyncCallback callback ) {");
            w.println("if ( de.braretix.gwt.requestcollect.client.RequestCollector.INSTANCE.isEnabled() ) {");
            w.println(cacheVariable + ".call( callback );");
            w.println("} else {");
            w.println(uncachedAsyncMethod.getName() + "( callback );");
            w.println("}");
            w.println("}");

            return null;
        }

        private Void generateCachedMethodMulti(final SourceWriter w,
                                               final TypeOracle typeOracle,
                                               final JMethod asyncMethod,
                                               final JMethod syncMethod,
                                               final CacheRequestCollect cacheAnnotation,
                                               final DelegatingJMethod uncachedAsyncMethod) {
            final String cacheVariable = "_" + cacheAnnotation.name() + "Cache";

            // As in the single case, the field registers the cache; its callback hook passes the
            // missing keys to the uncached method, whose input must therefore accept a set.
            w.println("private final de.braretix.gwt.requestcollect.client.MultiValueRequestCollectorCache " + cacheVariable + " = de.braretix.gwt.requestcollect.client.RequestCollector.INSTANCE.registerCache( ");
            final JClassType serviceAsync = typeOracle.findType(serviceIntf.getQualifiedSourceName() + "Async");
            w.println(" new de.braretix.gwt.requestcollect.client.MultiValueRequestCollectorCache( " + serviceAsync.getErasedType().getQualifiedSourceName() + ".class , \"" + cacheAnnotation.name() + "\", " + cacheAnnotation.timeToLiveMillis() + ") {");
            w.println("protected void callback(final com.google.common.collect.ImmutableSet values, final com.google.gwt.user.client.rpc.AsyncCallback callback) {");
            w.println(uncachedAsyncMethod.getName() + "( values, callback );");
            w.println("}");
            w.println("} );");

            // The erased type of the first parameter becomes the declared input type; the
            // generated code uses raw types throughout.
            final JType paramType = asyncMethod.getParameters()[0].getType().getErasedType();

            w.println("public void " + asyncMethod.getName() + "( final " + paramType.getQualifiedSourceName() + " input, final com.google.gwt.user.client.rpc.AsyncCallback callback ) {");
            w.println("if ( de.braretix.gwt.requestcollect.client.RequestCollector.INSTANCE.isEnabled() ) {");
            w.println(cacheVariable + ".call( input, callback );");
            w.println("} else {");
            w.println(uncachedAsyncMethod.getName() + "( input, callback );");
            w.println("}");
            w.println("}");

            return null;
        }
    }

    @Override
    protected ProxyCreator createProxyCreator(final JClassType remoteService) {
        return new ProxyCreatorExtension(remoteService);
    }
}
