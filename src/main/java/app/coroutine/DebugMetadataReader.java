/*
 * Turns a continuation's DebugMetadata annotation into a StackTraceElement. The class, method and
 * file come straight from the annotation, and the line is picked from its l() array by the
 * continuation's own label field. getDeclaredField only looks at the concrete class, so a label
 * field declared in a superclass is not found and gives index -1.
 */
package app.coroutine;

import java.lang.reflect.Field;

import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * Reads where a continuation stands from the DebugMetadata that Kotlin puts on its class.
 */
public final class DebugMetadataReader {
   private DebugMetadataReader() {
   }

   // Null when the class carries no DebugMetadata.
   public static StackTraceElement getStackTraceElement(BaseContinuation continuation) {
      DebugMetadata metadata = continuation.getClass().getAnnotation(DebugMetadata.class);
      if (metadata == null) {
         return null;
      }

      int label = label(continuation);
      int line = label < 0 ? -1 : metadata.l()[label];
      return new StackTraceElement(metadata.c(), metadata.m(), metadata.f(), line);
   }

   // The suspension point the continuation stopped at: its "label" field minus one, -1 without it.
   private static int label(BaseContinuation continuation) {
      try {
         Field field = continuation.getClass().getDeclaredField("label");
         field.setAccessible(true);
         Object value = field.get(continuation);
         return (value instanceof Integer ? (Integer)value : 0) - 1;
      } catch (Exception exception) {
         return -1;
      }
   }
}
