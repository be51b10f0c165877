/*
 * Holds Android integer resource IDs, one constant per named integer, for looking up the real
 * number at runtime.
 */
package com.sellerex.titan;

public final class R$integer {
    /**
     * Each ID differs from the others only in its low bits, so none repeats; the constant is an
     * ID, not the duration itself.
     */
    public static final int abc_config_activityDefaultDur = 0x7f0a0001;
    public static final int abc_config_activityShortDur = 0x7f0a0000;
    public static final int abc_max_action_buttons = 0x7f0a0004;
    public static final int cancel_button_image_alpha = 0x7f0a0003;
    public static final int design_snackbar_text_max_lines = 0x7f0a0005;
    public static final int google_play_services_version = 0x7f0a000a;
    public static final int hs__chat_max_lines = 0x7f0a0007;
    public static final int hs__conversation_detail_lines = 0x7f0a0008;
    public static final int hs__issue_description_min_chars = 0x7f0a0006;
    public static final int hs_animation_duration = 0x7f0a0009;
    public static final int status_bar_notification_info_maxnum = 0x7f0a0002;
}
