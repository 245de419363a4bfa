/*
 * Shows one binding step as a title, a status icon and a second icon that spins while binding is
 * in progress. setState maps each of the three BindingState values to a pair of images, and it
 * starts or clears one shared looping rotation. setTitle stores the string id and sets the text.
 * The constructor builds the animation before it calls setState, so the animation exists before
 * any state is applied.
 */
package com.zaltatia.ipc.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatia.ipc.R;

import app.editbar.NamedFrameLayout;

public class Gran_BindingDeviceStateView extends NamedFrameLayout {

    public enum BindingState {
        LuBindingState_none,
        LuBindingState_doing,
        LuBindingState_ok,
    }

    public ImageView statusIcon = null;
    public ImageView spinnerIcon = null;
    public TextView titleView = null;
    /**
     * Created once in the constructor and reused each time the doing state is entered.
     */
    public RotateAnimation rotateAnimation = null;
    /**
     * -1 marks that no title resource has been set through setTitle.
     */
    public int titleRes = -1;
    public BindingState state = BindingState.LuBindingState_none;


    public Gran_BindingDeviceStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(2131493052,
                this, true);

        statusIcon = view.findViewById(R.id.binding_device_status);
        spinnerIcon = view.findViewById(R.id.binding_device_spinner);
        titleView = view.findViewById(R.id.common_title_text);
        // Pivots at the view's centre (0.5 of its own width and height) and turns from 0 to 45
        // degrees in 300 ms at a linear rate. A repeat count of -1 repeats it without end, so it
        // runs until clearAnimation is called.
        rotateAnimation = new RotateAnimation(0, 45,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setFillAfter(true);

        if (titleRes != -1) {
            setTitle(titleRes);
        }

        setState(state);


    }

    public void setTitle(int res) {
        titleRes = res;
        if (titleView != null) {
            titleView.setText(res);
        }
    }

    /**
     * The state field is always stored, even while statusIcon is null; the images change only once
     * the views exist. The ok and none states call clearAnimation, which stops the endless
     * rotation started by the doing state.
     */
    public void setState(BindingState state) {
        this.state = state;

        if (statusIcon != null) {
            if (state == BindingState.LuBindingState_doing) {
                statusIcon.setImageResource(2131623979);
                spinnerIcon.setImageResource(2131623980);
                spinnerIcon.startAnimation(rotateAnimation);

            } else if (state == BindingState.LuBindingState_ok) {
                statusIcon.setImageResource(2131624000);
                spinnerIcon.setImageResource(2131034408);
                spinnerIcon.clearAnimation();

            } else if (state == BindingState.LuBindingState_none) {
                statusIcon.setImageResource(2131623981);
                spinnerIcon.setImageResource(2131034408);
                spinnerIcon.clearAnimation();

            }
        }
    }

}
