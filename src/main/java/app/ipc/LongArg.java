/*
 * Uses Long.TYPE, the primitive long class, so reflective lookup matches long parameters rather
 * than Long.
 */
package app.ipc;

public final class LongArg extends TypedArg {
   public LongArg(Class<?> type, Object value) {
      super(type, value);
   }

   public static LongArg ofLong(long value) {
      return new LongArg(Long.TYPE, value);
   }
}
