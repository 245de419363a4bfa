/*
 * Builds a button-like view from styled attributes: a title, two icon views of which contentMode
 * shows one, and an optional blank area. The constructor reads colors, icon ids, text size and
 * margin from the Gran_LinearLayoutButton styleable, picks one of two layouts by the orientation
 * string, and applies them. setSelected and setEnabled both recolor the title and update both icon
 * views. They use the state's icon resource when one is set and otherwise tint the current image
 * with the title color. Whichever of the two is called last decides the look, because neither one
 * checks the other state. setIconRes replaces the three icon ids those calls use.
 */
package com.zaltatia.ipc.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatia.ipc.R;

import app.editbar.NamedFrameLayout;

public class Gran_LinearLayoutButton extends NamedFrameLayout {

    public TextView titleView = null;
    public ImageView iconView = null;
    public ImageView iconViewAlt = null;
    public LinearLayout blankLayout = null;

    /**
     * Any value other than "vertical" picks the second layout and start margins. A missing
     * attribute becomes "vertical".
     */
    public String orientation;
    public int contentMode; // 1 shows iconView, any other value shows iconViewAlt.
    /**
     * -1 means no resource, so setSelected and setEnabled tint the current image instead of
     * swapping it.
     */
    public int normalIconRes;
    public int disabledIconRes;
    public int selectedIconRes;
    public String title;
    /**
     * -1 means unset. textSize is in pixels as getDimension returns it, and iconMargin is that
     * pixel value truncated to int.
     */
    public float textSize = -1;
    public int iconMargin = -1;

    public int backgroundColor;
    public int textColor;
    public int selectedColor;
    public int disabledColor;



    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        int titleColor;
        int imageRes;

        if (!selected) {
            titleColor = textColor;
            imageRes = normalIconRes;
            if (imageRes != -1) {
                iconView.setImageResource(imageRes);
                iconViewAlt.setImageResource(imageRes);
            } else {
                iconView.setColorFilter(titleColor);
                iconViewAlt.setColorFilter(titleColor);
            }
        } else {
            titleColor = selectedColor;
            imageRes = selectedIconRes;
            if (imageRes != -1) {
                iconView.setImageResource(imageRes);
                iconViewAlt.setImageResource(imageRes);
            } else {
                iconView.setColorFilter(titleColor);
                iconViewAlt.setColorFilter(titleColor);
            }
        }
        titleView.setTextColor(titleColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        int titleColor;
        int imageRes;

        if (enabled) {
            titleColor = textColor;
            imageRes = normalIconRes;
            if (imageRes != -1) {
                iconView.setImageResource(imageRes);
                iconViewAlt.setImageResource(imageRes);

            } else {
                iconView.setColorFilter(titleColor);
                iconViewAlt.setColorFilter(titleColor);
            }
        } else {
            titleColor = disabledColor;
            imageRes = disabledIconRes;
            if (imageRes != -1) {
                iconView.setImageResource(imageRes);
                iconViewAlt.setImageResource(imageRes);
            } else {
                iconView.setColorFilter(titleColor);
                iconViewAlt.setColorFilter(titleColor);
            }
        }
        titleView.setTextColor(titleColor);
    }

    public Gran_LinearLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The numbers passed to the getters below are positions in this styleable's attribute
        // array, and each getter's second argument is the default used when the attribute is
        // absent.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Gran_LinearLayoutButton);
        orientation = typedArray.getString(5);
        if (orientation == null)
            orientation = "vertical";

        // The default of 1 shows iconView and hides iconViewAlt.
        contentMode = typedArray.getInt(3, 1);
        normalIconRes = typedArray.getResourceId(4, -1);
        disabledIconRes = typedArray.getResourceId(0, -1);
        selectedIconRes = typedArray.getResourceId(7, -1);
        title = typedArray.getString(11);

        backgroundColor = typedArray.getColor(9, context.getColor(2131034169));
        textColor = typedArray.getColor(10, context.getColor(2131034248));
        selectedColor = typedArray.getColor(6, context.getColor(2131034400));
        disabledColor = typedArray.getColor(1, context.getColor(2131034237));

