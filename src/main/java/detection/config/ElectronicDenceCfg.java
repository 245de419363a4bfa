/*
 * Holds the settings of a polygon-area detection alarm in the inherited json and xml fields and
 * renders them back into XML. The getters turn stored strings into small integers for the three
 * label lists, and setState writes the sensitivity string back. toXml copies the xml text into a
 * StringBuffer and reassigns it through a chain of replaceTag and replaceNestedTag calls, one per
 * field. The chain rebuilds the scalar fields, the Polygon point list, four Trigger children, the
 * event time-slot list and the weekly Schedule.
 */
package detection.config;

import android.content.Context;

import androidx.appcompat.widget.l_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StringBuilders;

public final class ElectronicDenceCfg extends AlarmSettings {
   /**
    * Two labels from string resources, one for each value getAlarmMode returns.
    */
   public ArrayList<String> alarmModeOptions;
   /**
    * Three labels from string resources, as many as the values getDetectDirection returns.
    */
   public ArrayList<String> directionOptions;
   /**
    * Two labels from string resources, although getState can return 0, 1 or 2.
    */
   public ArrayList<String> sensitivityOptions;

   public ElectronicDenceCfg(Context context) {
      super(context);
      this.alarmModeOptions = new ArrayList();
      this.alarmModeOptions.add(context.getString(2131821063));
      this.alarmModeOptions.add(context.getString(2131821064));
      this.sensitivityOptions = new ArrayList();
      this.sensitivityOptions.add(context.getString(2131821306));
      this.sensitivityOptions.add(context.getString(2131821307));
      this.directionOptions = new ArrayList();
      this.directionOptions.add(context.getString(2131821124));
      this.directionOptions.add(context.getString(2131821125));
      this.directionOptions.add(context.getString(2131821126));
      this.name = "ElectronicDenceCfgEx";
   }

   /**
    * Reads "Sensitivity" here rather than the "Senstive" key: "high" gives 2, "middle" gives 1,
    * and "low" or any other string gives 0.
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

   /**
    * "ByDirection" gives 0 and any other string gives 1.
    */
   public final int getAlarmMode() {
      boolean byDirection = l_2.g0(this.json, "AlarmMode", "ByDirection").equals("ByDirection");
      byte mode = 0;
      if (!byDirection) {
         mode = 1;
      }

      return mode;
   }

   /**
    * "in" gives 1 and "out" gives 2; "outAndin" and any other string give 0.
    */
   public final int getDetectDirection() {
      String value = l_2.g0(this.json, "DetectDirection", "outAndin");
      byte direction;
      if (value.equals("in")) {
         direction = 1;
      } else if (value.equals("out")) {
         direction = 2;
      } else {
         direction = 0;
      }

      return direction;
   }

