/*
 * Maps a stored "Sensitivity" string to the levels 0 to 2 and back, with no XML output.
 */
package detection.config;

import androidx.appcompat.widget.l_2;

public final class SensitivityCfg extends AlarmSettings {
   /**
    * A string is first turned into a level and the level into the state, so "high" gives 2,
    * "middle" gives 1, and anything else gives 0.
    */
   @Override
   public final int getState() {
      String value = l_2.g0(this.json, "Sensitivity", "low");
      boolean isHigh = value.equals("high");
      int state = 0;
      byte level;
      if (!isHigh) {
         if (value.equals("middle")) {
            level = 1;
         } else {
            level = 0;
         }
      } else {
         level = 2;
      }

      if (level != 1) {
         if (level == 2) {
            state = 2;
         }
      } else {
         state = 1;
      }

      return state;
   }

   /**
    * 0 writes "low", 1 "middle" and 2 "high"; any other level also writes "low".
    */
   @Override
   public final void setState(int level) {
      String value;
      if (level != 0) {
         if (level != 1) {
            if (level != 2) {
               value = "low";
            } else {
               value = "high";
            }
         } else {
            value = "middle";
         }
      } else {
         value = "low";
      }

      l_2.D0(this.json, "Sensitivity", value);
   }

   /**
    * Protected in a final class, so it can be called only from within detection.config; it passes
    * null where the other configs pass a Context.
    */
   protected SensitivityCfg() {
      super(null);
   }
}
