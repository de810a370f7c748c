/*
 * Maps names to fixed int identifiers, one public static final int per name, so other code can use
 * a symbolic constant instead of a raw number. Most fields get their value in the declaration.
 * Those fields are constant variables, and javac copies their values into every class that reads
 * them. Four are blank finals, and the static block at the end assigns their values. The class
 * declares no methods and no instance state. Its members are tied together only by their ordering:
 * names run alphabetically, values rise strictly with them, and so no value appears twice. Several
 * names form numbered sequences whose values advance by a fixed step, as traced below.
 */
package app.res;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so the compiler
 * supplies a public no-argument one. Every member is static, so none needs an instance.
 */
public  final class DrawableResources {


    /**
     * A change to any initialized value here reaches classes that already copied it only after
     * those classes are recompiled. From this first value, the abc_ names fill one unbroken run of
     * 63 consecutive integers, 2131230751 through 2131230813, each one more than the one before.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230751;
    public static final int abc_action_bar_item_background_material = 2131230752;
    public static final int abc_btn_borderless_material = 2131230753;
    public static final int abc_btn_check_material = 2131230754;
    public static final int abc_btn_check_material_anim = 2131230755;
    /**
     * The numeric suffix is only part of the name and does not enter the value.
     * abc_btn_check_to_on_mtrl_015 is 2131230756 + 1 = 2131230757, not 2131230756 + 15.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230756;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230757;
    public static final int abc_btn_colored_material = 2131230758;
    public static final int abc_btn_default_mtrl_shape = 2131230759;
    public static final int abc_btn_radio_material = 2131230760;
    public static final int abc_btn_radio_material_anim = 2131230761;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230762;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230763;
    /**
     * The same holds for these two, whose names differ by eleven: their values, 2131230764 and
     * 2131230765, differ by one.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230764;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230765;
    public static final int abc_cab_background_internal_bg = 2131230766;
    public static final int abc_cab_background_top_material = 2131230767;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230768;
    public static final int abc_control_background_material = 2131230769;
    public static final int abc_dialog_material_background= 2131230770;
    public static final int abc_edit_text_material = 2131230771;
    public static final int abc_ic_ab_back_material = 2131230772;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230773;
    public static final int abc_ic_clear_material = 2131230774;
    public static final int abc_ic_commit_search_api_mtrl_alpha =2131230775;
    public static final int abc_ic_go_search_api_material = 2131230776;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230777;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230778;
    public static final int abc_ic_menu_overflow_material = 2131230779;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230780;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230781;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230782;
    public static final int abc_ic_search_api_material = 2131230783;
    public static final int abc_ic_voice_search_api_material = 2131230784;
    public static final int abc_item_background_holo_dark = 2131230785;
    public static final int abc_item_background_holo_light = 2131230786;
    public static final int abc_list_divider_material = 2131230787;
    public static final int abc_list_divider_mtrl_alpha = 2131230788;
    public static final int abc_list_focused_holo = 2131230789;
    public static final int abc_list_longpressed_holo = 2131230790;
    public static final int abc_list_pressed_holo_dark = 2131230791;
    public static final int abc_list_pressed_holo_light = 2131230792;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230793;
    public static final int abc_list_selector_background_transition_holo_light = 2131230794;
    public static final int abc_list_selector_disabled_holo_dark = 2131230795;
    public static final int abc_list_selector_disabled_holo_light = 2131230796;
    public static final int abc_list_selector_holo_dark = 2131230797;
    public static final int abc_list_selector_holo_light = 2131230798;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230799;
    public static final int abc_popup_background_mtrl_mult = 2131230800;
    public static final int abc_ratingbar_indicator_material = 2131230801;
    public static final int abc_ratingbar_material = 2131230802;
    public static final int abc_ratingbar_small_material = 2131230803;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230804;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230805;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230806;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230807;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230808;
    public static final int abc_seekbar_thumb_material = 2131230809;
    public static final int abc_seekbar_tick_mark_material = 2131230810;
    public static final int abc_seekbar_track_material = 2131230811;
    public static final int abc_spinner_mtrl_am_alpha = 2131230812;
    public static final int abc_spinner_textfield_background_material = 2131230813;
    /**
     * The run breaks here: the previous constant is 2131230813 and this one is 2131230816. So
     * 2131230814 and 2131230815 belong to no name in this class, while the sequence still rises
     * strictly.
     */
    public static final int abc_switch_thumb_material = 2131230816;
    public static final int abc_switch_track_mtrl_alpha = 2131230817;
    public static final int abc_tab_indicator_material = 2131230818;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230819;
    public static final int abc_text_cursor_material = 2131230820;
    /**
     * This is a second gap: 2131230820 is followed by 2131230824, which leaves 2131230821 to
     * 2131230823 unassigned.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230824;
    public static final int abc_textfield_default_mtrl_alpha = 2131230825;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230826;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230827;
    public static final int abc_textfield_search_material = 2131230828;
    /**
     * This is the last abc_ constant. The btn_ group that follows starts 45 higher, at 2131230874.
     */
    public static final int abc_vector_test = 2131230829;
    /**
     * The eight btn_ values are contiguous, 2131230874 to 2131230881, and are ordered by name like
     * the rest of the class.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230874;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230875;
    public static final int btn_checkbox_unchecked_mtrl = 2131230876;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230877;
    public static final int btn_radio_off_mtrl = 2131230878;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230879;
    public static final int btn_radio_on_mtrl = 2131230880;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230881;
    /**
     * The ic_ constants start here, with larger gaps between name groups than inside them:
     * ic_audiotrack_light is 2131231123, and ic_checked_checkbox jumps to 2131231156.
     */
    public static final int ic_audiotrack_dark = 2131231122;
    public static final int ic_audiotrack_light = 2131231123;
    public static final int ic_checked_checkbox = 2131231156;
    public static final int ic_dialog_close_dark = 2131231171;
    public static final int ic_dialog_close_light = 2131231172;
    /**
     * ic_group_collapse_NN equals 2131231185 + NN for NN from 00 to 15. For example, _07 is
     * 2131231185 + 7 = 2131231192. The sixteen values are consecutive, so each one is the _00
     * value plus its suffix.
     */
    public static final int ic_group_collapse_00 = 2131231185;
    public static final int ic_group_collapse_01 = 2131231186;
    public static final int ic_group_collapse_02 = 2131231187;
    public static final int ic_group_collapse_03 = 2131231188;
    public static final int ic_group_collapse_04 = 2131231189;
    public static final int ic_group_collapse_05 = 2131231190;
    public static final int ic_group_collapse_06 = 2131231191;
    public static final int ic_group_collapse_07 = 2131231192;
    public static final int ic_group_collapse_08 = 2131231193;
    public static final int ic_group_collapse_09 = 2131231194;
    public static final int ic_group_collapse_10 = 2131231195;
    public static final int ic_group_collapse_11 = 2131231196;
    public static final int ic_group_collapse_12 = 2131231197;
    public static final int ic_group_collapse_13 = 2131231198;
    public static final int ic_group_collapse_14 = 2131231199;
    public static final int ic_group_collapse_15 = 2131231200;
    /**
     * ic_group_expand_NN continues directly as 2131231201 + NN. So _00 is one past collapse_15,
     * and _15 is 2131231216.
     */
    public static final int ic_group_expand_00 = 2131231201;
    public static final int ic_group_expand_01 = 2131231202;
    public static final int ic_group_expand_02 = 2131231203;
    public static final int ic_group_expand_03 = 2131231204;
    public static final int ic_group_expand_04 = 2131231205;
    public static final int ic_group_expand_05 = 2131231206;
    public static final int ic_group_expand_06 = 2131231207;
    public static final int ic_group_expand_07 = 2131231208;
    public static final int ic_group_expand_08 = 2131231209;
    public static final int ic_group_expand_09 = 2131231210;
    public static final int ic_group_expand_10 = 2131231211;
    public static final int ic_group_expand_11 = 2131231212;
    public static final int ic_group_expand_12 = 2131231213;
    public static final int ic_group_expand_13 = 2131231214;
    public static final int ic_group_expand_14 = 2131231215;
    public static final int ic_group_expand_15 = 2131231216;
    /**
     * Dark and light variants sit on adjacent values, dark first because it sorts first:
     * pause_dark is 2131231238 and pause_light is 2131231239.
     */
    public static final int ic_media_pause_dark = 2131231238;
    public static final int ic_media_pause_light = 2131231239;
    public static final int ic_media_play_dark = 2131231240;
    public static final int ic_media_play_light = 2131231241;
    public static final int ic_media_stop_dark = 2131231242;
    public static final int ic_media_stop_light = 2131231243;
    /**
     * These names interleave dark and light, so ic_mr_button_connected_NN_dark is 2131231257 + 2 ×
     * NN and the matching _light is one more. Tracing NN = 15 gives 2131231257 + 30 = 2131231287
     * for dark and 2131231288 for light, which are the values declared below. There are 31
     * suffixes, 00 to 30, so this sequence fills 62 integers ending at 2131231318.
     */
    public static final int ic_mr_button_connected_00_dark = 2131231257;
    public static final int ic_mr_button_connected_00_light = 2131231258;
    public static final int ic_mr_button_connected_01_dark = 2131231259;
    public static final int ic_mr_button_connected_01_light = 2131231260;
    public static final int ic_mr_button_connected_02_dark = 2131231261;
    public static final int ic_mr_button_connected_02_light = 2131231262;
    public static final int ic_mr_button_connected_03_dark = 2131231263;
    public static final int ic_mr_button_connected_03_light = 2131231264;
    public static final int ic_mr_button_connected_04_dark = 2131231265;
    public static final int ic_mr_button_connected_04_light = 2131231266;
    public static final int ic_mr_button_connected_05_dark = 2131231267;
    public static final int ic_mr_button_connected_05_light = 2131231268;
    public static final int ic_mr_button_connected_06_dark = 2131231269;
    public static final int ic_mr_button_connected_06_light = 2131231270;
    public static final int ic_mr_button_connected_07_dark = 2131231271;
    public static final int ic_mr_button_connected_07_light = 2131231272;
    public static final int ic_mr_button_connected_08_dark = 2131231273;
    public static final int ic_mr_button_connected_08_light = 2131231274;
    public static final int ic_mr_button_connected_09_dark = 2131231275;
    public static final int ic_mr_button_connected_09_light = 2131231276;
    public static final int ic_mr_button_connected_10_dark = 2131231277;
    public static final int ic_mr_button_connected_10_light = 2131231278;
    public static final int ic_mr_button_connected_11_dark = 2131231279;
    public static final int ic_mr_button_connected_11_light = 2131231280;
    public static final int ic_mr_button_connected_12_dark = 2131231281;
    public static final int ic_mr_button_connected_12_light = 2131231282;
    public static final int ic_mr_button_connected_13_dark = 2131231283;
    public static final int ic_mr_button_connected_13_light = 2131231284;
    public static final int ic_mr_button_connected_14_dark = 2131231285;
    public static final int ic_mr_button_connected_14_light = 2131231286;
    public static final int ic_mr_button_connected_15_dark = 2131231287;
    public static final int ic_mr_button_connected_15_light = 2131231288;
    public static final int ic_mr_button_connected_16_dark = 2131231289;
    public static final int ic_mr_button_connected_16_light = 2131231290;
    public static final int ic_mr_button_connected_17_dark = 2131231291;
    public static final int ic_mr_button_connected_17_light = 2131231292;
    public static final int ic_mr_button_connected_18_dark = 2131231293;
    public static final int ic_mr_button_connected_18_light = 2131231294;
    public static final int ic_mr_button_connected_19_dark = 2131231295;
    public static final int ic_mr_button_connected_19_light = 2131231296;
    public static final int ic_mr_button_connected_20_dark = 2131231297;
    public static final int ic_mr_button_connected_20_light = 2131231298;
    public static final int ic_mr_button_connected_21_dark = 2131231299;
    public static final int ic_mr_button_connected_21_light = 2131231300;
    public static final int ic_mr_button_connected_22_dark = 2131231301;
    public static final int ic_mr_button_connected_22_light = 2131231302;
    public static final int ic_mr_button_connected_23_dark = 2131231303;
    public static final int ic_mr_button_connected_23_light = 2131231304;
    public static final int ic_mr_button_connected_24_dark = 2131231305;
    public static final int ic_mr_button_connected_24_light = 2131231306;
    public static final int ic_mr_button_connected_25_dark = 2131231307;
    public static final int ic_mr_button_connected_25_light = 2131231308;
    public static final int ic_mr_button_connected_26_dark = 2131231309;
    public static final int ic_mr_button_connected_26_light = 2131231310;
    public static final int ic_mr_button_connected_27_dark = 2131231311;
    public static final int ic_mr_button_connected_27_light = 2131231312;
    public static final int ic_mr_button_connected_28_dark = 2131231313;
    public static final int ic_mr_button_connected_28_light = 2131231314;
    public static final int ic_mr_button_connected_29_dark = 2131231315;
    public static final int ic_mr_button_connected_29_light = 2131231316;
    public static final int ic_mr_button_connected_30_dark = 2131231317;
    public static final int ic_mr_button_connected_30_light = 2131231318;
    /**
     * The connecting names continue the same layout with no gap: _NN_dark is 2131231319 + 2 × NN.
     * So _30_dark is 2131231319 + 60 = 2131231379, and _30_light is 2131231380.
     */
    public static final int ic_mr_button_connecting_00_dark = 2131231319;
    public static final int ic_mr_button_connecting_00_light = 2131231320;
    public static final int ic_mr_button_connecting_01_dark = 2131231321;
    public static final int ic_mr_button_connecting_01_light = 2131231322;
    public static final int ic_mr_button_connecting_02_dark = 2131231323;
    public static final int ic_mr_button_connecting_02_light = 2131231324;
    public static final int ic_mr_button_connecting_03_dark = 2131231325;
    public static final int ic_mr_button_connecting_03_light = 2131231326;
    public static final int ic_mr_button_connecting_04_dark = 2131231327;
    public static final int ic_mr_button_connecting_04_light = 2131231328;
    public static final int ic_mr_button_connecting_05_dark = 2131231329;
    public static final int ic_mr_button_connecting_05_light = 2131231330;
    public static final int ic_mr_button_connecting_06_dark = 2131231331;
    public static final int ic_mr_button_connecting_06_light = 2131231332;
    public static final int ic_mr_button_connecting_07_dark = 2131231333;
    public static final int ic_mr_button_connecting_07_light = 2131231334;
    public static final int ic_mr_button_connecting_08_dark = 2131231335;
    public static final int ic_mr_button_connecting_08_light = 2131231336;
    public static final int ic_mr_button_connecting_09_dark = 2131231337;
    public static final int ic_mr_button_connecting_09_light = 2131231338;
    public static final int ic_mr_button_connecting_10_dark = 2131231339;
    public static final int ic_mr_button_connecting_10_light = 2131231340;
    public static final int ic_mr_button_connecting_11_dark = 2131231341;
    public static final int ic_mr_button_connecting_11_light = 2131231342;
    public static final int ic_mr_button_connecting_12_dark = 2131231343;
    public static final int ic_mr_button_connecting_12_light = 2131231344;
    public static final int ic_mr_button_connecting_13_dark = 2131231345;
    public static final int ic_mr_button_connecting_13_light = 2131231346;
    public static final int ic_mr_button_connecting_14_dark = 2131231347;
    public static final int ic_mr_button_connecting_14_light = 2131231348;
    public static final int ic_mr_button_connecting_15_dark = 2131231349;
    public static final int ic_mr_button_connecting_15_light = 2131231350;
    public static final int ic_mr_button_connecting_16_dark = 2131231351;
    public static final int ic_mr_button_connecting_16_light = 2131231352;
    public static final int ic_mr_button_connecting_17_dark = 2131231353;
    public static final int ic_mr_button_connecting_17_light = 2131231354;
    public static final int ic_mr_button_connecting_18_dark = 2131231355;
    public static final int ic_mr_button_connecting_18_light = 2131231356;
    public static final int ic_mr_button_connecting_19_dark = 2131231357;
    public static final int ic_mr_button_connecting_19_light = 2131231358;
    public static final int ic_mr_button_connecting_20_dark = 2131231359;
    public static final int ic_mr_button_connecting_20_light = 2131231360;
    public static final int ic_mr_button_connecting_21_dark = 2131231361;
    public static final int ic_mr_button_connecting_21_light = 2131231362;
    public static final int ic_mr_button_connecting_22_dark = 2131231363;
    public static final int ic_mr_button_connecting_22_light = 2131231364;
    public static final int ic_mr_button_connecting_23_dark = 2131231365;
    public static final int ic_mr_button_connecting_23_light = 2131231366;
    public static final int ic_mr_button_connecting_24_dark = 2131231367;
    public static final int ic_mr_button_connecting_24_light = 2131231368;
    public static final int ic_mr_button_connecting_25_dark = 2131231369;
    public static final int ic_mr_button_connecting_25_light = 2131231370;
    public static final int ic_mr_button_connecting_26_dark = 2131231371;
    public static final int ic_mr_button_connecting_26_light = 2131231372;
    public static final int ic_mr_button_connecting_27_dark = 2131231373;
    public static final int ic_mr_button_connecting_27_light = 2131231374;
    public static final int ic_mr_button_connecting_28_dark = 2131231375;
    public static final int ic_mr_button_connecting_28_light = 2131231376;
    public static final int ic_mr_button_connecting_29_dark = 2131231377;
    public static final int ic_mr_button_connecting_29_light = 2131231378;
    public static final int ic_mr_button_connecting_30_dark = 2131231379;
    public static final int ic_mr_button_connecting_30_light = 2131231380;
    /**
     * Two dark/light pairs and the single ic_mr_button_grey follow the two 62-value sequences. So
     * the ic_mr_button_ names cover exactly 129 consecutive integers, 2131231257 to 2131231385.
     */
    public static final int ic_mr_button_disabled_dark = 2131231381;
    public static final int ic_mr_button_disabled_light = 2131231382;
    public static final int ic_mr_button_disconnected_dark = 2131231383;
    public static final int ic_mr_button_disconnected_light = 2131231384;
    public static final int ic_mr_button_grey = 2131231385;
    /**
     * ic_unchecked_checkbox is 2131231437, which is 281 above ic_checked_checkbox. Names that sort
     * between the two, such as the ic_mr_button_ sequences, also take values between them.
     */
    public static final int ic_unchecked_checkbox = 2131231437;
    /**
     * ic_vol_mute begins a run of eight consecutive values, 2131231441 to 2131231448. The blank
     * lines that split the run do not affect any value.
     */
    public static final int ic_vol_mute = 2131231441;


