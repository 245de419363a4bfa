/*
 * A preview control bar whose type, fixed at construction, picks one of two layouts. Types 4 and 5
 * inflate a snapshot/record layout, and type 4 adds speak and AEC controls. Every other type
 * inflates a layout with speed, quality, exit-fullscreen and feature buttons, and setType derives
 * their visibility from the type. Clicks become onOptionToggled calls that carry a string
 * identifier, and speak-button presses reach onPressChanged through ControlTouchListener, both on
 * the listener given to setInterface. Callers drive the buttons back through selectOption,
 * deselectOption and setOptionHidden with the same identifiers. Each of these checks the type
 * first, because buttons from the other layout are never assigned and stay null.
 */
package app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatia.ipc.R;

import app.device.Chapter;
import app.editbar.NamedFrameLayout;
import app.util.AppUtil;

import java.util.HashMap;

public final class PreviewControlView extends NamedFrameLayout implements View.OnClickListener {
    /**
     * exitFullscreenButton through multiScreenButton are assigned only when type is neither 4 nor
     * 5; recordButton is assigned only when type is 4 or 5.
     */
    public ImageButton exitFullscreenButton;
    public RelativeLayout speedLayout;
    public TextView speedText;
    public RelativeLayout qualityLayout;
    public TextView qualityText;
    public ImageButton recordButton;
    public ImageButton livePipeButton;
    public ImageButton humanFlowButton;
    public ImageButton liveLightButton;
    public ImageButton nightButton;
    public ImageButton ptzButton;
    public ImageButton listenButton;

    public ImageButton multiScreenButton;
    /**
     * speakButton and aecButton are assigned only for type 4.
     */
    public ImageView speakButton;
    public ImageView aecButton;

    /**
     * Chooses the layout: 4 and 5 take the record layout, and any other value takes the full
     * layout, whose button visibility setType decides.
     */
    public int type;
    /**
     * Stays null until setInterface is called; every callback in this class and in
     * ControlTouchListener checks it first, so events before that are dropped.
     */
    public ControlListener listener = null;
    /**
     * Gates the AEC click callback and is kept in step with which speak control is visible by
     * setAECSpeak.
     */
    public boolean aecSpeak = false;

    public PreviewControlView(Context context, int type) {
        super(context);
        this.type = type;

        // types 4 and 5 use the snapshot/record layout, type 4 also shows the speak controls
        if (type == 4 || type == 5) {
            View view = LayoutInflater.from(context).inflate(2131493061, this, true);
            ((ImageButton) view.findViewById(R.id.previewcontrol_snapBtn)).setOnClickListener(this);
            recordButton = (ImageButton) view.findViewById(R.id.previewcontrol_recBtn);
            recordButton.setOnClickListener(this);

            if (this.type == 4) {
                view.findViewById(R.id.relativeLayout_extraview_parent).setVisibility(View.VISIBLE);
                speakButton = (ImageView) view.findViewById(R.id.imageview_speak);
                // The speak button reports press and release through ControlTouchListener rather
                // than clicks, so the listener sees when it is held down and let go.
                speakButton.setOnTouchListener(new ControlTouchListener(this));
                aecButton = (ImageView) view.findViewById(R.id.imageview_speak_aec);
                aecButton.setOnClickListener(this);
            }
        } else {
            View view = LayoutInflater.from(context).inflate(2131493063, this, true);
            speedText = (TextView) view.findViewById(R.id.previewcontrol_speedText);
            speedLayout = (RelativeLayout) view.findViewById(R.id.previewcontrol_speedBtn);
            speedLayout.setOnClickListener(this);
            qualityText = (TextView) view.findViewById(R.id.previewcontrol_sendvideoresolutionvalueText);
            qualityLayout = (RelativeLayout) view.findViewById(R.id.previewcontrol_sendvideoresolutionBtn);
            qualityLayout.setOnClickListener(this);
            exitFullscreenButton = (ImageButton) view.findViewById(R.id.previewcontrol_exitfullscreenBtn);
            exitFullscreenButton.setOnClickListener(this);
            livePipeButton = (ImageButton) view.findViewById(R.id.previewcontrol_livePipeBtn);
            livePipeButton.setOnClickListener(this);
            humanFlowButton = (ImageButton) view.findViewById(R.id.previewcontrol_humanFlowBtn);
            humanFlowButton.setOnClickListener(this);
            liveLightButton = (ImageButton) view.findViewById(R.id.previewcontrol_liveLightBtn);
            liveLightButton.setOnClickListener(this);
            nightButton = (ImageButton) view.findViewById(R.id.previewcontrol_nightBtn);
            nightButton.setOnClickListener(this);
            listenButton = (ImageButton) view.findViewById(R.id.previewcontrol_listenBtn);
            listenButton.setOnClickListener(this);
            ptzButton = (ImageButton) view.findViewById(R.id.previewcontrol_PTZBtn);
            ptzButton.setOnClickListener(this);
            multiScreenButton = (ImageButton) view.findViewById(R.id.previewcontrol_multiscreenBtn);
            multiScreenButton.setOnClickListener(this);
            // When AppUtil.initialized is true, the exit button's image is replaced right after
            // lookup.
            if (AppUtil.initialized) {
                exitFullscreenButton.setImageResource(2131624099);
            }
            // setType runs only after every button of this layout has been looked up, since it
            // dereferences most of them.
            setType(this.type);
        }

    }

