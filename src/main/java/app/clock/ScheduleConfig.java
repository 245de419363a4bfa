/*
 * Keeps a weekly schedule as seven 48-character strings, one for each of TimeBlock_0 to
 * TimeBlock_6 under Schedule.TimeBlockList in the inherited json, with each character standing for
 * half an hour. setTimeRange turns a start and end time into one such string and passes it to
 * l_2.D0 for every day. getTimeRange takes the strings l_2.f0 returns and rebuilds the start, end
 * and day flags from the first day that has a '1'. getPresetType sorts the week into one of three
 * kinds, fillBlock and getBlockValue work on whole days or single hours, and toXml puts the Enable
 * flag and all seven strings back into the inherited xml text.
 */
package app.clock;

import android.support.v4.media.a_2;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.v0_2;

import util.StringBuilders;

import java.util.Locale;

public final class ScheduleConfig extends ConfigBase {
   /**
    * Each hour appends the digit twice, so a value of 0 or 1 gives exactly 48 characters. A value
    * with more than one digit, or a negative one, makes a longer string whose indexes no longer
    * line up with half hours.
    */
   public final void fillBlock(int day, int value) {
      StringBuffer buffer = new StringBuffer();

      for(int hour = 0; hour < 24; ++hour) {
         buffer.append(String.format(Locale.ENGLISH, "%d%d", value, value));
      }

      l_2.D0(this.json, a_2.d("Schedule.TimeBlockList.TimeBlock_", day), buffer.toString());
   }

   /**
    * Only the first half-hour character of the hour is read, at index hour * 2. Hour 9 reads index
    * 18 (09:00-09:30) and ignores 09:30-10:00. hour must be 0-23 and that character a digit, or
    * substring or parseInt throws.
    */
   public final int getBlockValue(int day, int hour) {
      String jsonValue = a_2.d("TimeBlock_", day);
      jsonValue = l_2.f0(this.json, "Schedule.TimeBlockList." + jsonValue);
      return Integer.parseInt(jsonValue.substring(hour * 2, hour * 2 + 1));
   }

   public final int getPresetType() {
      String[] dayArray = new String[7];

      for(int i = 0; i < dayArray.length; ++i) {
         String jsonPath = "TimeBlock_" + i;
         dayArray[i] = l_2.f0(this.json, "Schedule.TimeBlockList." + jsonPath);
      }

      // The first pattern is 16 ones, 24 zeros and 8 ones, which marks 00:00-08:00 and
      // 20:00-24:00. Return 2 needs all seven days to match it exactly.
      if (dayArray[0].equals("111111111111111100000000000000000000000011111111") && dayArray[1].equals("111111111111111100000000000000000000000011111111") && dayArray[2].equals("111111111111111100000000000000000000000011111111") && dayArray[3].equals("111111111111111100000000000000000000000011111111") && dayArray[4].equals("111111111111111100000000000000000000000011111111") && dayArray[5].equals("111111111111111100000000000000000000000011111111") && dayArray[6].equals("111111111111111100000000000000000000000011111111")) {
         return 2;
      } else {
         // Return 1 needs all seven days to equal the inverse pattern, 08:00-20:00. One differing
         // day is enough to give 3.
         return dayArray[0].equals("000000000000000011111111111111111111111100000000") && dayArray[1].equals("000000000000000011111111111111111111111100000000") && dayArray[2].equals("000000000000000011111111111111111111111100000000") && dayArray[3].equals("000000000000000011111111111111111111111100000000") && dayArray[4].equals("000000000000000011111111111111111111111100000000") && dayArray[5].equals("000000000000000011111111111111111111111100000000") && dayArray[6].equals("000000000000000011111111111111111111111100000000") ? 1 : 3;
      }
   }

   /**
    * Works on a new buffer built from this.xml, so repeated calls start from the same template and
    * do not pile up changes.
    */
   public final String toXml() {
      StringBuffer sb = this.replaceTag(new StringBuffer(this.xml), "Enable", StringBuilders.of("<Enable>").append(this.isEnabled()).append("</Enable>").toString());

      for(int day = 0; day < 7; ++day) {
         String jsonValue = "TimeBlock_" + day;
         String jsonValue2 = l_2.f0(this.json, "Schedule.TimeBlockList." + jsonValue);
         sb = this.replaceNestedTag(sb, "Schedule", jsonValue, StringBuilders.of("<" + jsonValue + ">").append(jsonValue2).append("</" + jsonValue + ">").toString());
      }

      return sb.toString();
   }

