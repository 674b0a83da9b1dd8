/*
 * Holds int identifiers for animator resources as compile-time constants, which are inlined into
 * any code that reads them, so a changed value reaches dependents only after they are recompiled.
 * Ids are not contiguous: after design_fab_show_motion_spec the next id is 0x11 (17) higher.
 */
package me.relex.circleindicator;

/**
 * Animator resources
 */
@SuppressWarnings("ALL")
public final class AnimatorRes {

    public static final int design_appbar_state_list_animator = 0x7f020000;

    public static final int design_fab_hide_motion_spec = 0x7f020001;

    public static final int design_fab_show_motion_spec = 0x7f020002;

    public static final int mtrl_btn_state_list_anim = 0x7f020013;

    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020014;

    public static final int mtrl_card_state_list_anim = 0x7f020015;

    public static final int mtrl_chip_state_list_anim = 0x7f020016;

    public static final int mtrl_extended_fab_hide_motion_spec = 0x7f020019;

    public static final int mtrl_extended_fab_show_motion_spec = 0x7f02001a;

    public static final int mtrl_extended_fab_state_list_animator = 0x7f02001b;

    public static final int mtrl_fab_hide_motion_spec = 0x7f02001c;

    public static final int mtrl_fab_show_motion_spec = 0x7f02001d;

    public static final int mtrl_fab_transformation_sheet_collapse_spec = 0x7f02001e;

    public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f02001f;
    /**
     * IndicatorConfig reads this one as the default value of animatorResId; its id is 5 above the
     * previous constant.
     */
    public static final int scale_with_alpha = 0x7f020024;
}