    /**
     * Example: type 0 shows PTZ, quality and multi-screen; type 1 shows only speed; type 2 shows
     * PTZ, quality, human flow, live light, night and live pipe; type 3 shows speed and live pipe.
     * listenButton and exitFullscreenButton keep their inflated visibility.
     */
    private void setType(int type) {
        ptzButton.setVisibility(type != 1 && type != 3 ? View.VISIBLE : View.GONE);
        qualityLayout.setVisibility(type != 1 && type != 3 ? View.VISIBLE : View.GONE);
        multiScreenButton.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        speedLayout.setVisibility(type != 1 && type != 3 ? View.GONE : View.VISIBLE);
        humanFlowButton.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        liveLightButton.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        nightButton.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        livePipeButton.setVisibility(type != 2 && type != 3 ? View.GONE : View.VISIBLE);
    }

    /**
     * Works in two steps: the identifier maps to a small index, then the index picks the button.
     * An unknown identifier leaves the index at -1 and changes nothing, as does one from the other
     * layout, such as g_recIdentifier on a type 0 view.
     */
    public final void deselectOption(String option) {
        byte index = -1;
        if (type != 4 && type != 5) {
            // option must not be null, since a switch on a null String throws
            // NullPointerException.
            switch (option) {
                case "g_liveLightIdentifier":
                    index = 0;
                    break;
                case "g_nightIdentifier":
                    index = 5;
                    break;
                case "g_ptzIdentifier":
                    index = 3;
                    break;
                case "g_multiScreenIdentifier":
                    index = 1;
                    break;
                case "g_humanFlowIdentifier":
                    index = 4;
                    break;
                case "g_listenIdentifier":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    liveLightButton.setSelected(false);
                    break;
                case 1:
                    multiScreenButton.setSelected(false);
                    break;
                case 2:
                    this.listenButton.setSelected(false);
                    break;
                case 3:
                    ptzButton.setSelected(false);
                    break;
                case 4:
                    humanFlowButton.setSelected(false);
                    break;
                case 5:
                    nightButton.setSelected(false);
                    break;
            }
        } else {
            switch (option) {
                case "g_recIdentifier":
                    index = 0;
                    break;
                case "g_speakAECIdentifier":
                    index = 1;
                    break;
            }

            switch (index) {
                case 0:
                    recordButton.setSelected(false);
                    break;
                case 1:
                    aecButton.setSelected(false);
                    break;
            }
        }

    }