   /**
    * Each time must be "H:mm"-style text with a colon, or parseInt or the array index throws. Any
    * nonzero minute counts as half past: a start of 08:15 begins at 08:30, and an end of 17:15
    * runs to 17:30.
    */
   public final void setTimeRange(String start, String end, boolean[] days) {
      String[] startParts = start.split(":");
      int startHour = Integer.parseInt(startParts[0]);
      int startMinute = Integer.parseInt(startParts[1]);
      String[] endParts = end.split(":");
      int endHour = Integer.parseInt(endParts[0]);
      int endMinute = Integer.parseInt(endParts[1]);
      // Two characters per hour, one for each half hour
      String block = "";
      // compareTo compares the text, not the numbers, so both times must be zero-padded to the
      // same width. Equal times land in this branch and, being in the same hour, produce "00", an
      // empty range.
      if (start.compareTo(end) <= 0) {
         // For 08:30-17:00, hours 0-7 give "00", hour 8 gives "01", hours 9-16 give "11", and
         // hours 17-23 give "00". An end of 24:00 never equals any hour, so every hour from the
         // start onward gets "11".
         for(int hour = 0; hour <= 23; ++hour) {
            if (hour >= startHour && hour <= endHour) {
               if (hour == startHour && hour == endHour) {
                  block = StringBuilders.of(block).append(startMinute == 0 && endMinute != 0 ? "10" : "00").toString();
               } else if (hour == startHour) {
                  block = StringBuilders.of(block).append(startMinute == 0 ? "11" : "01").toString();
               } else if (hour == endHour) {
                  block = StringBuilders.of(block).append(endMinute == 0 ? "00" : "10").toString();
               } else {
                  block = v0_2.b(block, "11");
               }
            } else {
               block = v0_2.b(block, "00");
            }
         }
      } else {
         // The range wraps past midnight
         for(int hour = 0; hour <= 23; ++hour) {
            // For 22:00-06:30, hours 0-5 and 23 fall outside and give "11", hour 6 gives "10",
            // hours 7-21 give "00", and hour 22 gives "11". For 10:30-10:00, in one hour, that
            // hour gives "01", so only 10:00-10:30 stays unmarked.
            if (hour >= endHour && hour <= startHour) {
               if (hour == endHour && hour == startHour) {
                  block = StringBuilders.of(block).append(endMinute == 0 ? "01" : "11").toString();
               } else if (hour == endHour) {
                  block = StringBuilders.of(block).append(endMinute == 0 ? "00" : "10").toString();
               } else if (hour == startHour) {
                  block = StringBuilders.of(block).append(startMinute == 0 ? "11" : "01").toString();
               } else {
                  block = v0_2.b(block, "00");
               }
            } else {
               block = v0_2.b(block, "11");
            }
         }
      }

      // days needs at least seven entries. When none is set, the next loop sets all seven in the
      // caller's own array.
      boolean anyDay = false;
      for(int i = 0; i < 7; ++i) {
         if (days[i]) {
            anyDay = true;
            break;
         }
      }

      // No day selected means every day
      if (!anyDay) {
         for(int i = 0; i < 7; ++i) {
            days[i] = true;
         }
      }

      // All seven days are written on every call: selected days get the same block, and the rest
      // get 48 zeros, the exact value isBlockEmpty checks for.
      for(int i = 0; i < 7; ++i) {
         String jsonPath = a_2.d("TimeBlock_", i);
         l_2.D0(this.json, v0_2.b("Schedule.TimeBlockList.", jsonPath), days[i] ? block : "000000000000000000000000000000000000000000000000");
      }
   }

