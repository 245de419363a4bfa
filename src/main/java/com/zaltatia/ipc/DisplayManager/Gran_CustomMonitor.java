/*
 * Extends the base Monitor to report video activity and playback time to a single callback. Each
 * decoded frame, bitmap or YUV, goes to the base class first and then triggers didDisplayVideo.
 * The date value from the stream is converted from seconds to a time-zone-shifted timestamp and
 * passed to updatePlaybackTimestamp with its channel. The shift is computed once in each
 * constructor.
 */
package com.zaltatia.ipc.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.welteren.gcd10000.core.device.custom.Monitor;

import java.util.Calendar;

public class Gran_CustomMonitor extends Monitor {
    private Calendar m_calendar = Calendar.getInstance();
    private int m_timezoneOffset = 0;
    private Gran_CustomMonitorCallback mInterface = null;
    public Gran_CustomMonitor(Context context) {
        super(context);
        int zoneOffset = m_calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = m_calendar.get(Calendar.DST_OFFSET);
        // The negated local zone plus DST offset in milliseconds at construction time; e.g. UTC+8
        // with no DST gives -28,800,000, and a later DST change is not picked up.
        m_timezoneOffset = -(zoneOffset + dstOffset);

    }

    public Gran_CustomMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        int zoneOffset = m_calendar.get(Calendar.ZONE_OFFSET);
        int dstOffset = m_calendar.get(Calendar.DST_OFFSET);
        m_timezoneOffset = -(zoneOffset + dstOffset);
    }

    public interface Gran_CustomMonitorCallback {
        public void didDisplayVideo();
        public void updatePlaybackTimestamp(long timestamp, int channel);
    }

    @Override
    public void updateAVInfo(String devId, int channel, int mediaType, int vWidth, String vCodec) {
        super.updateAVInfo(devId, channel, mediaType, vWidth, vCodec);
    }

    @Override
    public void updateMoreVFrame(String devId, int channel, Bitmap bitmap) {
        super.updateMoreVFrame(devId, channel, bitmap);
        // Called after the base class handles the frame, once per frame, for every channel.
        if (mInterface != null) {
            mInterface.didDisplayVideo();
        }
    }

    @Override
    public void updateMoreYUVFrame(String devId, int channel, byte[] yuv, int width, int height, int yLen, String vDecoder) {
        super.updateMoreYUVFrame(devId, channel, yuv, width, height, yLen, vDecoder);
        if (mInterface != null) {
            mInterface.didDisplayVideo();
        }
    }

    @Override
    public void updateMoreDataAVInfo(String devId, int channel, byte[] buf, int videoSize,
                                     int devTime, int audioSize, int videoWidth, int videoHeight, int videoRate) {
        super.updateMoreDataAVInfo(devId, channel, buf, videoSize, devTime, audioSize, videoWidth, videoHeight, videoRate);

    }

    @Override
    public void updateMoreDataAVInfoDate(String devId, int channel, int theValue, byte version) {
        super.updateMoreDataAVInfoDate(devId, channel, theValue, version);

        if (mInterface != null) {
            // The long cast keeps seconds*1000 from overflowing an int; e.g. theValue 1000 with a
            // -28,800,000 offset gives -27,800,000 ms, reported as -27800 seconds.
            m_calendar.setTimeInMillis((long)theValue * 1000 + m_timezoneOffset);
            mInterface.updatePlaybackTimestamp((m_calendar.getTimeInMillis() / 1000), channel);
        }
    }

    /**
     * A null callback turns off both frame and timestamp reports.
     */
    public void setInterface(Gran_CustomMonitorCallback anInterface) {
        mInterface = anInterface;
    }
}