   /**
    * Each call is given the buffer returned by the call before it, so every edit builds on the
    * previous ones.
    */
   public final String toXml() {
      StringBuffer buffer = new StringBuffer(this.xml);
      buffer = this.replaceTag(buffer, "Enable", StringBuilders.of("<Enable>").append(l_2.i0(this.json, "Enable")).append("</Enable>").toString());
      buffer = this.replaceTag(buffer, "DetectTarget", StringBuilders.of("<DetectTarget>").append(l_2.i0(this.json, "DetectTarget")).append("</DetectTarget>").toString());
      buffer = this.replaceTag(buffer, "AlarmMode", StringBuilders.of("<AlarmMode>").append(l_2.i0(this.json, "AlarmMode")).append("</AlarmMode>").toString());
      buffer = this.replaceTag(buffer, "Sensitivity", StringBuilders.of("<Sensitivity>").append(l_2.i0(this.json, "Sensitivity")).append("</Sensitivity>").toString());
      buffer = this.replaceTag(buffer, "WarningFrame", StringBuilders.of("<WarningFrame>").append(l_2.i0(this.json, "WarningFrame")).append("</WarningFrame>").toString());
      buffer = this.replaceTag(buffer, "TargetFrame", StringBuilders.of("<TargetFrame>").append(l_2.i0(this.json, "TargetFrame")).append("</TargetFrame>").toString());
      // IntrusionDuration and DetectDirection are written here, beyond the fields the
      // line-crossing config writes.
      buffer = this.replaceTag(buffer, "IntrusionDuration", StringBuilders.of("<IntrusionDuration>").append(l_2.i0(this.json, "IntrusionDuration")).append("</IntrusionDuration>").toString());
      buffer = this.replaceTag(buffer, "DetectDirection", StringBuilders.of("<DetectDirection>").append(l_2.i0(this.json, "DetectDirection")).append("</DetectDirection>").toString());
      StringBuilder points = new StringBuilder();
      // Each array entry becomes one Point element with ID, PosX and PosY, in array order; three
      // entries give three Points, and an empty array gives an empty Polygon element.
      JSONArray array = l_2.U(this.json, "Polygon.Point");

      // item is declared outside the loops because both the point loop and the slot loop reuse it.
      JSONObject item;
      for(int index = 0; index < array.length(); ++index) {
         item = array.optJSONObject(index);
         points.append(String.format("<Point Version=\"1.0\"><ID>%s</ID><PosX>%s</PosX><PosY>%s</PosY></Point>", l_2.i0(item, "ID"), l_2.i0(item, "PosX"), l_2.i0(item, "PosY")));
      }

      buffer = this.replaceTag(buffer, "Polygon", "<Polygon>" + points + "</Polygon>");
      buffer = this.replaceNestedTag(buffer, "Trigger", "Push", StringBuilders.of("<Push Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.Push.Enable")).append("</Enable></Push>").toString());
      buffer = this.replaceNestedTag(buffer, "Trigger", "BeepAlert", StringBuilders.of("<BeepAlert Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.BeepAlert.Enable")).append("</Enable></BeepAlert>").toString());
      buffer = this.replaceNestedTag(buffer, "Trigger", "LightAlarm", StringBuilders.of("<LightAlarm Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.LightAlarm.Enable")).append("</Enable></LightAlarm>").toString());
      // AlarmOut alone also carries an empty AlarmOutMask element.
      buffer = this.replaceNestedTag(buffer, "Trigger", "AlarmOut", StringBuilders.of("<AlarmOut Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.AlarmOut.Enable")).append("</Enable><AlarmOutMask></AlarmOutMask></AlarmOut>").toString());
      StringBuilder slots = new StringBuilder();
      // The array variable is reused for the slot list once the points are written.
      array = l_2.U(this.json, "EventTimeSlotList.SchedTimeSlot");

      for(int index = 0; index < array.length(); ++index) {
         item = array.optJSONObject(index);
         slots.append(String.format("<SchedTimeSlot Version=\"1.0\"><ID>%s</ID><Enable>%s</Enable><StartTime>%s</StartTime><EndTime>%s</EndTime><Weekday>%s</Weekday></SchedTimeSlot>", l_2.i0(item, "ID"), l_2.i0(item, "Enable"), l_2.i0(item, "StartTime"), l_2.i0(item, "EndTime"), l_2.i0(item, "Weekday")));
      }

      buffer = this.replaceTag(buffer, "EventTimeSlotList", "<EventTimeSlotList Version=\"1.0\">" + slots + "</EventTimeSlotList>");
      StringBuilder timeBlocks = new StringBuilder();

      // Indexes 0 through 6 inclusive give seven TimeBlock elements, each filled from
      // Schedule.TimeBlockList.TimeBlock_<index>.
      for(int index = 0; index <= 6; ++index) {
         String blockTag = android.support.v4.media.a_2.d("TimeBlock_", index);
         timeBlocks.append(String.format("<%s>%s</%s>", blockTag, l_2.i0(this.json, "Schedule.TimeBlockList.TimeBlock_" + index), blockTag));
      }

      // AllDay is written before TimeBlockList inside the rebuilt Schedule element.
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