   /**
    * Results go into element 0 of start and end. With a null json the day array is left as passed
    * in.
    */
   public final void getTimeRange(String[] start, String[] end, boolean[] day) {
      if(this.json == null) {
         start[0] = "00:00";
         end[0] = "24:00";
         return;
      }

      String timeBlockStr = null;
      // A day's flag is whether its string has any '1'. Only the first such day supplies the
      // range, because setTimeRange gives every selected day the same block.
      for(int i = 0; i < 7; ++i) {
         String jsonPath = a_2.d("TimeBlock_", i);
         String jsonValue = l_2.f0(this.json, "Schedule.TimeBlockList." + jsonPath);
         day[i] = jsonValue.contains("1");
         if(timeBlockStr == null && jsonValue.contains("1")) {
            timeBlockStr = jsonValue;
         }
      }

      // An all-ones block and a week with no marked day both fall through to 00:00-24:00.
      if(timeBlockStr != null && !timeBlockStr.equals("111111111111111111111111111111111111111111111111")) {
         int startHour = 0;
         int startMinute = 0;
         int endHour = 0;
         int endMinute = 0;
         String jsonValue;
         int i = 0;
         // A block that starts and ends with '1' but has a '0' is read as wrapping. For
         // 22:00-06:30 the first '0' is at index 13, giving 06:30, and the next '1' at index 44
         // gives 22:00.
         if(timeBlockStr.substring(0, 1).equals("1") && timeBlockStr.substring(timeBlockStr.length() - 1, timeBlockStr.length()).equals("1") && timeBlockStr.contains("0")) {
            // The range wraps past midnight: it ends at the first gap and starts after it
            for(; i < timeBlockStr.length(); ++i) {
               jsonValue = timeBlockStr.substring(i, i + 1);
               if(jsonValue.equals("0")) {
                  endHour = i / 2;
                  endMinute = i % 2 == 0 ? 0 : 30;
                  break;
               }
            }

            for(; i < timeBlockStr.length(); ++i) {
               jsonValue = timeBlockStr.substring(i, i + 1);
               if(jsonValue.equals("1")) {
                  startHour = i / 2;
                  startMinute = i % 2 == 0 ? 0 : 30;
                  break;
               }
            }
         } else {
            // Only the first run of '1' is read. For 08:30-17:00 the first '1' is at index 17 and
            // the first '0' after it is at index 34.
            for(; i < timeBlockStr.length(); ++i) {
               jsonValue = timeBlockStr.substring(i, i + 1);
               if(jsonValue.equals("1")) {
                  startHour = i / 2;
                  startMinute = i % 2 == 0 ? 0 : 30;
                  break;
               }
            }

            boolean found = false;
            for(; i < timeBlockStr.length(); ++i) {
               jsonValue = timeBlockStr.substring(i, i + 1);
               if(jsonValue.equals("0")) {
                  endHour = i / 2;
                  endMinute = i % 2 == 0 ? 0 : 30;
                  found = true;
                  break;
               }
            }

            // No gap after the start: the range runs to the end of the day
            if(!found) {
               // i is 48 here, which yields 24:00, an end that setTimeRange also accepts as a
               // full-day finish.
               endHour = i / 2;
               endMinute = i % 2 == 0 ? 0 : 30;
            }
         }

         // An English locale keeps the digits ASCII whatever the device language.
         Locale locale = Locale.ENGLISH;
         start[0] = String.format(locale, String.format(locale, "%02d:%02d", startHour, startMinute));
         end[0] = String.format(locale, String.format(locale, "%02d:%02d", endHour, endMinute));
         return;
      }

      start[0] = "00:00";
      end[0] = "24:00";
   }

   public final boolean isEnabled() {
      return l_2.n0(this.json, "Enable", false);
   }

   /**
    * True only for exactly 48 zeros; a day filled by fillBlock with 0 matches.
    */
   public final boolean isBlockEmpty(int day) {
      String jsonValue = a_2.d("TimeBlock_", day);
      jsonValue = l_2.f0(this.json, "Schedule.TimeBlockList." + jsonValue);
      return jsonValue.equals("000000000000000000000000000000000000000000000000");
   }

   /**
    * "1" is passed as the third argument, and the result is true only when "0" comes back for
    * SleepStatus.
    */
   public final boolean isSleepStatusOff() {
      return l_2.g0(this.json, "SleepStatus", "1").equals("0");
   }
}
