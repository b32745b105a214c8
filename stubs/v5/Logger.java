// Stands in for a logger library.
package v5;

public final class Logger {
   private static final Logger INSTANCE = new Logger();
   private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("v5");

   public static Logger getInstance() {
      return INSTANCE;
   }

   public void info(String msg) {
      logger.info(msg);
   }
}
