package databinding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltatia.ipc.View.Gran_LinearLayoutButton;

/**
 * View binding of the Gran_RulerPlaybackActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class ActivityBinding3 {
    private final ConstraintLayout rootView;
    public final Gran_LinearLayoutButton calendarButton;
    public final Gran_LinearLayoutButton listenButton;
    public final ImageButton nextDayButton;
    public final ImageButton pauseButton;
    public final ImageButton prevDayButton;
    public final Gran_LinearLayoutButton recordButton;
    public final Gran_LinearLayoutButton snapButton;
    public final Gran_LinearLayoutButton speedButton;
    public final ConstraintLayout rootLayout;
    public final ImageView orientationButton;
    public final LinearLayout channelLayout;
    public final RelativeLayout videoLayout;
    public final RelativeLayout controlLayout;
    public final RelativeLayout rulerLayout;
    public final TextView titleText;

    public ActivityBinding3(ConstraintLayout rootView, Gran_LinearLayoutButton calendarButton, Gran_LinearLayoutButton listenButton, ImageButton nextDayButton, ImageButton pauseButton, ImageButton prevDayButton, Gran_LinearLayoutButton recordButton, Gran_LinearLayoutButton snapButton, Gran_LinearLayoutButton speedButton, ConstraintLayout rootLayout, ImageView orientationButton, LinearLayout channelLayout, RelativeLayout videoLayout, RelativeLayout controlLayout, RelativeLayout rulerLayout, TextView titleText) {
        this.rootView = rootView;
        this.calendarButton = calendarButton;
        this.listenButton = listenButton;
        this.nextDayButton = nextDayButton;
        this.pauseButton = pauseButton;
        this.prevDayButton = prevDayButton;
        this.recordButton = recordButton;
        this.snapButton = snapButton;
        this.speedButton = speedButton;
        this.rootLayout = rootLayout;
        this.orientationButton = orientationButton;
        this.channelLayout = channelLayout;
        this.videoLayout = videoLayout;
        this.controlLayout = controlLayout;
        this.rulerLayout = rulerLayout;
        this.titleText = titleText;
    }
}
