/*
 * Holds clock settings: picker labels, a timezone list, system time settings and time sync
 * settings, kept as JSON and written back into XML text. The constructor fills the label lists
 * from string resources and loads timezone.json from the assets. setSystemTimeConfig and
 * setTimeSyncConfig store the XML templates and JSON values that toSystemTimeXml and toTimeSyncXml
 * later edit, so they have to run first. The timezone offset, in seconds, lives in
 * systemTimeConfig and is written into both time sync objects each time toTimeSyncXml runs.
 */
package app.clock;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.appcompat.widget.l_2;

import app.util.AppUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TimeSettings extends ConfigBase {
   /**
    * Picker labels: 24 hour entries, plus 60 minute and 60 second entries, each a number followed
    * by a unit string from resources.
    */
   public ArrayList<String> hourLabels;
   public JSONArray timezoneList;
   public ArrayList<String> minuteLabels;
   /**
    * Created empty in the constructor, so tz_offset can be read or set before setSystemTimeConfig.
    * That method adds its keys without dropping tz_offset.
    */
   public JSONObject systemTimeConfig;
   public ArrayList<String> secondLabels;
   /**
    * Twelve entries, looked up by month - 1. weekOrdinals (five) and weekdayNames (seven) are
    * looked up directly by the parsed fields.
    */
   public ArrayList<String> monthNames;
   public ArrayList<String> weekdayNames;
   public ArrayList<String> ntpServers;
   public ArrayList<String> weekOrdinals;
   /**
    * 2, 0 or 1 for a DateTimeFormat starting YYYYMMDD, DDMMYYYY or MMDDYYYY. Any other prefix
    * leaves the previous value.
    */
   public int dateFormat;
   public String systemTimeXml;
   public String systemTimeConfig2;
   public JSONObject modeConfig;
   /**
    * Snapshot of systemTimeConfig, taken at the end of setSystemTimeConfig.
    */
   public JSONObject formatCopy;
   /**
    * timeSyncConfig and timeSyncCopy are separate copies. toTimeSyncXml(false) renders the first,
    * then rebuilds the second from it.
    */
   public JSONObject timeSyncConfig;
   public JSONObject timeSyncCopy;
   /**
    * Updated only by setTimeSyncConfig and toTimeSyncXml(false). setEnabled does not touch it.
    */
   public boolean enabled = false;
   public String timeSyncXml;

   public TimeSettings(Context c) {
      this.context = c;
      this.systemTimeConfig = new JSONObject();
      this.monthNames = new ArrayList<>();
      this.monthNames.add(this.context.getString(2131820948));
      this.monthNames.add(this.context.getString(2131820952));
      this.monthNames.add(this.context.getString(2131820953));
      this.monthNames.add(this.context.getString(2131820954));
      this.monthNames.add(this.context.getString(2131820955));
      this.monthNames.add(this.context.getString(2131820956));
      this.monthNames.add(this.context.getString(2131820957));
      this.monthNames.add(this.context.getString(2131820958));
      this.monthNames.add(this.context.getString(2131820959));
      this.monthNames.add(this.context.getString(2131820949));
      this.monthNames.add(this.context.getString(2131820950));
      this.monthNames.add(this.context.getString(2131820951));
      this.weekOrdinals = new ArrayList<>();
      this.weekOrdinals.add(this.context.getString(2131821483));
      this.weekOrdinals.add(this.context.getString(2131821484));
      this.weekOrdinals.add(this.context.getString(2131821485));
      this.weekOrdinals.add(this.context.getString(2131821486));
      this.weekOrdinals.add(this.context.getString(2131821487));
      this.weekdayNames = new ArrayList<>();
      this.weekdayNames.add(this.context.getString(2131821491));
      this.weekdayNames.add(this.context.getString(2131821489));
      this.weekdayNames.add(this.context.getString(2131821493));
      this.weekdayNames.add(this.context.getString(2131821494));
      this.weekdayNames.add(this.context.getString(2131821492));
      this.weekdayNames.add(this.context.getString(2131821488));
      this.weekdayNames.add(this.context.getString(2131821490));
      AssetManager am = this.context.getAssets();

      // Any failure here, including a missing asset, leaves timezoneList as an empty array instead
      // of failing construction.
      try {
         InputStream is = am.open("timezone.json");
         String content = AppUtil.readStream(is);
         this.timezoneList = new JSONArray(content);
      } catch (Exception e) {
         this.timezoneList = new JSONArray();
      }

      // Eight fixed server hostnames offered as choices, independent of the loaded config.
      this.ntpServers = new ArrayList<>();
      this.ntpServers.add("pool.ntp.org");
      this.ntpServers.add("time.windows.com");
      this.ntpServers.add("time.list.gov");
      this.ntpServers.add("time-nw.nist.gov");
      this.ntpServers.add("ntp1.inrim.it");
      this.ntpServers.add("time.kriss.re.kr");
      this.ntpServers.add("time.nuri.net");
      this.ntpServers.add("time.apple.com");
      this.hourLabels = new ArrayList<>();

      for (int i = 0; i < 24; ++i) {
         this.hourLabels.add(i + this.context.getString(2131820817));
      }

      this.minuteLabels = new ArrayList<>();
      this.secondLabels = new ArrayList<>();

      for (int i = 0; i < 60; ++i) {
         this.minuteLabels.add(i + this.context.getString(2131820944));
         this.secondLabels.add(i + this.context.getString(2131821048));
      }
   }

   /**
    * Week mode needs six dash-separated numbers: month (1-12), ordinal index (0-4), weekday index
    * (0-6), hour, minute and second. Out-of-range values throw from the list lookups.
    * "3-1-0-2-0-0" gives the third month name, second ordinal and first weekday, then 2, 0 and 0,
    * each with its unit suffix.
    */
   public final String getStartTime() {
      String startTime = "";
      String mode = this.getMode();
      if (mode.equals("week")) {
         startTime = l_2.g0(this.modeConfig, "WeekModeStart", "");
         if (startTime.equals("")) {
            return "";
         } else {
            String[] t = startTime.split("-");
            int month = Integer.parseInt(t[0]);
            int ordinal = Integer.parseInt(t[1]);
            int day = Integer.parseInt(t[2]);
            int hour = Integer.parseInt(t[3]);
            int minute = Integer.parseInt(t[4]);
            int second = Integer.parseInt(t[5]);
            return String.format(Locale.ENGLISH, "%s %s %s %d%s %d%s %d%s", this.monthNames.get(month - 1), this.weekOrdinals.get(ordinal), this.weekdayNames.get(day), hour, this.context.getString(2131820817), minute, this.context.getString(2131820944), second, this.context.getString(2131821048));
         }
      } else if (mode.equals("date")) {
         startTime = l_2.g0(this.modeConfig, "DateModeStart", "");
         if (startTime.equals("")) {
            return "";
         } else {
            // Fixed positions: year 0-4, month 4-6, day 6-8, index 8 skipped, hour 9-11, minute
            // 11-13, second 13-15. The value needs at least 15 characters and comes out as
            // yyyy-MM-dd HH:mm:ss.
            int year = Integer.parseInt(startTime.substring(0, 4));
            int month = Integer.parseInt(startTime.substring(4, 6));
            int day = Integer.parseInt(startTime.substring(6, 8));
            int hour = Integer.parseInt(startTime.substring(9, 11));
            int minute = Integer.parseInt(startTime.substring(11, 13));
            int second = Integer.parseInt(startTime.substring(13, 15));
            return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
         }
      } else {
         // An empty string covers both a missing value and any mode other than week or date.
         return "";
      }
   }

   /**
    * tz_offset is in seconds. 19800 gives hour 5 and minute 30, so "GMT +05:30", and -18000 gives
    * "GMT -05:00". Zero uses a space (char 32) as the sign, and leftover seconds are dropped.
    */
   public final String getGmtOffsetText() {
      int tz_offset = l_2.Z(this.systemTimeConfig, "tz_offset", 0);
      int hour = (int) ((Math.abs(tz_offset) / 3600));
      int minute = (int) (Math.abs(tz_offset) % 3600) / 60;
      char symbolPrefix = 32;
      if (tz_offset > 0) {
         symbolPrefix = 43;
      } else if (tz_offset < 0) {
         symbolPrefix = 45;
      }

      String offset = String.format(Locale.ENGLISH, "GMT %c%02d:%02d", symbolPrefix, hour, minute);
      return offset;
   }

   /**
    * A sign is added only for negative offsets, after the fixed "CST-" prefix. 19800 gives
    * "CST-05:30:00" and -18000 gives "CST--05:00:00".
    */
   public final String formatTimeZone(int tz_offset) {
      int hour = (int) ((Math.abs(tz_offset) / 3600));
      int minute = (int) (Math.abs(tz_offset) % 3600) / 60;
      int second = (int) (Math.abs(tz_offset) % 60);
      String symbolPrefix = tz_offset < 0 ? "-" : "";
      String timezone = String.format(Locale.ENGLISH, "CST-%s%02d:%02d:%02d", symbolPrefix, hour, minute, second);
      return timezone;
   }

   /**
    * config is copied through its string form, so later edits to the caller's object do not reach
    * timeSyncConfig. timeSyncCopy is then copied again from timeSyncConfig.
    */
   public final void setTimeSyncConfig(String xml, JSONObject config) {
      this.timeSyncXml = xml;

      try {
         this.timeSyncConfig = new JSONObject(config.toString());
         this.enabled = l_2.n0(config, "Enable", false);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      try {
         this.timeSyncCopy = new JSONObject(this.timeSyncConfig.toString());
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * Same parsing and output as getStartTime, read from WeekModeStop or DateModeStop.
    */
   public final String getStopTime() {
      String stopTime = "";
      String mode = this.getMode();
      if (mode.equals("week")) {
         stopTime = l_2.g0(this.modeConfig, "WeekModeStop", "");
         if (stopTime.equals("")) {
            return "";
         } else {
            String[] t = stopTime.split("-");
            int month = Integer.parseInt(t[0]);
            int ordinal = Integer.parseInt(t[1]);
            int day = Integer.parseInt(t[2]);
            int hour = Integer.parseInt(t[3]);
            int minute = Integer.parseInt(t[4]);
            int second = Integer.parseInt(t[5]);
            return String.format(Locale.ENGLISH, "%s %s %s %d%s %d%s %d%s", this.monthNames.get(month - 1), this.weekOrdinals.get(ordinal), this.weekdayNames.get(day), hour, this.context.getString(2131820817), minute, this.context.getString(2131820944), second, this.context.getString(2131821048));
         }
      } else if (mode.equals("date")) {
         stopTime = l_2.g0(this.modeConfig, "DateModeStop", "");
         if (stopTime.equals("")) {
            return "";
         } else {
            int year = Integer.parseInt(stopTime.substring(0, 4));
            int month = Integer.parseInt(stopTime.substring(4, 6));
            int day = Integer.parseInt(stopTime.substring(6, 8));
            int hour = Integer.parseInt(stopTime.substring(9, 11));
            int minute = Integer.parseInt(stopTime.substring(11, 13));
            int second = Integer.parseInt(stopTime.substring(13, 15));
            return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
         }
      } else {
         return "";
      }
   }

   /**
    * The three keys are copied in order. A missing one throws and is logged, which skips the keys
    * after it and leaves dateFormat unchanged for this call.
    */
   public final void setSystemTimeConfig(String xml, JSONObject config) {
      this.systemTimeXml = xml;

      try {
         this.systemTimeConfig.put("DateTimeFormat", config.get("DateTimeFormat"));
         this.systemTimeConfig.put("TimeFormat", config.get("TimeFormat"));
         this.systemTimeConfig.put("SystemTime", config.get("SystemTime"));
         String format = config.getString("DateTimeFormat");
         if (format.startsWith("YYYYMMDD")) {
            this.dateFormat = 2;
         } else if (format.startsWith("DDMMYYYY")) {
            this.dateFormat = 0;
         } else if (format.startsWith("MMDDYYYY")) {
            this.dateFormat = 1;
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      try {
         this.formatCopy = new JSONObject(this.systemTimeConfig.toString());
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   public final String toTimeSyncXml(boolean ntpConfig) {
      JSONObject json = null;
      // TimeZone is refreshed in both copies from the current tz_offset before either is chosen,
      // so a setTimeZoneOffset call always reaches the output.
      l_2.D0(this.timeSyncConfig, "TimeZone", this.formatTimeZone(this.getTimeZoneOffset()));
      l_2.D0(this.timeSyncCopy, "TimeZone", this.formatTimeZone(this.getTimeZoneOffset()));
      // true renders timeSyncCopy and leaves timeSyncConfig and enabled alone. false renders
      // timeSyncConfig and then makes it the new base for the copy and for enabled.
      if (ntpConfig) {
         json = this.timeSyncCopy;
      } else {
         json = this.timeSyncConfig;
      }

      StringBuffer sb = new StringBuffer(this.timeSyncXml);

      // A missing key throws on its get. Tags replaced before it stay replaced in the returned
      // text, and the rest are left as the template has them.
      try {
         sb = this.replaceTag(sb, "Enable", "<Enable>" + json.get("Enable") + "</Enable>");
         sb = this.replaceTag(sb, "ServerName", "<ServerName>" + json.get("ServerName") + "</ServerName>");
         sb = this.replaceTag(sb, "TimeZone", "<TimeZone>" + json.get("TimeZone") + "</TimeZone>");
         sb = this.replaceTag(sb, "TimeSyncInterval", "<TimeSyncInterval>" + json.get("TimeSyncInterval") + "</TimeSyncInterval>");
         if (!ntpConfig) {
            this.timeSyncCopy = new JSONObject(this.timeSyncConfig.toString());
            this.enabled = l_2.n0(this.timeSyncConfig, "Enable", false);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return sb.toString();
   }

   public final String toSystemTimeXml(String date, String time) {
      // The two arguments are joined with a literal T and stored in systemTimeConfig, so the new
      // value carries over to later calls.
      l_2.D0(this.systemTimeConfig, "SystemTime", date + "T" + time);
      StringBuffer sb = new StringBuffer(this.systemTimeXml);

      // If DateTimeFormat was never copied in, its get throws, is logged, and the template comes
      // back without any replacement.
      try {
         sb = this.replaceTag(sb, "DateTimeFormat", "<DateTimeFormat>" + this.systemTimeConfig.get("DateTimeFormat") + "</DateTimeFormat>");
         sb = this.replaceTag(sb, "TimeFormat", "<TimeFormat>" + this.systemTimeConfig.get("TimeFormat") + "</TimeFormat>");
         sb = this.replaceTag(sb, "SystemTime", "<SystemTime>" + this.systemTimeConfig.get("SystemTime") + "</SystemTime>");
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return sb.toString();
   }

   public final String getMode() {
      String mode = l_2.g0(this.modeConfig, "Mode", "");
      return mode;
   }

   /**
    * toTimeSyncXml reads this value to build the TimeZone text.
    */
   public final int getTimeZoneOffset() {
      int offset = l_2.Z(this.systemTimeConfig, "tz_offset", 0);
      return offset;
   }

   public final void setEnabled(boolean enable) {
      // Changes only timeSyncConfig, so the change shows up in toTimeSyncXml(false) but not in the
      // true variant until that false call has run.
      l_2.D0(this.timeSyncConfig, "Enable", enable);
   }

   public final void setTimeZoneOffset(int tz_offset) {
      // Takes seconds, as getGmtOffsetText expects. toTimeSyncXml copies the new value into both
      // time sync objects on its next call.
      l_2.D0(this.systemTimeConfig, "tz_offset", tz_offset);
   }
}
