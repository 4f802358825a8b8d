/*
 * Collects per-thread audit data around intercepted method calls, using AspectJ signatures, and
 * writes one audit log entry when the outermost call ends. Each thread keeps its own
 * AuditingAspectData, and a single shared AuditingService decides whether anything is written.
 * Every startAuditing must be matched by one endAuditing so the call nesting unwinds back to the
 * root. The other helpers turn objects, fields and parameters into audit text, masking
 * AuditSensitive values and skipping AuditIgnore ones.
 */
package de.braretix.onx.auditing.server;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.auditing.business.AuditingService;
import de.braretix.onx.auditing.shared.AuditIgnore;
import de.braretix.onx.auditing.shared.AuditSensitive;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;

public final class AuditingUtil {

  /**
   * Volatile, so a service set on one thread is seen by all threads; null means nothing is
   * written.
   */
  private static volatile AuditingService _auditingService = null;

  // the thread local data structure
  private static final ThreadLocal<AuditingAspectData> THREAD_DATA = new ThreadLocal<AuditingAspectData>() {
    @Override
    protected AuditingAspectData initialValue() {
      // Runs on a thread's first get, and again after remove, so each root call starts from fresh
      // data.
      return new AuditingAspectData();
    }
  };

  @VisibleForTesting
  public static void resetAuditingData() {
    AuditingUtil.THREAD_DATA.remove();
  }

  // getter for the thread local data
  @Nonnull
  public static AuditingAspectData getAuditingData() {
    return AuditingUtil.THREAD_DATA.get();
  }

  public static boolean isAuditingEnabled() {
    return _auditingService != null;
  }

  public static void startAuditing(@Nonnull final Class<?> targetClass, @Nonnull final Signature signature, @Nonnull final Object[] args) {
    final AuditingAspectData auditingData = getAuditingData();

    // Only the outermost call records class, signature, arguments and start time; nested calls
    // only register depth.
    if (auditingData.isRootCall() && signature instanceof MethodSignature) {
      auditingData.setMethodClass(targetClass)
                  .setMethodSignature((MethodSignature)signature)
                  .setMethodArgs(args)
                  .setStartTime();
    }

    auditingData.registerCall();
  }

  public static void endAuditing(@Nullable final Object result) {
    final AuditingAspectData auditingData = getAuditingData();

    // Unregistering before the root check lets only the end of the outermost call write the log
    // and reset.
    auditingData.unregisterCall();

    if (auditingData.isRootCall()) {
      auditingData.setResult(result);
      endAuditing(auditingData);
    }
  }

  public static void endAuditing(@Nonnull final Throwable error) {
    final AuditingAspectData auditingData = getAuditingData();

    auditingData.unregisterCall();

    if (auditingData.isRootCall()) {
      auditingData.setError(error);
      endAuditing(auditingData);
    }
  }

  private static void endAuditing(@Nonnull final AuditingAspectData auditingData) {
    try {
      // A local copy keeps the null check and the write on the same instance even if setService
      // runs concurrently.
      final AuditingService auditingService = _auditingService;
      if (auditingService != null && auditingData.isChangeHappened() && !auditingData.isIgnoreExecution()) {
        auditingService.writeAuditingLog(auditingData);
      }
    }
    finally {
      // The reset runs even if writing the log throws, so the next root call on this thread begins
      // clean.
      resetAuditingData();
    }
  }

  public static void setService(@Nullable final AuditingService auditingService) {
    _auditingService = auditingService;
  }

  @Nonnull
  public static String toAuditString(@Nullable final Object object) {
    return AuditingToStringUtil.toAuditString(object);
  }

  @Nonnull
  public static String toAuditString(@Nonnull final Method method, @Nullable final Object object) {
    // A method marked AuditSensitive has its value masked instead of rendered.
    final AuditSensitive a = method.getAnnotation(AuditSensitive.class);
    if (a != null) {
      return "********";
    }
    return AuditingUtil.toAuditString(object);
  }

  public static boolean shouldAppend(@Nonnull final Field field) {
    // Skips fields marked AuditIgnore, fields that are both static and final, and int arrays,
    // whose class name is "[I".
    return !field.isAnnotationPresent(AuditIgnore.class)
           && (!Modifier.isFinal(field.getModifiers()) || !Modifier.isStatic(field.getModifiers()))
           && !field.getType().getName().startsWith("[I");
  }

  public static boolean shouldAppend(@Nonnull final Annotation[] annotations) {
    for (final Annotation a : annotations) {
      if (a.annotationType().isAssignableFrom(AuditIgnore.class)) {
        return false;
      }
    }
    return true;
  }

  @Nonnull
  public static String getNameFor(@Nonnull final AnnotatedElement element, @Nonnull final String name) {
    // Only the first underscore is removed: "_appId" becomes "appId", and "a_b_c" becomes "ab_c".
    return name.replaceFirst("_", "");
  }

  @Nonnull
  public static String getNameFor(@Nonnull final Annotation[] annotations, @Nonnull final String name) {
    return name;
  }

  @Nonnull
  public static String getNameFor(@Nonnull final Class<?> type) {
    return getNameFor(type, type.getSimpleName());
  }

  @CheckForNull
  public static Object getValueFor(@Nonnull final Field field, @Nonnull final Object value) {
    final AuditSensitive a = field.getAnnotation(AuditSensitive.class);
    if (a != null) {
      return "********";
    }
    try {
      // Access failures are returned as the value instead of thrown, so one unreadable field does
      // not abort the audit.
      return field.get(value);
    }
    catch (IllegalArgumentException e) {
      return e;
    }
    catch (IllegalAccessException e) {
      return e;
    }
  }

  @CheckForNull
  public static Object getValueFor(@Nonnull final Annotation[] annotations, @Nullable final Object value) {
    // Any AuditSensitive annotation among the parameter's annotations masks the value.
    for (final Annotation a : annotations) {
      if (a.annotationType().isAssignableFrom(AuditSensitive.class)) {
        return "********";
      }
    }
    return value;
  }
}