    /**
     * Uses the same identifier-to-index mapping as deselectOption but toggles visibility. On types
     * 4 and 5 only g_recIdentifier is honoured, so the speak controls change visibility only
     * through setAECSpeak.
     */
    public final void setOptionHidden(boolean hidden, String option) {
        byte index = -1;
        if (type != 4 && type != 5) {
            switch (option) {
                case "g_liveLightIdentifier":
                    index = 0;
                    break;
                case "g_nightIdentifier":
                    index = 5;
                    break;
                case "g_ptzIdentifier":
                    index = 3;
                    break;
                case "g_multiScreenIdentifier":
                    index = 1;
                    break;
                case "g_humanFlowIdentifier":
                    index = 4;
                    break;
                case "g_listenIdentifier":
                    index = 2;
                    break;
            }

            // A later setType-style decision is not reapplied, so hiding and then showing a button
            // makes it visible even if its type hid it at construction.
            switch (index) {
                case 0:
                    liveLightButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
                    break;
                case 1:
                    multiScreenButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
                    break;
                case 2:
                    this.listenButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
                    break;
                case 3:
                    ptzButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
                    break;
                case 4:
                    humanFlowButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
                    break;
                case 5:
                    nightButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
                    break;
            }
        } else {
            // option must not be null here either, since equals is called on it.
            if (option.equals("g_recIdentifier")) {
                recordButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        }

    }

    /**
     * Mirrors deselectOption but marks the button selected. For record, listen, PTZ, multi-screen
     * and AEC, this selected state is exactly what onClick later reports.
     */
    public final void selectOption(String option) {
        byte index = -1;
        if (type != 4 && type != 5) {
            switch (option) {
                case "g_liveLightIdentifier":
                    index = 0;
                    break;
                case "g_nightIdentifier":
                    index = 5;
                    break;
                case "g_ptzIdentifier":
                    index = 3;
                    break;
                case "g_multiScreenIdentifier":
                    index = 1;
                    break;
                case "g_humanFlowIdentifier":
                    index = 4;
                    break;
                case "g_listenIdentifier":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    liveLightButton.setSelected(true);
                    break;
                case 1:
                    multiScreenButton.setSelected(true);
                    break;
                case 2:
                    this.listenButton.setSelected(true);
                    break;
                case 3:
                    ptzButton.setSelected(true);
                    break;
                case 4:
                    humanFlowButton.setSelected(true);
                    break;
                case 5:
                    nightButton.setSelected(true);
                    break;
            }
        } else {
            switch (option) {
                case "g_recIdentifier":
                    index = 0;
                    break;
                case "g_speakAECIdentifier":
                    index = 1;
                    break;
            }

            switch (index) {
                case 0:
                    recordButton.setSelected(true);
                    break;
                case 1:
                    aecButton.setSelected(true);
                    break;
            }
        }

    }

    /**
     * Each recognised click becomes one onOptionToggled call. Only record, listen, PTZ,
     * multi-screen and AEC pass the button's current isSelected state; the others always pass
     * false. Nothing here flips the selected state, so the reported value is whatever selectOption
     * or deselectOption last set. A view id matching no case produces no callback.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.previewcontrol_exitfullscreenBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_exiFullscrenIdentifier", false);
                return;
            case R.id.previewcontrol_speedBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_speedIdentifier", false);
                return;
            case R.id.previewcontrol_sendvideoresolutionBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_qualityIdentifier", false);
                return;
            case R.id.previewcontrol_snapBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_snapIdentifier", false);
                return;
            case R.id.previewcontrol_recBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_recIdentifier", recordButton.isSelected());
                return;
            case R.id.previewcontrol_livePipeBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_livePipeIdentifier", false);
                return;
            case R.id.previewcontrol_humanFlowBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_humanFlowIdentifier", false);
                return;
            case R.id.previewcontrol_liveLightBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_liveLightIdentifier", false);
                return;
            case R.id.previewcontrol_nightBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_nightIdentifier", false);
                return;
            case R.id.previewcontrol_listenBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_listenIdentifier", listenButton.isSelected());
                return;
            case R.id.previewcontrol_PTZBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_ptzIdentifier", ptzButton.isSelected());
                return;
            case R.id.previewcontrol_multiscreenBtn:
                if (this.listener != null)
                    this.listener.onOptionToggled("g_multiScreenIdentifier", multiScreenButton.isSelected());
                return;
            // The AEC click is forwarded only while aecSpeak is true, that is, after
            // setAECSpeak(true).
            case R.id.imageview_speak_aec:
                if (aecSpeak && this.listener != null)
                    this.listener.onOptionToggled("g_speakAECIdentifier", aecButton.isSelected());
        }

    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks from this view and from its
     * touch handler.
     */
    public void setInterface(ControlListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps exactly one of the two speak controls visible. Call it only on type 4 views, the only
     * type where both buttons are assigned.
     */
    public void setAECSpeak(boolean aecSpeak) {
        this.aecSpeak = aecSpeak;
        if (aecSpeak) {
            aecButton.setVisibility(View.VISIBLE);
            speakButton.setVisibility(View.GONE);
        } else {
            aecButton.setVisibility(View.GONE);
            speakButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overrides the PTZ visibility that setType chose: for example, type 1 hides PTZ at
     * construction, but this shows it again when chapter.book.supportsPtz() is true. chapter and
     * its book must be non-null.
     */
    public void setBindingInfo(Chapter chapter) {
        if (this.type != 4 && this.type != 5)
            this.ptzButton.setVisibility(chapter.book.supportsPtz() ? View.VISIBLE : View.GONE);
    }

    /**
     * The int is printed as is with an x suffix, so speed 2 shows "2x"; types 4 and 5 have no
     * speed text and are skipped.
     */
    public void setPlaybackSpeed(int speed) {
        if (this.type != 4 && this.type != 5)
            this.speedText.setText(speed + "x");
    }

    /**
     * Only the codes 6, 1 and 5 have labels (FHD, HD and SD). Any other value gets null from the
     * map, and TextView treats null as empty text, so the label goes blank. The map is rebuilt on
     * every call.
     */
    public void setVideoQuality(int quality) {
        if (this.type != 4 && this.type != 5) {
            HashMap hashMap = new HashMap();
            hashMap.put(6, "FHD");
            hashMap.put(1, "HD");
            hashMap.put(5, "SD");
            this.qualityText.setText((CharSequence) hashMap.get(quality));
        }
    }

    /**
     * onPressChanged receives true when the speak button goes down and false on up or cancel.
     * onOptionToggled receives an identifier string and, for toggle-style buttons, their selected
     * state at click time.
     */
    public interface ControlListener {
        void onPressChanged(boolean pressed);

        void onOptionToggled(String option, boolean selected);
    }
}
