package settings;

/**
 * One row of a settings list. The type picks the row layout in SettingsAdapter and the holder the
 * screen builds for it; the screen finds the row's title and action by key.
 */
public class SettingItem {
    /** Cell type, e.g. 1 switch row, 7 button, 17 split, 34 selectable row. */
    public int type;
    /** Row key such as "g_save_cell"; list dialogs put the entry text here. A blank row has "". */
    public String key = "";
    /** Background code: 3001 middle, 3002 first, 3003 last, 3004 single row. */
    public int style;
    /** Whether the row shows its divider. */
    public boolean showDivider;
    /** Any value a screen attaches to the row, such as an index into its own list. */
    public Object tag;

    /** A blank row. */
    public SettingItem() {
    }

    public SettingItem(int type, String key, int style) {
        this.type = type;
        this.key = key;
        this.style = style;
    }

    public SettingItem(int type, String key, boolean showDivider) {
        this.type = type;
        this.key = key;
        this.showDivider = showDivider;
    }
}
