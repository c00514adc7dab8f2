/*
 * Calls static methods by reflection, using TypedArg pairs to supply both the exact parameter
 * types and the values.
 */
package app.ipc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectionInvoker {
   /**
    * getDeclaredMethod needs the exact declared parameter types, so boxed and primitive types must
    * match. Only methods declared directly on clazz are found. invoke uses a null receiver, so the
    * method must be static.
    */
   public static Object invokeStaticMethod(Class<?> clazz, String methodName, Object instance, boolean flag, TypedArg... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
      Class[] types = new Class[args.length];
      Object[] values = new Object[args.length];

      for(int i = 0; i < args.length; ++i) {
         TypedArg arg = args[i];
         types[i] = arg.getType();
         values[i] = args[i].getValue();
      }

      Method method = clazz.getDeclaredMethod(methodName, types);
      return method.invoke(null, values);
   }

   public static Object isProcessIsolated(Class<?> clazz, String methodName, TypedArg... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
      // Always calls the static method "isIsolated" on clazz with the given arguments.
      return invokeStaticMethod(clazz, "isIsolated", null, false, args);
   }

   public static Object reportRequestStats(String className, String methodName, ClassLoader loader, TypedArg... args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
      // Loads a fixed class through the given loader and calls its static "reportRequestStats2"
      // method. ClassNotFoundException is thrown when that class is absent.
      return invokeStaticMethod(loader.loadClass("com.google.android.gms.common.security.ProviderInstallerImpl"), "reportRequestStats2", null, false, args);
   }
}
