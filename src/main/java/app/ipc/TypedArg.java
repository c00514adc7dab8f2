/*
 * Pairs a declared parameter type with its argument value, so reflective method lookup can use
 * exact types such as primitives.
 */
package app.ipc;

public class TypedArg {
   public final Class<?> type;
   public final Object value;

   public TypedArg(Class<?> type, Object value) {
      this.type = type;
      this.value = value;
   }

   public static TypedArg of(Class<?> type, Object value) {
      return new TypedArg(type, value);
   }

   public final Class<?> getType() {
      return this.type;
   }

   public final Object getValue() {
      return this.value;
   }
}
