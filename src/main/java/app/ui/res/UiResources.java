/*
 * Holds fixed integer identifiers, one per named UI resource, as public constants.
 */
package app.ui.res;

public final class UiResources {

    /**
     * Constants initialised inline like this one are compile-time constants, so their values are
     * copied into calling code, and a change here takes effect only after the callers are
     * recompiled.
     */
    public static final int ic_action_back = 2131230909;
    public static final int ic_action_cancel = 2131230910;
    public static final int ic_action_forward = 2131230911;
    public static final int ic_action_refresh = 2131230912;
    public static final int ic_action_web_site = 2131230913;
    /**
     * This field is blank final and gets its value in the static initializer, so it is not a
     * compile-time constant and callers read it at run time.
     */
    public static final int ic_close_btn;
    public static final int close_button = 2131230867;
    public static final int notification_action_background = 2131231052;
    public static final int notification_bg = 2131231053;
    public static final int notification_bg_low = 2131231054;
    public static final int notification_bg_low_normal = 2131231055;
    public static final int notification_bg_low_pressed = 2131231056;
    public static final int notification_bg_normal = 2131231057;
    public static final int notification_bg_normal_pressed = 2131231058;
    public static final int notification_icon_background = 2131231059;
    public static final int notification_template_icon_bg = 2131231060;
    public static final int notification_template_icon_low_bg = 2131231061;
    public static final int notification_tile_bg = 2131231062;
    public static final int notify_panel_notification_icon_bg = 2131231063;

    static {
        ic_close_btn = 2131230921;
    }
}