        textSize = typedArray.getDimension(12, -1);
        // The -1 default survives the int cast, so the unset check below still works. A set
        // dimension of 8.7 px becomes 8.
        iconMargin = (int) typedArray.getDimension(8, -1);


        // All values are read before recycle, because the TypedArray must not be used after it.
        typedArray.recycle();

        int layoutRes;
        if (orientation.equals("vertical"))
            layoutRes = 2131493071;
        else
            layoutRes = 2131493070;

        // attachToRoot true makes the inflated children part of this view, so the returned view is
        // this view.
        View view = LayoutInflater.from(context).inflate(layoutRes, this, true);

        titleView = view.findViewById(R.id.common_title_text);
        if (title != null)
            titleView.setText(title);
        titleView.setTextColor(textColor);
        titleView.setBackgroundColor(backgroundColor);
        // Uses COMPLEX_UNIT_PX because getDimension has already converted the attribute to pixels;
        // a scaled unit here would convert it a second time.
        if (textSize != -1) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        iconView = view.findViewById(R.id.common_left_icon);
        iconViewAlt = view.findViewById(R.id.common_right_icon);
        if (normalIconRes != -1) {
            iconView.setImageResource(normalIconRes);
            iconViewAlt.setImageResource(normalIconRes);
        }

        // Margins are set on iconViewAlt (common_right_icon) and the title only, never on
        // iconView. The casts require both views to sit inside a LinearLayout. With iconMargin 12
        // in vertical mode, each gets a top margin of 12 px and its other three margins become 0.
        if (iconMargin != -1) {
            if (orientation.equals("vertical")) {
                ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams)
                        view.findViewById(R.id.common_right_icon).getLayoutParams();
                layoutParams.setMargins(0, iconMargin, 0, 0);
                view.findViewById(R.id.common_right_icon).setLayoutParams(layoutParams);

                layoutParams = (LinearLayout.LayoutParams)
                        view.findViewById(R.id.common_title_text).getLayoutParams();
                layoutParams.setMargins(0, iconMargin, 0, 0);
                view.findViewById(R.id.common_title_text).setLayoutParams(layoutParams);
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams)
                        view.findViewById(R.id.common_right_icon).getLayoutParams();
                layoutParams.setMarginStart(iconMargin);
                view.findViewById(R.id.common_right_icon).setLayoutParams(layoutParams);

                layoutParams = (LinearLayout.LayoutParams)
                        view.findViewById(R.id.common_title_text).getLayoutParams();
                layoutParams.setMarginStart(iconMargin);
                view.findViewById(R.id.common_title_text).setLayoutParams(layoutParams);
            }
        }


        blankLayout = view.findViewById(R.id.banklayout);
        // Runs last, so visibility follows contentMode even if the layout XML shows both icons.
        setContentMode(contentMode);

    }


    /**
     * Set button icons.
     *
     * @param normal   Normal status.
     * @param disabled Disabled status.
     * @param selected Selected status.
     */
    public final void setIconRes(int normal, int disabled, int selected) {
        // Only the normal image is shown now; the disabled and selected ids take effect on the
        // next setEnabled or setSelected call.
        normalIconRes = normal;
        disabledIconRes = disabled;
        selectedIconRes = selected;

        iconView.setImageResource(normal);
        iconViewAlt.setImageResource(normal);
    }


    /**
     * Changes only visibility. Both icons already hold the same image, so switching shows it at
     * once.
     */
    public void setContentMode(int mode) {
        if (mode == 1) {
            iconViewAlt.setVisibility(GONE);
            iconView.setVisibility(VISIBLE);
        } else {
            iconViewAlt.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
        }
    }

    /**
     * Set button title text.
     *
     * @param resId String resource id.
     */
    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * true sets GONE, so the blank area takes no space; false makes it visible.
     */
    public void setBlankMode(boolean hidden) {
        blankLayout.setVisibility(hidden ? GONE : VISIBLE);
    }
}
