/*
 * Holds one line-crossing alarm's settings in the inherited json and xml fields and renders them
 * back into XML. getState, setState and getOrientation translate between the stored strings and
 * small integers; the orientation numbers 0, 1, 2 follow the order of directionOptions.
 * setBeginPoint and setEndPoint store the line's endpoints under the paths that toXml later passes
 * when it builds the CrossBorderLine element. toXml starts from the xml text and feeds a
 * StringBuffer through a fixed chain of replaceTag and replaceNestedTag calls, one per field, each
 * call getting the previous call's result.
 */
package detection.config;

import android.content.Context;
import android.graphics.Point;

import androidx.appcompat.widget.l_2;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StringBuilders;

public final class CrossBorderDetectCfg extends AlarmSettings {
   /**
    * Fixed labels; position 0 is both directions, 1 is A to B and 2 is B to A, matching the values
    * getOrientation returns.
    */
   public List<String> directionOptions;
   /**
    * Two labels taken from string resources in the given Context.
    */
   public List<String> sensitivityOptions;

   public CrossBorderDetectCfg(Context context) {
      super(context);
      this.directionOptions = Arrays.asList(new String[]{"A <-> B", "A -> B", "B -> A"});
      this.sensitivityOptions = Arrays.asList(new String[]{context.getString(2131821306), context.getString(2131821307)});
      this.name = "CrossBorderDetectCfgEx";
   }

