/*
 * A toolbar with two inflated bars. The normal bar has a back button, a title and a right button
 * shown either as an icon or as text. The edit bar has cancel, select-all and its own title, and
 * setEdit makes one bar visible at a time. Button taps never change the view themselves: the
 * listener classes forward them to the Callback from setInterface. The bars change only when
 * setEdit or setSelectAll is called.
 */
package app.editbar;

import android.widget.Button;
import android.widget.TextView;

import app.util.AppUtil;

public final class EditBarView extends android.widget.FrameLayout {

    public android.content.Context context;

    public String title;

    /**
     * Null until setInterface is called; every listener checks it before use, so taps made before
     * then do nothing.
     */
    public Callback callback;

    public boolean editMode;

    /**
     * Mirrors the select-all label. SelectAllClickListener reads it to request the opposite state,
     * and setEdit(false) resets it.
     */
    public boolean allSelected;

    public android.widget.ImageButton backButton;

    /**
     * Set to the same value as rightBtnSrc by setNormalRightBtnSrc; setNormalRightBtnText leaves
     * both unchanged.
     */
    public int normalRightBtnSrc;

    public android.widget.ImageButton rightIconButton;

    public android.widget.Button rightTextButton;

    public android.widget.TextView titleView;

    public android.widget.TextView editTitleView;

    public android.widget.Button cancelButton;

    public android.widget.Button selectAllButton;

    public android.view.View normalBar;

    public android.view.View editBar;

    public int rightBtnSrc;

    public EditBarView(android.content.Context context) {
        super(context);
        this.title = "";
        this.callback = null;
        this.editMode = false;
        this.allSelected = false;
        this.rightBtnSrc = 0;
        this.normalRightBtnSrc = 0;
        this.context = context;
        // The layout is inflated straight into this FrameLayout, and every findViewById below
        // depends on it containing all of the listed ids.
        android.view.View view = android.view.LayoutInflater.from(this.context).inflate(2131493057, this, true);
        this.normalBar = view.findViewById(2131296831);
        this.backButton = (view.findViewById(2131296368));
        // When AppUtil.initialized is set, the back button gets a different image resource from
        // the one in the layout.
        if (AppUtil.initialized) {
            this.backButton.setImageResource(2131624095);
        }
        this.rightIconButton = (view.findViewById(2131296374));
        this.rightTextButton = (view.findViewById(2131296411));
        this.titleView = (view.findViewById(2131297061));
        this.editBar = view.findViewById(2131296828);
        this.cancelButton = (view.findViewById(2131296369));
        this.selectAllButton = (view.findViewById(2131296421));
        this.editTitleView = (view.findViewById(2131297026));
        this.backButton.setOnClickListener(new BackClickListener(this));
        this.rightIconButton.setOnClickListener(new EnterEditClickListener(this));
        this.rightTextButton.setOnClickListener(new EnterEditButtonListener(this));
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
        this.selectAllButton.setOnClickListener(new SelectAllClickListener(this));

        // title was just set to "", so this always runs and blanks both title views.
        if (this.title != null) {
            this.setTitle(this.title);
        }

        // Starts in normal mode, which also sets the select-all label to its unselected text.
        this.setEdit(false);
    }

    /**
     * Only notifies the callback; editMode and the visible bar stay as they are until setEdit is
     * called.
     */
    public void cancelBtnAction(android.view.View view) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.willEnterEditMode(false);
        }
    }

    /**
     * The two bars always receive opposite visibility values. Leaving edit mode also clears
     * allSelected, so each new edit session starts unselected.
     */
    public void setEdit(boolean edit) {
        this.editMode = edit;
        android.view.View bar;

        if (edit) {
            bar = this.normalBar;
            bar.setVisibility(8);
            bar = this.editBar;
            bar.setVisibility(0);
        } else {
            bar = this.normalBar;
            bar.setVisibility(0);
            bar = this.editBar;
            bar.setVisibility(8);
            this.setSelectAll(false);
        }
    }

    /**
     * Switches the right button to icon form, with the text button given the other visibility
     * value. Both forms lead to willEnterEditMode(true).
     */
    public void setNormalRightBtnSrc(int src) {
        this.rightBtnSrc = src;
        this.normalRightBtnSrc = src;
        android.widget.ImageButton imageButton = this.rightIconButton;
        imageButton.setImageResource(src);
        imageButton = this.rightIconButton;
        imageButton.setVisibility(0);
        android.widget.Button textButton = this.rightTextButton;
        textButton.setVisibility(8);
    }

    public void setNormalRightBtnText(String text) {
        android.widget.ImageButton imageButton = this.rightIconButton;
        imageButton.setVisibility(8);
        android.widget.Button textButton = this.rightTextButton;
        textButton.setVisibility(0);
        Button button = this.rightTextButton;
        button.setText(text);
    }

    /**
     * Updates only the flag and the label text; it does not call willSelectAll.
     */
    public void setSelectAll(boolean selectAll) {
        this.allSelected = selectAll;
        if (selectAll) {
            android.widget.Button button = this.selectAllButton;
            button.setText(this.context.getString(2131820996));
        } else {
            Button button = this.selectAllButton;
            button.setText(this.context.getString(2131820684));
        }
    }

    /**
     * Both title views get the same text, so the title stays the same when switching bars. Only
     * titleView is null-checked.
     */
    public void setTitle(String title) {
        this.title = title;
        TextView titleView = this.titleView;
        if (titleView != null) {
            titleView.setText(title);
            TextView editTitleView = this.editTitleView;
            editTitleView.setText(title);
        }
    }

    public void setInterface(Callback callback) {
        this.callback = callback;
    }
    /**
     * willEnterEditMode gets true from either right button and false from cancel. willSelectAll
     * gets the negation of the bar's allSelected.
     */
    public interface Callback
    {
        void willEnterEditMode(boolean enter);

        void willReturnBack();

        void willSelectAll(boolean selectAll);
    }
}
