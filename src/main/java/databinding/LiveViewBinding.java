package databinding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltatia.ipc.DisplayManager.Gran_DisplayManager;
import com.zaltatia.ipc.View.Gran_LinearLayoutButton;
import com.zaltatia.ipc.View.Live.Gran_SplitView;

/**
 * View binding of the Gran_LiveViewActivity layout: its views, looked up by the screen and handed
 * over in the constructor.
 */
public final class LiveViewBinding {
    private final ConstraintLayout rootView;
    public final Gran_LinearLayoutButton listenButton;
    public final Gran_LinearLayoutButton mirrorButton;
    public final ImageButton nextGroupButton;
    public final Gran_LinearLayoutButton nightButton;
    public final ImageButton prevGroupButton;
    public final Gran_LinearLayoutButton ptzButton;
    public final Gran_LinearLayoutButton recordButton;
    public final Gran_LinearLayoutButton snapButton;
    public final Gran_LinearLayoutButton toggleButton;
    public final Gran_LinearLayoutButton qualityButton;
    public final Gran_LinearLayoutButton humanFlowButton;
    public final ConstraintLayout rootLayout;
    public final Gran_DisplayManager displayManager;
    public final ImageView speakAecIcon;
    public final ImageView fullscreenButton;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final ImageView speakButton;
    public final ImageView speakAnimView;
    public final RelativeLayout ptzContainer;
    public final RelativeLayout playbackButton;
    public final RelativeLayout settingsButton;
    public final Gran_SplitView splitLayout;

    public LiveViewBinding(ConstraintLayout rootView, Gran_LinearLayoutButton listenButton, Gran_LinearLayoutButton mirrorButton, ImageButton nextGroupButton, Gran_LinearLayoutButton nightButton, ImageButton prevGroupButton, Gran_LinearLayoutButton ptzButton, Gran_LinearLayoutButton recordButton, Gran_LinearLayoutButton snapButton, Gran_LinearLayoutButton toggleButton, Gran_LinearLayoutButton qualityButton, Gran_LinearLayoutButton humanFlowButton, ConstraintLayout rootLayout, Gran_DisplayManager displayManager, ImageView speakAecIcon, ImageView fullscreenButton, ImageView leftIcon, ImageView rightIcon, ImageView speakButton, ImageView speakAnimView, RelativeLayout ptzContainer, RelativeLayout playbackButton, RelativeLayout settingsButton, Gran_SplitView splitLayout) {
        this.rootView = rootView;
        this.listenButton = listenButton;
        this.mirrorButton = mirrorButton;
        this.nextGroupButton = nextGroupButton;
        this.nightButton = nightButton;
        this.prevGroupButton = prevGroupButton;
        this.ptzButton = ptzButton;
        this.recordButton = recordButton;
        this.snapButton = snapButton;
        this.toggleButton = toggleButton;
        this.qualityButton = qualityButton;
        this.humanFlowButton = humanFlowButton;
        this.rootLayout = rootLayout;
        this.displayManager = displayManager;
        this.speakAecIcon = speakAecIcon;
        this.fullscreenButton = fullscreenButton;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.speakButton = speakButton;
        this.speakAnimView = speakAnimView;
        this.ptzContainer = ptzContainer;
        this.playbackButton = playbackButton;
        this.settingsButton = settingsButton;
        this.splitLayout = splitLayout;
    }
}
