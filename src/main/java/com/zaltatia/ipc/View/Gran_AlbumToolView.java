/*
 * Builds a toolbar of five Gran_LinearLayoutButton children from an inflated layout and forwards
 * their clicks to one ToolListener as integer ids. The constructor gives each button a title and a
 * normal, disabled and selected icon. setToolViewType chooses which buttons show for a mode, and
 * setSelectAll switches the select-all title between two strings. setEnabled passes the flag on to
 * the main, second, third and fourth buttons. The listener is read when a click happens, so it can
 * be set or replaced with setInterface at any time after construction.
 */
package com.zaltatia.ipc.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatia.ipc.R;

import app.editbar.NamedFrameLayout;

public class Gran_AlbumToolView extends NamedFrameLayout {



    /**
     * Ids sent to onToolClick: 0 select all, 1 main, 2 second and third (share), 4 fourth button.
     */
    public interface ToolListener {
        void onToolClick(int id);
    }

    /**
     * The constructor assigns these with findViewById. The methods below use them without null
     * checks, so each id must exist in the inflated layout.
     */
    public Gran_LinearLayoutButton mainButton = null;
    public Gran_LinearLayoutButton secondButton = null;
    public Gran_LinearLayoutButton thirdButton = null;
    public Gran_LinearLayoutButton fourthButton = null;
    public Gran_LinearLayoutButton selectAllButton = null;
    /**
     * Stays null until setInterface is called. Every click handler checks for null, so clicks
     * before then do nothing.
     */
    public ToolListener toolListener = null;

    /**
     * Equals the mode the constructor applies through setToolViewType(0).
     */
    public static final int DEFAULT_TYPE;

    static {
        DEFAULT_TYPE = 0;
    }

    public Gran_AlbumToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because attachToRoot is true, the layout's children become children of this view and the
        // returned view is this view. That is why the findViewById calls below find them.
        View view = LayoutInflater.from(context).inflate(2131493073,
                this, true);

        //全选
        selectAllButton = view.findViewById(R.id.AlbumToolView_selectAllBtn);
        selectAllButton.setTitleText(2131820684);
        // setIconRes stores all three ids for later setEnabled and setSelected changes but shows
        // only the first now. Here the normal and disabled icons share one id.
        selectAllButton.setIconRes(
                2131623961,
                2131623961,
                2131623965);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (toolListener != null) {
                            toolListener.onToolClick(0);
                        }
                    }
                }
        );

        mainButton = view.findViewById(R.id.AlbumToolView_mainButton);
        mainButton.setTitleText(2131820756);
        mainButton.setIconRes(
                2131623959,
                2131623959,
                2131623960);

        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolListener != null) {
                    toolListener.onToolClick(1);
                }
            }
        });




        secondButton = view.findViewById(R.id.AlbumToolView_secondButton);
        secondButton.setTitleText(2131820792);
        secondButton.setIconRes(
                2131623959,
                2131623959,
                2131623960);

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolListener != null) {
                    toolListener.onToolClick(2);
                }
            }
        });




        thirdButton = view.findViewById(R.id.AlbumToolView_thirdButton);
        thirdButton.setTitleText(2131821362);
        thirdButton.setIconRes(
                2131623966,
                2131623966,
                2131623967);

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolListener != null) {
                    toolListener.onToolClick(2);
                }
            }
        });

        fourthButton = view.findViewById(R.id.AlbumToolView_fourDeleteButton);
        fourthButton.setTitleText(2131821045);
        fourthButton.setIconRes(
                2131623963,
                2131623963,
                2131623964);
        fourthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolListener != null) {
                    toolListener.onToolClick(4);
                }
            }
        });

        // Applies mode 0 at the end so the starting visibility does not depend on the layout XML:
        // only the main and third buttons show.
        setToolViewType(0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super updates this container's own flag. The child calls keep each button's colors and
        // icons in step, because Gran_LinearLayoutButton.setEnabled swaps in its disabled color
        // and icon.
        super.setEnabled(enabled);

        mainButton.setEnabled(enabled);
        secondButton.setEnabled(enabled);
        thirdButton.setEnabled(enabled);
        fourthButton.setEnabled(enabled);
    }

    /**
     * Each mode sets all five visibilities, so a button from the previous mode never stays
     * visible. For example, type 2 shows only mainButton and selectAllButton. A type outside 0, 1,
     * 2 and 4 (such as 3) changes nothing and keeps the current layout.
     */
    public void setToolViewType(int type) {
        if (type == 0) {
            secondButton.setVisibility(GONE);
            thirdButton.setVisibility(VISIBLE);
            fourthButton.setVisibility(GONE);
            selectAllButton.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);

        } else if (type == 1) {
            secondButton.setVisibility(VISIBLE);
            thirdButton.setVisibility(GONE);
            fourthButton.setVisibility(GONE);
            selectAllButton.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);
        } else if (type == 2) {
            secondButton.setVisibility(GONE);
            thirdButton.setVisibility(GONE);
            fourthButton.setVisibility(GONE);
            selectAllButton.setVisibility(VISIBLE);
            mainButton.setVisibility(VISIBLE);
        } else if (type == 4) {
            secondButton.setVisibility(GONE);
            thirdButton.setVisibility(VISIBLE);
            fourthButton.setVisibility(VISIBLE);
            selectAllButton.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);
        }
    }

    public void setInterface(ToolListener listener) {
        this.toolListener = listener;
    }

    /**
     * Only swaps the select-all title between two string resources. It changes no selection and
     * does not call the listener.
     */
    public void setSelectAll(boolean selectAll) {
        if (selectAll) {
            selectAllButton.setTitleText(2131820996);
        } else {
            selectAllButton.setTitleText(2131820684);
        }
    }
}
