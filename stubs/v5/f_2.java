// Stands in for a logger library.
package v5;

import java.util.logging.Logger;

public final class f_2 {
   private static final f_2 INSTANCE = new f_2();
   private final Logger logger = Logger.getLogger("v5");

   public static f_2 f() {
      return INSTANCE;
   }

   public void i(String msg) {
      logger.info(msg);
   }
}