   /**
    * Maps the "Senstive" string to a level: "high" gives 2, "middle" gives 1, and "low" or any
    * other string gives 0.
    */
   @Override
   public final int getState() {
      String value = l_2.g0(this.json, "Senstive", "low");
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
    * "AtoB" gives 1 and "BtoA" gives 2; "AB" and any other string give 0, the both-directions
    * entry in directionOptions.
    */
   public final int getOrientation() {
      String value = l_2.g0(this.json, "Orientation", "AB");
      byte orientation;
      if (value.equals("AtoB")) {
         orientation = 1;
      } else if (value.equals("BtoA")) {
         orientation = 2;
      } else {
         orientation = 0;
      }

      return orientation;
   }

   /**
    * The order of the chain below matters only in that each call must be given the buffer returned
    * by the call before it.
    */
   public final String toXml() {
      // The edits go into a new StringBuffer, so the xml field itself is never reassigned here.
      StringBuffer buffer = new StringBuffer(this.xml);
      // buffer and current take turns holding the latest result; swapping one for the other in a
      // call would pass along an older buffer.
      StringBuffer current = this.replaceTag(buffer, "Enable", StringBuilders.of("<Enable>").append(l_2.i0(this.json, "Enable")).append("</Enable>").toString());
      buffer = this.replaceTag(current, "DetectTarget", StringBuilders.of("<DetectTarget>").append(l_2.i0(this.json, "DetectTarget")).append("</DetectTarget>").toString());
      current = this.replaceTag(buffer, "Senstive", StringBuilders.of("<Senstive>").append(l_2.i0(this.json, "Senstive")).append("</Senstive>").toString());
      buffer = this.replaceTag(current, "WarningFrame", StringBuilders.of("<WarningFrame>").append(l_2.i0(this.json, "WarningFrame")).append("</WarningFrame>").toString());
      current = this.replaceTag(buffer, "TargetFrame", StringBuilders.of("<TargetFrame>").append(l_2.i0(this.json, "TargetFrame")).append("</TargetFrame>").toString());
      buffer = this.replaceTag(current, "Orientation", StringBuilders.of("<Orientation>").append(l_2.i0(this.json, "Orientation")).append("</Orientation>").toString());
      // The two endpoint objects are read once so their X and Y can be placed into the single
      // CrossBorderLine element below.
      JSONObject beginPoint = l_2.a0(this.json, "CrossBorderLine.BeginPoint");
      JSONObject endPoint = l_2.a0(this.json, "CrossBorderLine.EndPoint");
      // The four %s slots are filled in order: begin X, begin Y, end X, end Y.
      buffer = this.replaceTag(buffer, "CrossBorderLine", String.format("<CrossBorderLine Version=\"1.0\"><BeginPoint><X>%s</X><Y>%s</Y></BeginPoint><EndPoint><X>%s</X><Y>%s</Y></EndPoint></CrossBorderLine>", l_2.i0(beginPoint, "X"), l_2.i0(beginPoint, "Y"), l_2.i0(endPoint, "X"), l_2.i0(endPoint, "Y")));
      // The Trigger children are each rewritten through replaceNestedTag with "Trigger" as the
      // enclosing tag, each from its own Trigger.<name>.Enable path.
      buffer = this.replaceNestedTag(buffer, "Trigger", "Push", StringBuilders.of("<Push Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.Push.Enable")).append("</Enable></Push>").toString());
      buffer = this.replaceNestedTag(buffer, "Trigger", "BeepAlert", StringBuilders.of("<BeepAlert Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.BeepAlert.Enable")).append("</Enable></BeepAlert>").toString());
      buffer = this.replaceNestedTag(buffer, "Trigger", "LightAlarm", StringBuilders.of("<LightAlarm Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.LightAlarm.Enable")).append("</Enable></LightAlarm>").toString());
      // AlarmOut alone also carries an empty AlarmOutMask element.
      buffer = this.replaceNestedTag(buffer, "Trigger", "AlarmOut", StringBuilders.of("<AlarmOut Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.AlarmOut.Enable")).append("</Enable><AlarmOutMask></AlarmOutMask></AlarmOut>").toString());
      StringBuilder slots = new StringBuilder();
      // The whole slot list is rebuilt from the array; with no entries the EventTimeSlotList
      // element is written with no children, and two entries give two SchedTimeSlot elements in
      // array order.
      JSONArray slotArray = l_2.U(this.json, "EventTimeSlotList.SchedTimeSlot");

      for(int index = 0; index < slotArray.length(); ++index) {
         JSONObject slot = slotArray.optJSONObject(index);
         slots.append(String.format("<SchedTimeSlot Version=\"1.0\"><ID>%s</ID><Enable>%s</Enable><StartTime>%s</StartTime><EndTime>%s</EndTime><Weekday>%s</Weekday></SchedTimeSlot>", l_2.i0(slot, "ID"), l_2.i0(slot, "Enable"), l_2.i0(slot, "StartTime"), l_2.i0(slot, "EndTime"), l_2.i0(slot, "Weekday")));
      }

      current = this.replaceTag(buffer, "EventTimeSlotList", "<EventTimeSlotList Version=\"1.0\">" + slots + "</EventTimeSlotList>");
      StringBuilder timeBlocks = new StringBuilder();

      // Indexes 0 through 6 inclusive give seven TimeBlock elements.
      for(int index = 0; index <= 6; ++index) {
         String blockTag = android.support.v4.media.a_2.d("TimeBlock_", index);
         timeBlocks.append(String.format("<%s>%s</%s>", blockTag, l_2.i0(this.json, "Schedule.TimeBlockList.TimeBlock_" + index), blockTag));
      }

      // AllDay is written before TimeBlockList inside the rebuilt Schedule element.
      buffer = this.replaceTag(current, "Schedule", StringBuilders.of("<Schedule><AllDay>").append(l_2.i0(this.json, "Schedule.AllDay")).append("</AllDay><TimeBlockList>").append(timeBlocks).append("</TimeBlockList></Schedule>").toString());
      return buffer.toString();
   }

   /**
    * Stores x and y as a new object under CrossBorderLine.BeginPoint, the same path toXml passes
    * when writing BeginPoint.
    */
   public final void setBeginPoint(Point point) {
      JSONObject object = new JSONObject();
      l_2.D0(object, "X", point.x);
      l_2.D0(object, "Y", point.y);
      l_2.D0(this.json, "CrossBorderLine.BeginPoint", object);
   }

   /**
    * Same as setBeginPoint but under CrossBorderLine.EndPoint.
    */
   public final void setEndPoint(Point point) {
      JSONObject object = new JSONObject();
      l_2.D0(object, "X", point.x);
      l_2.D0(object, "Y", point.y);
      l_2.D0(this.json, "CrossBorderLine.EndPoint", object);
   }

   /**
    * 0 writes "low", 1 "middle" and 2 "high"; any other level, such as 5 or -1, also writes "low".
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

      l_2.D0(this.json, "Senstive", value);
   }
}
