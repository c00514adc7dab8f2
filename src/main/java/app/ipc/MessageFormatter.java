/*
 * Replaces each "%s" in a template with the next argument's text, and appends leftover arguments
 * in brackets. The first loop turns each argument into a string in place, so the caller's array is
 * overwritten. The second loop fills placeholders.
 */
package app.ipc;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MessageFormatter {
   public static String format(String template, Object... args) {
      for(int argIndex = 0; argIndex < args.length; ++argIndex) {
         StringBuilder failure;
         String text;
         if (args[argIndex] == null) {
            text = "null";
         } else {
            try {
               text = args[argIndex].toString();
            } catch (Exception e) {
               // If toString throws, the text becomes "<ClassName@hexIdentityHash threw
               // ExceptionClass>" and a warning is logged, so formatting never fails because of a
               // bad argument.
               text = args[argIndex].getClass().getName();
               StringBuilder objectName = new StringBuilder();
               objectName.append(text);
               objectName.append("@");
               objectName.append(Integer.toHexString(System.identityHashCode(args[argIndex])));
               Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectName.toString()), e);
               failure = new StringBuilder();
               failure.append("<");
               failure.append(objectName);
               failure.append(" threw ");
               failure.append(e.getClass().getName());
               failure.append(">");
               text = failure.toString();
            }
         }

         args[argIndex] = text;
      }

      int argIndex = 0;
      int start = 0;

      StringBuilder builder;
      for(builder = new StringBuilder(template.length() + args.length * 16); argIndex < args.length; ++argIndex) {
         int placeholder = template.indexOf("%s", start);
         // Once the template has no more placeholders, the remaining arguments are left for the
         // bracket suffix.
         if (placeholder == -1) {
            break;
         }

         builder.append(template, start, placeholder);
         builder.append(args[argIndex]);
         start = placeholder + 2;
      }

      // Extra placeholders that have no argument stay literally. For example, "%s%s" with one
      // argument "x" gives "x%s".
      builder.append(template, start, template.length());
      // arguments without a placeholder are appended in brackets
      if (argIndex < args.length) {
         builder.append(" [");
         builder.append(args[argIndex]);

         for(argIndex = argIndex + 1; argIndex < args.length; ++argIndex) {
            builder.append(", ");
            builder.append(args[argIndex]);
         }

         builder.append(']');
      }

      return builder.toString();
   }
}