    /**
     * Sorting by full name puts speaker_group_dark and speaker_group_light between speaker_dark
     * and speaker_light. So the plain speaker's dark and light values are not adjacent: they are
     * 2131231442 and 2131231445.
     */
    public static final int ic_vol_type_speaker_dark = 2131231442;
    public static final int ic_vol_type_speaker_group_dark = 2131231443;
    public static final int ic_vol_type_speaker_group_light = 2131231444;
    public static final int ic_vol_type_speaker_light = 2131231445;
    public static final int ic_vol_type_tv_dark = 2131231446;
    public static final int ic_vol_type_tv_light = 2131231447;
    public static final int ic_vol_unmute = 2131231448;
    /**
     * The mr_ names cover 28 consecutive integers, 2131231545 to 2131231572. Four of them get no
     * value in their declarations, so the static block supplies those four.
     */
    public static final int mr_button_connected_dark = 2131231545;
    public static final int mr_button_connected_light = 2131231546;
    public static final int mr_button_connecting_dark = 2131231547;
    public static final int mr_button_connecting_light = 2131231548;
    public static final int mr_button_dark = 2131231549;
    public static final int mr_button_dark_static = 2131231550;
    public static final int mr_button_light = 2131231551;
    public static final int mr_button_light_static = 2131231552;
    /**
     * This is a blank final. It is declared without a value and assigned 2131231553 in the static
     * block, which is the slot between mr_button_light_static and mr_cast_group_seekbar_track. It
     * is not a constant variable, so other classes read it from this class at run time instead of
     * copying it. It also cannot appear as a switch case label or an annotation element value.
     */
    public static final int mr_cast_checkbox;
    public static final int mr_cast_group_seekbar_track = 2131231554;
    /**
     * This is also a blank final, assigned 2131231555 in the static block. The compiler requires
     * each blank static final to be definitely assigned exactly once in a static initializer, so
     * removing or repeating that assignment stops compilation.
     */
    public static final int mr_cast_mute_button;
    public static final int mr_cast_route_seekbar_track = 2131231556;
    public static final int mr_cast_stop = 2131231557;
    public static final int mr_cast_thumb = 2131231558;
    public static final int mr_dialog_close_dark = 2131231559;
    public static final int mr_dialog_close_light = 2131231560;
    public static final int mr_dialog_material_background_dark = 2131231561;
    public static final int mr_dialog_material_background_light = 2131231562;
    /**
     * mr_group_collapse and mr_group_expand are the last two blank finals. They take 2131231563
     * and 2131231564 from the static block, which fills the gap between
     * mr_dialog_material_background_light and mr_media_pause_dark.
     */
    public static final int mr_group_collapse;
    public static final int mr_group_expand;
    /**
     * Initialized declarations resume here at 2131231565, directly after the two values assigned
     * in the static block.
     */
    public static final int mr_media_pause_dark = 2131231565;
    public static final int mr_media_pause_light = 2131231566;
    public static final int mr_media_play_dark = 2131231567;
    public static final int mr_media_play_light = 2131231568;
    public static final int mr_media_stop_dark = 2131231569;
    public static final int mr_media_stop_light = 2131231570;
    public static final int mr_vol_type_audiotrack_dark = 2131231571;
	public static final int mr_vol_type_audiotrack_light = 2131231572;
    /**
     * The twelve notification_ and notify_ constants are contiguous, 2131231595 to 2131231606.
     * notification_ sorts first because its sixth letter, i, precedes the y of notify_.
     */
    public static final int notification_action_background = 2131231595;
    public static final int notification_bg = 2131231596;
    public static final int notification_bg_low = 2131231597;
    public static final int notification_bg_low_normal = 2131231598;
    public static final int notification_bg_low_pressed = 2131231599;
    public static final int notification_bg_normal = 2131231600;
    public static final int notification_bg_normal_pressed = 2131231601;
    public static final int notification_icon_background = 2131231602;
    public static final int notification_template_icon_bg = 2131231603;
    public static final int notification_template_icon_low_bg = 2131231604;
    public static final int notification_tile_bg = 2131231605;
    public static final int notify_panel_notification_icon_bg = 2131231606;
    /**
     * The two tooltip_ values, 2131231734 and 2131231735, are the largest here. They are still far
     * below Integer.MAX_VALUE, 2147483647, so every constant is a positive int.
     */
    public static final int tooltip_frame_dark = 2131231734;
    public static final int tooltip_frame_light = 2131231735;

    // These four are set at class initialization rather than as compile-time constants.
    static {
        // These assignments run in textual order during class initialization. Each value is one
        // above the constant declared just before its field, so this one is 2131231552 + 1.
        mr_cast_checkbox = 2131231553;
        // This is the value of mr_cast_group_seekbar_track, 2131231554, plus one.
        mr_cast_mute_button = 2131231555;
        // These two are consecutive, like their names. If the class is not yet initialized,
        // reading any of these four fields from another class runs this block first; reading a
        // constant variable does not trigger initialization.
        mr_group_collapse = 2131231563;
        mr_group_expand = 2131231564;
    }
}
