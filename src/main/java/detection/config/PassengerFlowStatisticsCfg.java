/*
 * Holds a people-counting config in the inherited json and xml fields and renders part of it back
 * into XML. getState and setState translate between the "Sensitivity" string and levels 0 to 2.
 * toXml rewrites Enable, Sensitivity, DetectArea, StatisticalResults, the Polygon point list and
 * the Push trigger, and returns without touching any other element of the xml text.
 */
package detection.config;

import android.content.Context;

import androidx.appcompat.widget.l_2;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StringBuilders;

public final class PassengerFlowStatisticsCfg extends AlarmSettings {
   public PassengerFlowStatisticsCfg(Context context) {
      super(context);
      this.name = "PassengerFlowStatisticsUIDesignCfg";
   }

   /**
    * "high" gives 2, "middle" gives 1, and "low" or any other string gives 0.
    */
   @Override
   public final int getState() {
      String value = l_2.g0(this.json, "Sensitivity", "low");
      int state;
      if (value.equals("high")) {
         state = 2;
      } else if (value.equals("low")) {
         state = 0;
      } else if (value.equals("middle")) {
         state = 1;
      } else {
         state = 0;
      }

      return state;
   }

   public final String toXml() {
      StringBuffer buffer = new StringBuffer(this.xml);
      buffer = this.replaceTag(buffer, "Enable", StringBuilders.of("<Enable>").append(l_2.i0(this.json, "Enable")).append("</Enable>").toString());
      buffer = this.replaceTag(buffer, "Sensitivity", StringBuilders.of("<Sensitivity>").append(l_2.i0(this.json, "Sensitivity")).append("</Sensitivity>").toString());
      // DetectArea and StatisticalResults are written only by this config, each from its
      // same-named key.
      buffer = this.replaceTag(buffer, "DetectArea", StringBuilders.of("<DetectArea>").append(l_2.i0(this.json, "DetectArea")).append("</DetectArea>").toString());
      buffer = this.replaceTag(buffer, "StatisticalResults", StringBuilders.of("<StatisticalResults>").append(l_2.i0(this.json, "StatisticalResults")).append("</StatisticalResults>").toString());
      StringBuilder points = new StringBuilder();
      // Each entry becomes one Point element with ID, PosX and PosY, in array order.
      JSONArray array = l_2.U(this.json, "Polygon.Point");

      for(int index = 0; index < array.length(); ++index) {
         JSONObject point = array.optJSONObject(index);
         points.append(String.format("<Point Version=\"1.0\"><ID>%s</ID><PosX>%s</PosX><PosY>%s</PosY></Point>", l_2.i0(point, "ID"), l_2.i0(point, "PosX"), l_2.i0(point, "PosY")));
      }

      buffer = this.replaceTag(buffer, "Polygon", "<Polygon>" + points + "</Polygon>");
      // Push is the only Trigger child rewritten, and it is the last step before the result is
      // returned.
      buffer = this.replaceNestedTag(buffer, "Trigger", "Push", StringBuilders.of("<Push Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.Push.Enable")).append("</Enable></Push>").toString());
      return buffer.toString();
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
}
