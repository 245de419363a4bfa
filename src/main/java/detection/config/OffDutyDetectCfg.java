/*
 * Holds the settings of a polygon-area absence alarm in the inherited json and xml fields and
 * renders them back into XML. getState and setState translate between the "Sensitivity" string and
 * the levels 0 to 2. toXml copies the xml text into a StringBuffer and reassigns it through a
 * chain of replaceTag and replaceNestedTag calls, each taking the previous result. The chain
 * rebuilds the scalar fields including OffDutyTime, the Polygon point list, four Trigger children,
 * the event time-slot list and the weekly Schedule.
 */
package detection.config;

import android.content.Context;

import androidx.appcompat.widget.l_2;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StringBuilders;

public final class OffDutyDetectCfg extends AlarmSettings {
   public OffDutyDetectCfg(Context context) {
      super(context);
      this.name = "OffDutyDetectCfgEx";
   }

   /**
    * Only "high" (2) and "middle" (1) are tested; "low" and every other string fall through to 0.
    */
   @Override
   public final int getState() {
      String value = l_2.g0(this.json, "Sensitivity", "low");
      int state;
      if (value.equals("high")) {
         state = 2;
      } else if (value.equals("middle")) {
         state = 1;
      } else {
         state = 0;
      }

      return state;
   }

   /**
    * The order of the calls matters only in that each one is given the buffer returned by the call
    * before it.
    */
   public final String toXml() {
      StringBuffer buffer = new StringBuffer(this.xml);
      buffer = this.replaceTag(buffer, "Enable", StringBuilders.of("<Enable>").append(l_2.i0(this.json, "Enable")).append("</Enable>").toString());
      buffer = this.replaceTag(buffer, "Sensitivity", StringBuilders.of("<Sensitivity>").append(l_2.i0(this.json, "Sensitivity")).append("</Sensitivity>").toString());
      buffer = this.replaceTag(buffer, "WarningFrame", StringBuilders.of("<WarningFrame>").append(l_2.i0(this.json, "WarningFrame")).append("</WarningFrame>").toString());
      buffer = this.replaceTag(buffer, "TargetFrame", StringBuilders.of("<TargetFrame>").append(l_2.i0(this.json, "TargetFrame")).append("</TargetFrame>").toString());
      // OffDutyTime is rewritten like the other scalar fields, from the same-named key.
      buffer = this.replaceTag(buffer, "OffDutyTime", StringBuilders.of("<OffDutyTime>").append(l_2.i0(this.json, "OffDutyTime")).append("</OffDutyTime>").toString());
      StringBuilder points = new StringBuilder();
      // Each entry becomes one Point element with ID, PosX and PosY, in array order; an empty
      // array gives an empty Polygon element.
      JSONArray array = l_2.U(this.json, "Polygon.Point");

      int index;
      for(int pointIndex = 0; pointIndex < array.length(); ++pointIndex) {
         JSONObject point = array.optJSONObject(pointIndex);
         points.append(String.format("<Point Version=\"1.0\"><ID>%s</ID><PosX>%s</PosX><PosY>%s</PosY></Point>", l_2.i0(point, "ID"), l_2.i0(point, "PosX"), l_2.i0(point, "PosY")));
      }

      buffer = this.replaceTag(buffer, "Polygon", "<Polygon>" + points + "</Polygon>");
      buffer = this.replaceNestedTag(buffer, "Trigger", "Push", StringBuilders.of("<Push Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.Push.Enable")).append("</Enable></Push>").toString());
      buffer = this.replaceNestedTag(buffer, "Trigger", "BeepAlert", StringBuilders.of("<BeepAlert Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.BeepAlert.Enable")).append("</Enable></BeepAlert>").toString());
      buffer = this.replaceNestedTag(buffer, "Trigger", "LightAlarm", StringBuilders.of("<LightAlarm Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.LightAlarm.Enable")).append("</Enable></LightAlarm>").toString());
      // AlarmOut alone also carries an empty AlarmOutMask element.
      buffer = this.replaceNestedTag(buffer, "Trigger", "AlarmOut", StringBuilders.of("<AlarmOut Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.AlarmOut.Enable")).append("</Enable><AlarmOutMask></AlarmOutMask></AlarmOut>").toString());
      StringBuilder slots = new StringBuilder();
      // The slot list is rebuilt whole from this array, one SchedTimeSlot per entry in array
      // order.
      array = l_2.U(this.json, "EventTimeSlotList.SchedTimeSlot");

      for(index = 0; index < array.length(); ++index) {
         JSONObject slot = array.optJSONObject(index);
         slots.append(String.format("<SchedTimeSlot Version=\"1.0\"><ID>%s</ID><Enable>%s</Enable><StartTime>%s</StartTime><EndTime>%s</EndTime><Weekday>%s</Weekday></SchedTimeSlot>", l_2.i0(slot, "ID"), l_2.i0(slot, "Enable"), l_2.i0(slot, "StartTime"), l_2.i0(slot, "EndTime"), l_2.i0(slot, "Weekday")));
      }

      buffer = this.replaceTag(buffer, "EventTimeSlotList", "<EventTimeSlotList Version=\"1.0\">" + slots + "</EventTimeSlotList>");
      StringBuilder timeBlocks = new StringBuilder();

      // Runs for indexes 0 through 6 inclusive, giving seven TimeBlock elements; the tag name is
      // computed twice, once for the opening and once for the closing tag.
      for(index = 0; index <= 6; ++index) {
         timeBlocks.append(String.format("<%s>%s</%s>", android.support.v4.media.a_2.d("TimeBlock_", index), l_2.i0(this.json, "Schedule.TimeBlockList.TimeBlock_" + index), android.support.v4.media.a_2.d("TimeBlock_", index)));
      }

      buffer = this.replaceTag(buffer, "Schedule", StringBuilders.of("<Schedule><AllDay>").append(l_2.i0(this.json, "Schedule.AllDay")).append("</AllDay><TimeBlockList>").append(timeBlocks).append("</TimeBlockList></Schedule>").toString());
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
