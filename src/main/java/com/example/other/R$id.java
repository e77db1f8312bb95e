/*
 * Gives names to fixed int identifiers. R$id cannot be instantiated, and its only content is
 * public static final int fields, each a compile-time constant. No method computes anything: a
 * caller reads a field by name and gets its number, and the Java compiler copies that number into
 * the reading class, so a changed value reaches only classes compiled again against this one. The
 * numbers follow the code-point order of the field names, with uppercase letters before the
 * underscore and the underscore before lowercase letters, not the order of the declarations. The
 * declarations form two alphabetical runs, the second starting at action, with a few entries out
 * of place. No state is shared and no call order applies.
 */
package com.example.other;

/**
 * The class is final and has only a private constructor, so it can be neither subclassed nor
 * instantiated, and every member is reached statically as R$id.name. The dollar sign is a legal
 * identifier character, so this is an ordinary top-level class whose simple name contains it. A
 * class id nested inside a class R in this package would compile to the same class-file name,
 * R$id.class, so the two cannot live side by side here.
 */
public final class R$id {
  /**
   * Declared first, yet its value 2131296275 is larger than those of Backward (2131296260) and
   * B2TScatter (2131296257) further down. Among these capitalized names the number follows
   * code-point order: 'T' (84) sorts after 'B' (66) and 'S' (83), which is why Scale gets
   * 2131296274, one below this field.
   */
  public static final int T2BRainNormal=2131296275;

  /**
   * TOP_END and TOP_START take 2131296276 and 2131296277, directly after T2BRainNormal. At the
   * second character '2' (50) sorts before 'O' (79), and within the pair 'E' sorts before 'S',
   * which gives exactly this order.
   */
  public static final int TOP_END=2131296276;

  public static final int TOP_START=2131296277;

  /**
   * 2131296260 follows BOTTOM_START (2131296259) because the lowercase 'a' in Backward (97) sorts
   * after the uppercase 'O' (79) in BOTTOM. The same rule puts the BaseQuickAdapter_ fields, whose
   * third letter 's' sorts after 'c', right after it at 2131296261 to 2131296264.
   */
  public static final int Backward=2131296260;

  /**
   * Java names are case-sensitive, so Scale (2131296274) and the lowercase scale (2131297597)
   * declared much later are two separate constants with different values. A call site that picks
   * the wrong case still compiles and quietly uses the other number.
   */
  public static final int Scale=2131296274;

  /**
   * Forward (2131296269) sits numerically between FixedFront (2131296268) and MatchLayout
   * (2131296271), yet it is declared between Scale and Translate. In this opening block source
   * order and numeric order disagree, so declaration position says nothing about which values are
   * neighbours.
   */
  public static final int Forward=2131296269;

  /**
   * Translate follows the same case rule as Scale: Translate is 2131296278 and the lowercase
   * translate is 2131297841. It is also the largest of the capitalized names, one below
   * __leak_canary_action (2131296279), because '_' (95) sorts after every uppercase letter and
   * before every lowercase one.
   */
  public static final int Translate=2131296278;

  /**
   * 2131296257 is the smallest value in the class. In code-point order the digit '2' (50) comes
   * before every letter, so B2TScatter precedes BOTTOM_END (2131296258) and BOTTOM_START
   * (2131296259).
   */
  public static final int B2TScatter=2131296257;

  public static final int BOTTOM_END=2131296258;

  public static final int BOTTOM_START=2131296259;

  /**
   * The four BaseQuickAdapter_ fields run consecutively from 2131296261 for databinding through
   * 2131296264 for viewholder. That is the alphabetical order of their suffixes: databinding,
   * dragging, swiping, viewholder.
   */
  public static final int BaseQuickAdapter_databinding_support=2131296261;

  public static final int BaseQuickAdapter_dragging_support=2131296262;

  public static final int BaseQuickAdapter_swiping_support=2131296263;

  public static final int BaseQuickAdapter_viewholder_support=2131296264;

  /**
   * FixedBehind (2131296267) precedes FixedFront (2131296268) because 'B' sorts before 'F'. The
   * numbers are fixed in the initializers, so reordering two declarations changes nothing, while
   * exchanging two values changes which number each name hands to its callers.
   */
  public static final int FixedBehind=2131296267;

  public static final int FixedFront=2131296268;

  public static final int MatchLayout=2131296271;

  /**
   * The seven __leak_canary_ fields fill 2131296279 to 2131296285 without a break, ordered by
   * suffix from action to row_time. A leading double underscore is legal in a Java identifier, and
   * it places this block between the capitalized names and about_layout (2131296286).
   */
  public static final int __leak_canary_action=2131296279;

  public static final int __leak_canary_display_leak_failure=2131296280;

  public static final int __leak_canary_display_leak_list=2131296281;

  public static final int __leak_canary_row_connector=2131296282;

  public static final int __leak_canary_row_more=2131296283;

  public static final int __leak_canary_row_text=2131296284;

  public static final int __leak_canary_row_time=2131296285;

  /**
   * about_layout is the first name of the lowercase alphabetical run that continues down to zoom.
   * Its value 2131296286 is one above __leak_canary_row_time, but the next field,
   * accessibility_action_clickable_span, jumps to 2131296292, so consecutive declarations need not
   * hold consecutive numbers.
   */
  public static final int about_layout=2131296286;

  public static final int accessibility_action_clickable_span=2131296292;

  /**
   * The accessibility_custom_action_ suffixes are numbered in string order, not numeric order. _0
   * is 2131296293 and _1 is 2131296294, then _10 to _19 take 2131296295 to 2131296304, and _2
   * comes only at 2131296305. Adding a suffix number to _0 therefore gives the wrong field:
   * 2131296293 + 2 = 2131296295, the value of _10, not _2.
   */
  public static final int accessibility_custom_action_0=2131296293;

  public static final int accessibility_custom_action_1=2131296294;

  public static final int accessibility_custom_action_10=2131296295;

  public static final int accessibility_custom_action_11=2131296296;

  public static final int accessibility_custom_action_12=2131296297;

  public static final int accessibility_custom_action_13=2131296298;

  public static final int accessibility_custom_action_14=2131296299;

  public static final int accessibility_custom_action_15=2131296300;

  public static final int accessibility_custom_action_16=2131296301;

  public static final int accessibility_custom_action_17=2131296302;

  public static final int accessibility_custom_action_18=2131296303;

  public static final int accessibility_custom_action_19=2131296304;

  /**
   * The single-digit suffix 2 resumes at 2131296305, right after _19 (2131296304), and _20 to _29
   * follow. In the same way _3 (2131296316) comes after _29, then _30 and _31, and _4 to _9 close
   * the run at 2131296324.
   */
  public static final int accessibility_custom_action_2=2131296305;

  public static final int accessibility_custom_action_20=2131296306;

  public static final int accessibility_custom_action_21=2131296307;

  public static final int accessibility_custom_action_22=2131296308;

  public static final int accessibility_custom_action_23=2131296309;

  public static final int accessibility_custom_action_24=2131296310;

  public static final int accessibility_custom_action_25=2131296311;

  public static final int accessibility_custom_action_26=2131296312;

  public static final int accessibility_custom_action_27=2131296313;

  public static final int accessibility_custom_action_28=2131296314;

  public static final int accessibility_custom_action_29=2131296315;

  public static final int accessibility_custom_action_3=2131296316;

  public static final int accessibility_custom_action_30=2131296317;

  public static final int accessibility_custom_action_31=2131296318;

  public static final int accessibility_custom_action_4=2131296319;

  public static final int accessibility_custom_action_5=2131296320;

  public static final int accessibility_custom_action_6=2131296321;

  public static final int accessibility_custom_action_7=2131296322;

  public static final int accessibility_custom_action_8=2131296323;

  public static final int accessibility_custom_action_9=2131296324;

  /**
   * action0 is 2131296326, one above action (2131296325), which is declared far below at the start
   * of the second run. Names that sort next to each other get adjacent numbers wherever in the
   * file they are declared.
   */
  public static final int action0=2131296326;

  public static final int action_bar=2131296328;

  public static final int action_bar_activity_content=2131296329;

  public static final int action_bar_container=2131296330;

  public static final int action_bar_root=2131296331;

  public static final int action_bar_spinner=2131296332;

  public static final int action_bar_subtitle=2131296333;

  public static final int action_bar_title=2131296334;

  public static final int action_container=2131296335;

  public static final int action_context_bar=2131296336;

  public static final int action_divider=2131296337;

  public static final int action_image=2131296338;

  /**
   * The value between action_image (2131296338) and this field belongs to action_layout
   * (2131296339), declared in the second run near the end of the class. Reading only this run
   * would suggest a step of three here.
   */
  public static final int action_menu_divider=2131296341;

  public static final int action_menu_presenter=2131296342;

  public static final int action_mode_bar=2131296343;

  public static final int action_mode_bar_stub=2131296344;

  public static final int action_mode_close_button=2131296345;

  public static final int action_text=2131296348;

  public static final int actions=2131296349;

  public static final int active_time=2131296350;

  public static final int activity_chooser_view_content=2131296351;

  /**
   * ad_full_id (2131296355) and ad_small_id (2131296357) interleave with ad_close (2131296353) and
   * ad_layout (2131296356) from the second run. The two runs therefore share one numbering and do
   * not occupy two separate ranges.
   */
  public static final int ad_full_id=2131296355;

  public static final int ad_small_id=2131296357;

  public static final int ad_time=2131296358;

  public static final int add=2131296359;

  public static final int adjust_height=2131296360;

  public static final int adjust_width=2131296361;

  public static final int album_cover=2131296364;

  public static final int album_media_count=2131296365;

  public static final int album_name=2131296366;

  public static final int alertTitle=2131296367;

  public static final int always=2131296369;

  public static final int another=2131296373;

  public static final int app_video_brightness=2131296378;

  public static final int app_video_brightness_box=2131296379;

  public static final int app_video_brightness_icon=2131296380;

  public static final int async=2131296385;

  public static final int audience_list_cl=2131296388;

  public static final int audience_list_root_fl=2131296389;

  public static final int audience_list_rv=2131296390;

  public static final int audience_list_title=2131296391;

  public static final int auto=2131296403;

  public static final int automatic=2131296404;

  public static final int back_tiny=2131296410;

  public static final int banner=2131296415;

  /**
   * bannerContainer (2131296416) sorts after banner (2131296415) and before banner_vip
   * (2131296420). The camelCase names bannerDefaultImage, bannerTitle and bannerViewPager fill
   * 2131296417 to 2131296419, because uppercase letters sort before '_' (95).
   */
  public static final int bannerContainer=2131296416;

  public static final int bannerDefaultImage=2131296417;

  public static final int bannerTitle=2131296418;

  public static final int bannerViewPager=2131296419;

  public static final int banner_vip=2131296420;

  public static final int bar_layout=2131296422;

  public static final int barrier_header=2131296425;

  public static final int baseline=2131296426;

  public static final int become_vip=2131296427;

  public static final int beginning=2131296428;

  public static final int best_offer=2131296429;

  public static final int blocking=2131296436;

  /**
   * Digits sort before '_', and '_' sorts before lowercase letters. So blur1 and blur2
   * (2131296437, 2131296438) come first, then blur_iv through blur_tip from the second run
   * (2131296439 to 2131296442), and then blurredview_blurred_img at 2131296443.
   */
  public static final int blur1=2131296437;

  public static final int blur2=2131296438;

  public static final int blurredview_blurred_img=2131296443;

  public static final int blurredview_origin_img=2131296444;

  public static final int bnt_result=2131296445;

  /**
   * bottom (2131296450) differs only in case from the stem of BOTTOM_END and BOTTOM_START
   * (2131296258, 2131296259). The uppercase names take far lower numbers because every uppercase
   * letter sorts before every lowercase one.
   */
  public static final int bottom=2131296450;

  public static final int bottom_layout=2131296453;

  public static final int bottom_progressbar=2131296454;

  public static final int bottom_sheet=2131296455;

  public static final int bottom_toolbar=2131296456;

  public static final int bottom_view_line=2131296458;

  public static final int box_count=2131296459;

  public static final int browser_actions_header_text=2131296460;

  public static final int browser_actions_menu_item_icon=2131296461;

  public static final int browser_actions_menu_item_text=2131296462;

  public static final int browser_actions_menu_items=2131296463;

  public static final int browser_actions_menu_view=2131296464;

  /**
   * Each field here is static final with a constant initializer, which makes it a compile-time
   * constant, so it may appear as a case label in a switch on an int id. Removing final, or
   * initializing from a method call, would make such case labels fail to compile. btnCancel
   * (2131296465) and btnSubmit (2131296466) precede btn_chat (2131296467) because 'C' and 'S' sort
   * before '_'.
   */
  public static final int btnCancel=2131296465;

  public static final int btnSubmit=2131296466;

  public static final int btn_dialog_sign_in_receive=2131296469;

  public static final int btn_ok=2131296473;

  public static final int btn_skip=2131296474;

  public static final int btn_to_app_store=2131296475;

  public static final int button=2131296478;

  public static final int buttonPanel=2131296479;

  public static final int button_apply=2131296480;

  public static final int button_back=2131296481;

  public static final int button_preview=2131296482;

  public static final int buy=2131296483;

  /**
   * buy1 to buy3 are 2131296484 to 2131296486, and buyTv1 to buyTv3 are 2131296487 to 2131296489,
   * so within each trio the digit and the number rise together. This holds because the single
   * digits 1 to 3 sort in the same order as their values, unlike the accessibility_custom_action_
   * suffixes past 9.
   */
  public static final int buy1=2131296484;

  public static final int buy2=2131296485;

  public static final int buy3=2131296486;

  public static final int buyTv1=2131296487;

  public static final int buyTv2=2131296488;

  public static final int buyTv3=2131296489;

  public static final int buy_btn=2131296490;

  public static final int buy_coin=2131296491;

  public static final int buy_coin_img=2131296492;

  public static final int buy_coin_tv=2131296493;

  public static final int buy_label=2131296494;

  public static final int buy_layout=2131296495;

  /**
   * buy_pop_layout is 2131296497. The value just below it, 2131296496, belongs to buy_number_et in
   * the second run, and buy_layout (2131296495) sits below that, in the order 'l' < 'n' < 'p'.
   */
  public static final int buy_pop_layout=2131296497;

  public static final int buy_tv=2131296498;

  public static final int buy_vip=2131296499;

  public static final int buy_vip_img=2131296500;

  public static final int buy_vip_tv=2131296501;

  public static final int call_content=2131296503;

  public static final int camera_layout=2131296508;

  public static final int cancel_action=2131296510;

  public static final int cancel_button=2131296511;

  /**
   * canel (2131296514) comes after cancel (2131296509), cancel_action (2131296510), cancel_button
   * (2131296511) and cancel_connecting (2131296512), because at the fourth character 'c' sorts
   * before 'e'.
   */
  public static final int canel=2131296514;

  public static final int cardview=2131296517;

  public static final int center=2131296518;

  public static final int center_crop=2131296519;

  public static final int center_inside=2131296521;

  public static final int center_line=2131296522;

  public static final int chat_line=2131296530;

  /**
   * check_view is 2131296544, above checkGroup1 and checkGroup2 (2131296538, 2131296539) from the
   * second run, because 'G' (71) sorts before '_' (95). checkbox follows at 2131296545 because '_'
   * sorts before 'b'.
   */
  public static final int check_view=2131296544;

  public static final int checkbox=2131296545;

  public static final int checked=2131296546;

  public static final int chevron=2131296547;

  public static final int chip=2131296548;

  public static final int chip_group=2131296549;

  public static final int chronometer=2131296556;

  public static final int circleIndicator=2131296557;

  public static final int circle_view=2131296558;

  public static final int cl_coupon_select=2131296559;

  public static final int clear_text=2131296564;

  public static final int click=2131296565;

  public static final int close_img=2131296572;

  /**
   * A worked example of the interleaving. coin (2131296576, second run) comes first, then
   * coin_and_vip_layout (2131296577), coin_collect (2131296578) and coin_container (2131296579)
   * here. coin_icon and coin_iv (2131296580, 2131296581) come from the second run, and coin_iv2
   * (2131296582) is back here.
   */
  public static final int coin_and_vip_layout=2131296577;

  public static final int coin_collect=2131296578;

  public static final int coin_container=2131296579;

  public static final int coin_iv2=2131296582;

  public static final int coin_list=2131296584;

  public static final int coin_list_pop=2131296585;

  public static final int coin_log=2131296586;

  public static final int coin_log_text=2131296587;

  public static final int coin_record_img=2131296589;

  public static final int coin_title=2131296590;

  public static final int coin_tv=2131296591;

  public static final int coins_num=2131296593;

  public static final int coins_num_2=2131296594;

  public static final int coins_title=2131296595;

  public static final int collapseActionView=2131296596;

  public static final int color=2131296597;

  public static final int column=2131296598;

  public static final int column_reverse=2131296599;

  public static final int com_facebook_body_frame=2131296600;

  public static final int com_facebook_button_xout=2131296601;

  public static final int com_facebook_device_auth_instructions=2131296602;

  public static final int com_facebook_fragment_container=2131296603;

  public static final int com_facebook_login_fragment_progress_bar=2131296604;

  public static final int com_facebook_smart_instructions_0=2131296605;

  public static final int com_facebook_smart_instructions_or=2131296606;

  public static final int com_facebook_tooltip_bubble_view_bottom_pointer=2131296607;

  public static final int com_facebook_tooltip_bubble_view_text_body=2131296608;

  public static final int com_facebook_tooltip_bubble_view_top_pointer=2131296609;

  public static final int comment_layout=2131296610;

  public static final int comment_more=2131296611;

  public static final int comment_time=2131296612;

  public static final int comment_txt=2131296613;

  public static final int confirm_button=2131296619;

  public static final int confirmation_code=2131296620;

  public static final int contentPanel=2131296634;

  public static final int content_cl=2131296635;

  public static final int content_container=2131296636;

  public static final int content_fl=2131296637;

  public static final int content_iv1=2131296638;

  public static final int content_iv2=2131296639;

  public static final int content_iv3=2131296640;

  public static final int content_iv4=2131296641;

  /**
   * content_layout is 2131296642 and content_tv1 is 2131296644. The 2131296643 between them is
   * content_left, declared in the second run, which sorts between them because 'la' < 'le' < 'tv'.
   * content_iv1 to content_iv4 (2131296638 to 2131296641) precede all three.
   */
  public static final int content_layout=2131296642;

  public static final int content_tv1=2131296644;

  public static final int content_tv2=2131296645;

  public static final int content_tv3=2131296646;

  public static final int content_tv4=2131296647;

  public static final int continue_tip=2131296649;

  public static final int coordinator=2131296651;

  public static final int count_down_tv=2131296653;

  public static final int countdown=2131296654;

  public static final int country_iv=2131296658;

  public static final int country_ll=2131296660;

  public static final int current=2131296662;

  public static final int custom=2131296663;

  public static final int customPanel=2131296664;

  public static final int custom_full_id=2131296665;

  public static final int custom_small_id=2131296666;

  public static final int cut=2131296667;

  public static final int dark=2131296668;

  public static final int date_picker_actions=2131296669;

  public static final int day=2131296670;

  public static final int decor_content_parent=2131296671;

  public static final int default_activity_button=2131296672;

  public static final int design_bottom_sheet=2131296676;

  public static final int design_menu_item_action_area=2131296677;

  public static final int design_menu_item_action_area_stub=2131296678;

  public static final int design_menu_item_text=2131296679;

  public static final int design_navigation_view=2131296680;

  public static final int detect_coins_tv=2131296682;

  public static final int dialog_button=2131296683;

  public static final int disableHome=2131296686;

  public static final int display_always=2131296688;

  public static final int disposable=2131296689;

  public static final int divide=2131296690;

  public static final int drop=2131296692;

  public static final int dropdown_menu=2131296693;

  public static final int duration_image_tip=2131296695;

  public static final int duration_progressbar=2131296697;

  public static final int edit_query=2131296704;

  public static final int em1=2131296705;

  public static final int em2=2131296706;

  /**
   * emoji_1 to emoji_6 take 2131296709 to 2131296714 in step, so emoji_n is 2131296708 + n for n
   * from 1 to 6. em1, em2 (2131296705, 2131296706) and email (2131296707, second run) precede them
   * because '1' and '2' sort before 'a', and 'a' before 'o'.
   */
  public static final int emoji_1=2131296709;

  public static final int emoji_2=2131296710;

  public static final int emoji_3=2131296711;

  public static final int emoji_4=2131296712;

  public static final int emoji_5=2131296713;

  public static final int emoji_6=2131296714;

  public static final int empty=2131296715;

  public static final int empty_img=2131296716;

  public static final int empty_view=2131296720;

  public static final int empty_view_button=2131296721;

  public static final int empty_view_content=2131296722;

  public static final int empty_view_detail=2131296723;

  public static final int empty_view_loading=2131296724;

  public static final int empty_view_title=2131296725;

  public static final int end=2131296727;

  public static final int end_layout=2131296728;

  public static final int end_padder=2131296729;

  public static final int enough_money_layout=2131296730;

  public static final int et_code=2131296741;

  public static final int et_phone=2131296748;

  public static final int et_whatsapp_account=2131296750;

  /**
   * The exo_ fields run from 2131296754 to 2131296779 in name order, but not every step is 1.
   * exo_ffwd is 2131296762 and exo_next is 2131296764, and exo_subtitles is 2131296776 while
   * exo_track_selection_view is 2131296778.
   */
  public static final int exo_ad_overlay=2131296754;

  public static final int exo_artwork=2131296755;

  public static final int exo_buffering=2131296756;

  public static final int exo_content_frame=2131296757;

  public static final int exo_controller=2131296758;

  public static final int exo_controller_placeholder=2131296759;

  public static final int exo_duration=2131296760;

  public static final int exo_error_message=2131296761;

  public static final int exo_ffwd=2131296762;

  public static final int exo_next=2131296764;

  public static final int exo_overlay=2131296765;

  public static final int exo_pause=2131296766;

  public static final int exo_play=2131296767;

  public static final int exo_position=2131296768;

  public static final int exo_prev=2131296769;

  public static final int exo_progress=2131296770;

  public static final int exo_progress_placeholder=2131296771;

  public static final int exo_repeat_toggle=2131296772;

  public static final int exo_rew=2131296773;

  public static final int exo_shuffle=2131296774;

  public static final int exo_shutter=2131296775;

  public static final int exo_subtitles=2131296776;

  public static final int exo_track_selection_view=2131296778;

  public static final int exo_vr=2131296779;

  public static final int expand_activities_button=2131296780;

  public static final int expanded_menu=2131296781;

  public static final int extra_coins=2131296782;

  public static final int extra_coins1=2131296783;

  public static final int extra_coins2=2131296784;

  public static final int extra_coins3=2131296785;

  public static final int fade=2131296786;

  public static final int fake=2131296787;

  public static final int feedback_bt=2131296793;

  public static final int fill=2131296799;

  public static final int filled=2131296802;

  public static final int filter_chip=2131296803;

  public static final int fit=2131296807;

  public static final int fit_center=2131296809;

  public static final int fit_end=2131296810;

  public static final int fit_start=2131296811;

  public static final int fit_xy=2131296812;

  public static final int fixed=2131296813;

  public static final int fixed_height=2131296814;

  public static final int fixed_width=2131296815;

  public static final int flex_end=2131296817;

  public static final int flex_start=2131296818;

  public static final int forever=2131296822;

  public static final int fragment_container_view_tag=2131296825;

  public static final int free_coins_tv=2131296827;

  public static final int free_list=2131296828;

  public static final int free_split_v=2131296832;

  public static final int full_id=2131296835;

  public static final int fullscreen=2131296836;

  public static final int game_des=2131296840;

  public static final int ghost_view=2131296851;

  public static final int ghost_view_holder=2131296852;

  public static final int gif=2131296853;

  public static final int gift_coin=2131296858;

  public static final int gift_history=2131296859;

  public static final int gift_list_layout=2131296864;

  public static final int gift_love=2131296865;

  public static final int gift_private_tip=2131296868;

  public static final int gift_receive_layout=2131296869;

  /**
   * girlIcon (2131296873) precedes girl_age (2131296874, second run) because uppercase 'I' (73)
   * sorts before '_' (95). girls_layout (2131296890) comes after every girl_ name because 's'
   * sorts after '_'.
   */
  public static final int girlIcon=2131296873;

  public static final int girl_blurs=2131296877;

  public static final int girl_des=2131296880;

  public static final int girl_info=2131296885;

  public static final int glide_custom_view_target_tag=2131296891;

  public static final int go_to_chat=2131296893;

  public static final int gone=2131296895;

  public static final int google_ad_container=2131296897;

  public static final int gradient=2131296900;

  public static final int group_divider=2131296904;

  public static final int group_list_item_accessoryView=2131296905;

  public static final int group_list_item_detailTextView=2131296906;

  public static final int group_list_item_holder_after_title=2131296907;

  public static final int group_list_item_holder_before_accessory=2131296908;

  public static final int group_list_item_imageView=2131296909;

  public static final int group_list_item_textView=2131296910;

  public static final int group_list_item_tips_dot=2131296911;

  public static final int group_list_item_tips_new=2131296912;

  public static final int group_list_section_header_textView=2131296913;

  public static final int guardianship=2131296915;

  public static final int guide_line=2131296918;

  public static final int hang_out_bg=2131296921;

  public static final int hang_out_btn=2131296922;

  public static final int hang_out_layout=2131296923;

  public static final int hardware=2131296924;

  public static final int head_iv=2131296926;

  public static final int header_bg=2131296928;

  public static final int header_layout=2131296929;

  public static final int hint=2131296937;

  public static final int home=2131296945;

  public static final int homeAsUp=2131296946;

  public static final int home_tab=2131296949;

  public static final int horizontal=2131296951;

  public static final int hour=2131296952;

  /**
   * icon (2131296953) and icon1 (2131296954) are declared in the second run. icon2 to icon7
   * continue here at 2131296955 to 2131296960, and then icon_bg starts the underscore names at
   * 2131296961.
   */
  public static final int icon2=2131296955;

  public static final int icon3=2131296956;

  public static final int icon4=2131296957;

  public static final int icon5=2131296958;

  public static final int icon6=2131296959;

  public static final int icon7=2131296960;

  public static final int icon_bg=2131296961;

  public static final int icon_coin=2131296962;

  public static final int icon_group=2131296963;

  public static final int icon_layout=2131296964;

  public static final int icon_only=2131296966;

  public static final int icon_pay=2131296967;

  public static final int icons=2131296969;

  public static final int ifRoom=2131296970;

  public static final int ilke_thumb=2131296974;

  public static final int image_view=2131296978;

  public static final int img1=2131296980;

  public static final int img2=2131296981;

  public static final int img3=2131296982;

  public static final int img_bg=2131296983;

  public static final int incompressible=2131296990;

  public static final int indicatorInside=2131296991;

  public static final int indicator_container=2131296992;

  public static final int info=2131296993;

  /**
   * info1 and info2 (2131296994, 2131296995) sit between info (2131296993) and info3 (2131296996),
   * with info and info3 both in the second run. info_layout (2131296997) and information
   * (2131296998) follow because '_' (95) sorts before 'r'.
   */
  public static final int info1=2131296994;

  public static final int info2=2131296995;

  public static final int information=2131296998;

  public static final int inline=2131296999;

  public static final int invisible=2131297002;

  public static final int iocn_result=2131297004;

  public static final int italic=2131297006;

  public static final int item_area=2131297007;

  public static final int item_background=2131297008;

  public static final int item_layout=2131297011;

  public static final int item_touch_helper_previous_elevation=2131297014;

  public static final int iv_arrow_right=2131297017;

  public static final int iv_card=2131297022;

  public static final int iv_coupon=2131297031;

  public static final int iv_coupon_icon=2131297032;

  public static final int iv_dialog_close=2131297033;

  public static final int iv_dialog_sign_in_close=2131297034;

  public static final int iv_dialog_sign_in_type=2131297035;

  public static final int iv_sign_in_progress_check=2131297051;

  public static final int join_root_cl=2131297055;

  public static final int jump_ad=2131297057;

  /**
   * The label fields pair a first digit from 1 to 7 with a second digit of 1 or 2, and are
   * consecutive from label11 (2131297058) to label72 (2131297071). For label51 the value is
   * 2131297058 + 2 × 4 + 0 = 2131297066, matching its declaration. labeled (2131297072) follows
   * because 'e' sorts after every digit.
   */
  public static final int label11=2131297058;

  public static final int label12=2131297059;

  public static final int label21=2131297060;

  public static final int label22=2131297061;

  public static final int label31=2131297062;

  public static final int label32=2131297063;

  public static final int label41=2131297064;

  public static final int label42=2131297065;

  public static final int label51=2131297066;

  public static final int label52=2131297067;

  public static final int label61=2131297068;

  public static final int label62=2131297069;

  public static final int label71=2131297070;

  public static final int label72=2131297071;

  public static final int labeled=2131297072;

  public static final int large=2131297079;

  public static final int largeLabel=2131297080;

  public static final int lay_gift_bullet_ll=2131297081;

  public static final int layout_bottom=2131297083;

  public static final int layout_gift_desc=2131297085;

  public static final int layout_top=2131297088;

  public static final int left=2131297089;

  public static final int left_center=2131297090;

  public static final int light=2131297093;

  public static final int like_btn=2131297095;

  public static final int like_close_btn=2131297096;

  public static final int like_img=2131297097;

  public static final int like_layout=2131297098;

  public static final int line1=2131297106;

  public static final int line3=2131297108;

  public static final int line_left=2131297112;

  public static final int line_right=2131297114;

  public static final int listMode=2131297116;

  public static final int list_item=2131297117;

  public static final int list_layout=2131297118;

  public static final int live_like_icon=2131297145;

  public static final int live_location_icon=2131297151;

  /**
   * live_end_rec_title is 2131297133, below live_location_icon (2131297151) declared just above
   * it. The declaration is out of place, but by name the number sits between live_end_name
   * (2131297132) and live_end_title (2131297134), so a scan down the file sees values drop here.
   */
  public static final int live_end_rec_title=2131297133;

  public static final int live_end_title=2131297134;

  public static final int live_end_viewer=2131297135;

  public static final int ll_dialog_sign_in_add_coin=2131297165;

  public static final int ll_limit=2131297166;

  public static final int load_more_load_complete_view=2131297170;

  public static final int load_more_load_end_view=2131297171;

  public static final int load_more_load_fail_view=2131297172;

  public static final int load_more_loading_view=2131297173;

  public static final int loading=2131297174;

  public static final int loading_bar=2131297178;

  public static final int loading_gender=2131297180;

  public static final int loading_text=2131297190;

  public static final int location_icon=2131297192;

  public static final int location_layout=2131297193;

  public static final int lock_screen=2131297196;

  public static final int log_back=2131297198;

  public static final int log_title=2131297199;

  public static final int lottie_layer_name=2131297209;

  public static final int masked=2131297218;

  public static final int matrix=2131297227;

  public static final int media_actions=2131297228;

  public static final int media_layout=2131297229;

  public static final int media_thumbnail=2131297230;

  public static final int messenger_send_button=2131297239;

  public static final int mid_line_1=2131297240;

  public static final int middle=2131297241;

  public static final int mike_call_desc_br=2131297242;

  public static final int min=2131297246;

  public static final int mini=2131297247;

  public static final int mini_content_protection=2131297248;

  public static final int month=2131297250;

  public static final int month_grid=2131297251;

  public static final int month_navigation_bar=2131297252;

  public static final int month_navigation_fragment_toggle=2131297253;

  public static final int month_navigation_next=2131297254;

  public static final int month_navigation_previous=2131297255;

  public static final int month_title=2131297256;

  public static final int more_action=2131297257;

  public static final int more_tv=2131297258;

  public static final int most_hot=2131297259;

  public static final int msg_btn=2131297261;

  public static final int msg_cl=2131297262;

  public static final int msg_status=2131297267;

  /**
   * msg_ll2 (2131297266) is declared after msg_status (2131297267) yet holds the smaller number,
   * because 'l' sorts before 's'. msg_layout (2131297265) in the second run sits just below it,
   * because 'a' sorts before 'l'.
   */
  public static final int msg_ll2=2131297266;

  /**
   * The twenty mtrl_ fields are consecutive, from mtrl_calendar_day_selector_frame at 2131297275
   * to mtrl_picker_title_text at 2131297294, in name order.
   */
  public static final int mtrl_calendar_day_selector_frame=2131297275;

  public static final int mtrl_calendar_days_of_week=2131297276;

  public static final int mtrl_calendar_frame=2131297277;

  public static final int mtrl_calendar_main_pane=2131297278;

  public static final int mtrl_calendar_months=2131297279;

  public static final int mtrl_calendar_selection_frame=2131297280;

  public static final int mtrl_calendar_text_input_frame=2131297281;

  public static final int mtrl_calendar_year_selector_frame=2131297282;

  public static final int mtrl_card_checked_layer_id=2131297283;

  public static final int mtrl_child_content_container=2131297284;

  public static final int mtrl_internal_children_alpha_tag=2131297285;

  public static final int mtrl_picker_fullscreen=2131297286;

  public static final int mtrl_picker_header=2131297287;

  public static final int mtrl_picker_header_selection_text=2131297288;

  public static final int mtrl_picker_header_title_and_selection=2131297289;

  public static final int mtrl_picker_header_toggle=2131297290;

  public static final int mtrl_picker_text_input_date=2131297291;

  public static final int mtrl_picker_text_input_range_end=2131297292;

  public static final int mtrl_picker_text_input_range_start=2131297293;

  public static final int mtrl_picker_title_text=2131297294;

  /**
   * multiply (2131297298) follows mult_join_desc_tv, mult_join_rv and mult_join_title (2131297295
   * to 2131297297) from the second run, because '_' (95) sorts before 'i' (105) at the fifth
   * character.
   */
  public static final int multiply=2131297298;

  public static final int name_layout=2131297301;

  public static final int nav_controller_view_tag=2131297312;

  public static final int nav_host_fragment_container=2131297313;

  public static final int navigation_header_container=2131297318;

  public static final int never=2131297321;

  public static final int never_display=2131297322;

  public static final int nick_name_ll=2131297329;

  public static final int no_vip_tip=2131297337;

  public static final int no_vip_tip2=2131297338;

  public static final int no_vip_title=2131297339;

  public static final int none=2131297342;

  public static final int normal=2131297343;

  public static final int notification_background=2131297345;

  public static final int notification_main_column=2131297346;

  public static final int notification_main_column_container=2131297347;

  public static final int nowrap=2131297348;

  public static final int num=2131297349;

  public static final int numIndicator=2131297350;

  public static final int numIndicatorInside=2131297351;

  /**
   * off (2131297354) precedes off_layout and off_tv (2131297355, 2131297356): a name that is a
   * prefix of another sorts first.
   */
  public static final int off=2131297354;

  public static final int off_layout=2131297355;

  public static final int off_tv=2131297356;

  /**
   * on (2131297360) is followed by on_phone_group (2131297361, second run) and only later by
   * only_coin_layout (2131297377), because '_' sorts before 'l' at the third character.
   */
  public static final int on=2131297360;

  public static final int only_coin_layout=2131297377;

  public static final int open_graph=2131297378;

  public static final int options1=2131297379;

  public static final int options2=2131297380;

  public static final int options3=2131297381;

  public static final int optionspicker=2131297382;

  public static final int orange_bottom=2131297383;

  /**
   * oriPrice through oriPrice3 (2131297384 to 2131297387) precede ori_price_layout (2131297388)
   * because 'P' (80) sorts before '_' (95). The digit-suffixed ori_price_layout1 to
   * ori_price_layout3 follow at 2131297389 to 2131297391.
   */
  public static final int oriPrice=2131297384;

  public static final int oriPrice1=2131297385;

  public static final int oriPrice2=2131297386;

  public static final int oriPrice3=2131297387;

  public static final int ori_price_layout=2131297388;

  public static final int ori_price_layout1=2131297389;

  public static final int ori_price_layout2=2131297390;

  public static final int ori_price_layout3=2131297391;

  public static final int original=2131297392;

  public static final int originalLayout=2131297393;

  public static final int outline=2131297395;

  public static final int outmost_container=2131297396;

  public static final int packed=2131297397;

  public static final int page=2131297398;

  public static final int pageIndicatorView=2131297399;

  public static final int pager=2131297400;

  public static final int parallax=2131297402;

  public static final int parent=2131297403;

  public static final int parentPanel=2131297404;

  public static final int parent_matrix=2131297405;

  public static final int password_toggle=2131297407;

  public static final int pay_btn=2131297408;

  public static final int pay_coupon_select=2131297409;

  public static final int pay_layout=2131297410;

  public static final int pay_list=2131297411;

  public static final int pay_rb=2131297412;

  public static final int pay_recommend=2131297413;

  public static final int pay_select=2131297414;

  public static final int pay_tv=2131297415;

  public static final int pay_type=2131297416;

  public static final int percent=2131297420;

  public static final int phone_error=2131297423;

  public static final int phone_img=2131297425;

  public static final int pin=2131297428;

  public static final int place_view=2131297429;

  public static final int play_age=2131297431;

  public static final int play_group=2131297433;

  public static final int popViewPager=2131297463;

  public static final int pop_content=2131297465;

  public static final int pop_viewpager=2131297470;

  public static final int popu_bg=2131297471;

  public static final int popuplayout=2131297472;

  public static final int preview_layout=2131297473;

  /**
   * price (2131297474) in the second run precedes price1 to price3 (2131297475 to 2131297477).
   * After them come price_layout (2131297478), price_off1 to price_off3 (2131297479 to 2131297481)
   * and price_value (2131297482).
   */
  public static final int price1=2131297475;

  public static final int price2=2131297476;

  public static final int price3=2131297477;

  public static final int price_layout=2131297478;

  public static final int price_off1=2131297479;

  public static final int price_off2=2131297480;

  public static final int price_off3=2131297481;

  public static final int price_value=2131297482;

  public static final int product_layout=2131297490;

  public static final int progress_bar=2131297501;

  public static final int progress_circular=2131297502;

  public static final int progress_horizontal=2131297503;

  /**
   * reply (2131297565) and report (2131297566) are declared ahead of the qmui_ block, whose
   * numbers start lower at 2131297506. By name they belong after rem_play_txt (2131297563) and
   * before resend (2131297568), so a scan that expects values to rise down the file meets a drop
   * from 2131297566 to 2131297506 here.
   */
  public static final int reply=2131297565;

  public static final int report=2131297566;

  /**
   * The twenty-two qmui_ fields are consecutive, from qmui_bottom_sheet_cancel at 2131297506 to
   * qmui_window_inset_keyboard_area_consumer at 2131297527.
   */
  public static final int qmui_bottom_sheet_cancel=2131297506;

  public static final int qmui_bottom_sheet_title=2131297507;

  public static final int qmui_click_debounce_action=2131297508;

  public static final int qmui_click_timestamp=2131297509;

  public static final int qmui_dialog_content_id=2131297510;

  public static final int qmui_dialog_edit_input=2131297511;

  public static final int qmui_dialog_edit_right_icon=2131297512;

  public static final int qmui_dialog_operator_layout_id=2131297513;

  public static final int qmui_dialog_title_id=2131297514;

  public static final int qmui_do_not_intercept_keyboard_inset=2131297515;

  public static final int qmui_popup_close_btn_id=2131297516;

  public static final int qmui_skin_adapter=2131297517;

  public static final int qmui_skin_apply_listener=2131297518;

  public static final int qmui_skin_current=2131297519;

  public static final int qmui_skin_default_attr_provider=2131297520;

  public static final int qmui_skin_skip_for_maker=2131297521;

  public static final int qmui_skin_value=2131297522;

  public static final int qmui_tab_segment_item_id=2131297523;

  public static final int qmui_topbar_item_left_back=2131297524;

  public static final int qmui_view_can_not_cache_tag=2131297525;

  public static final int qmui_view_offset_helper=2131297526;

  public static final int qmui_window_inset_keyboard_area_consumer=2131297527;

  public static final int radio=2131297528;

  public static final int rate_like_layout=2131297542;

  public static final int rb_coupon_check=2131297546;

  public static final int real_times=2131297547;

  public static final int recharge_coin=2131297549;

  public static final int recyclerview=2131297555;

  public static final int refresh2=2131297557;

  public static final int refresh_sl=2131297559;

  public static final int rem_play_txt=2131297563;

  public static final int resend=2131297568;

  public static final int restart=2131297569;

  public static final int result_tips=2131297571;

  public static final int reverse=2131297572;

  public static final int reward_coin=2131297573;

  public static final int right=2131297574;

  public static final int right_arrow=2131297575;

  public static final int right_icon=2131297576;

  public static final int right_side=2131297577;

  public static final int root=2131297578;

  public static final int root_view=2131297579;

  public static final int rounded=2131297581;

  public static final int row=2131297582;

  public static final int row_reverse=2131297583;

  public static final int rv_coupon_dialog_list=2131297585;

  public static final int rv_coupon_list=2131297586;

  public static final int rv_dialog_sign_in=2131297587;

  public static final int rv_topbar=2131297591;

  public static final int save_non_transition_alpha=2131297593;

  public static final int save_overlay_view=2131297594;

  /**
   * scale (2131297597) is distinct from the capitalized Scale (2131296274) near the top of the
   * class. The two differ only in the case of the first letter.
   */
  public static final int scale=2131297597;

  public static final int screen=2131297599;

  public static final int scroll=2131297600;

  public static final int scrollIndicatorDown=2131297604;

  public static final int scrollIndicatorUp=2131297605;

  /**
   * scrollView (2131297606) and scroll_view (2131297607) are distinct constants one apart.
   * scrollIndicatorDown and scrollIndicatorUp (2131297604, 2131297605) precede both because 'I'
   * sorts before 'V', and scrollable (2131297608) follows because '_' sorts before 'a'.
   */
  public static final int scrollView=2131297606;

  public static final int scroll_view=2131297607;

  public static final int scrollable=2131297608;

  public static final int search_badge=2131297609;

  public static final int search_bar=2131297610;

  public static final int search_button=2131297611;

  public static final int search_close_btn=2131297612;

  public static final int search_edit_frame=2131297613;

  public static final int search_go_btn=2131297614;

  public static final int search_mag_icon=2131297615;

  public static final int search_plate=2131297616;

  public static final int search_src_text=2131297617;

  public static final int search_voice_btn=2131297618;

  public static final int second=2131297620;

  public static final int security=2131297621;

  public static final int select_dialog_listview=2131297622;

  public static final int selected=2131297623;

  public static final int selected_album=2131297624;

  /**
   * The sensors_analytics_ fields run consecutively from 2131297630 to 2131297649. The four
   * sensorsdata_analytics_loading_image fields continue at 2131297650 to 2131297653 because '_'
   * (95) sorts before 'd' (100).
   */
  public static final int sensors_analytics_debug_mode_cancel=2131297630;

  public static final int sensors_analytics_debug_mode_message=2131297631;

  public static final int sensors_analytics_debug_mode_only=2131297632;

  public static final int sensors_analytics_debug_mode_title=2131297633;

  public static final int sensors_analytics_debug_mode_track=2131297634;

  public static final int sensors_analytics_loading=2131297635;

  public static final int sensors_analytics_pairing_code=2131297636;

  public static final int sensors_analytics_rotate_layout=2131297637;

  public static final int sensors_analytics_tag_view_activity=2131297638;

  public static final int sensors_analytics_tag_view_fragment_name=2131297639;

  public static final int sensors_analytics_tag_view_fragment_name2=2131297640;

  public static final int sensors_analytics_tag_view_id=2131297641;

  public static final int sensors_analytics_tag_view_ignored=2131297642;

  public static final int sensors_analytics_tag_view_onclick_timestamp=2131297643;

  public static final int sensors_analytics_tag_view_properties=2131297644;

  public static final int sensors_analytics_tag_view_tree_observer_listeners=2131297645;

  public static final int sensors_analytics_tag_view_value=2131297646;

  public static final int sensors_analytics_tag_view_webview=2131297647;

  public static final int sensors_analytics_tag_view_webview_visual=2131297648;

  public static final int sensors_analytics_verification_code_title=2131297649;

  public static final int sensorsdata_analytics_loading_image1=2131297650;

  public static final int sensorsdata_analytics_loading_image2=2131297651;

  public static final int sensorsdata_analytics_loading_image3=2131297652;

  public static final int sensorsdata_analytics_loading_image4=2131297653;

  public static final int sex=2131297654;

  public static final int shortcut=2131297657;

  public static final int showCustom=2131297659;

  public static final int showHome=2131297660;

  public static final int showTitle=2131297661;

  public static final int sign_in_progress_view=2131297665;

  public static final int sign_view=2131297667;

  public static final int size=2131297669;

  public static final int sku_name=2131297672;

  public static final int sku_price=2131297673;

  public static final int sl_content=2131297674;

  public static final int slide=2131297675;

  public static final int small=2131297676;

  public static final int smallLabel=2131297677;

  public static final int small_close=2131297678;

  public static final int small_id=2131297679;

  public static final int snackbar_action=2131297680;

  public static final int snackbar_text=2131297681;

  public static final int software=2131297684;

  public static final int space_around=2131297685;

  public static final int space_between=2131297686;

  public static final int space_evenly=2131297687;

  public static final int spacer=2131297689;

  public static final int speaker=2131297690;

  public static final int spherical_gl_surface_view=2131297691;

  public static final int split_action_bar=2131297696;

  public static final int spread=2131297697;

  public static final int spread_inside=2131297698;

  public static final int src_atop=2131297699;

  public static final int src_in=2131297700;

  public static final int src_over=2131297701;

  public static final int srl_classics_arrow=2131297702;

  public static final int srl_classics_center=2131297703;

  public static final int srl_classics_progress=2131297704;

  public static final int srl_classics_title=2131297705;

  public static final int srl_classics_update=2131297706;

  public static final int srl_tag=2131297707;

  public static final int standard=2131297708;

  public static final int start=2131297714;

  public static final int status_bar_fake_status_bar_view=2131297718;

  public static final int status_bar_latest_event_content=2131297719;

  public static final int status_bar_translucent_view=2131297720;

  public static final int status_icon=2131297721;

  public static final int status_layout=2131297722;

  public static final int stretch=2131297723;

  public static final int submenuarrow=2131297725;

  public static final int submit_area=2131297726;

  public static final int surface_container=2131297728;

  public static final int surface_view=2131297729;

  public static final int swap=2131297730;

  public static final int switcher=2131297733;

  public static final int tabMode=2131297738;

  public static final int tag_accessibility_actions=2131297739;

  public static final int tag_accessibility_clickable_spans=2131297740;

  public static final int tag_accessibility_heading=2131297741;

  public static final int tag_accessibility_pane_title=2131297742;

  public static final int tag_screen_reader_focusable=2131297743;

  public static final int tag_transition_group=2131297744;

  public static final int tag_unhandled_key_event_manager=2131297745;

  public static final int tag_unhandled_key_listeners=2131297746;

  public static final int test_checkbox_android_button_tint=2131297749;

  public static final int test_checkbox_app_button_tint=2131297750;

  public static final int text=2131297751;

  public static final int text2=2131297752;

  public static final int textSpacerNoButtons=2131297754;

  public static final int textSpacerNoTitle=2131297755;

  public static final int textView1=2131297758;

  public static final int text_input_end_icon=2131297764;

  public static final int text_input_start_icon=2131297765;

  public static final int textinput_counter=2131297766;

  public static final int textinput_error=2131297767;

  public static final int textinput_helper_text=2131297768;

  public static final int texture_view=2131297769;

  public static final int thinWorm=2131297770;

  /**
   * thumbImage (2131297785) sorts right after thumb (2131297784, second run) and before
   * thumb_layout (2131297786) and thumb_new (2131297787).
   */
  public static final int thumbImage=2131297785;

  public static final int thumb_layout=2131297786;

  /**
   * time (2131297788, second run) comes first, then time1 to time3 at 2131297789 to 2131297791.
   * time_offer (2131297792), time_tv (2131297793), timeline (2131297794) and timepicker
   * (2131297795) follow in code-point order.
   */
  public static final int time1=2131297789;

  public static final int time2=2131297790;

  public static final int time3=2131297791;

  /**
   * txt_gift_num is declared among the time fields but numbered 2131297914, far above time3
   * (2131297791) and time_offer (2131297792) around it. By name it belongs between txt_gift_desc
   * (2131297913, second run) and txt_user_name (2131297915), and its position in the file has no
   * effect on its value.
   */
  public static final int txt_gift_num=2131297914;

  public static final int time_offer=2131297792;

  public static final int time_tv=2131297793;

  public static final int timepicker=2131297795;

  /**
   * tip1 to tip4 take 2131297798 to 2131297801, between tip (2131297797) and tip_close
   * (2131297803), both declared in the second run.
   */
  public static final int tip1=2131297798;

  public static final int tip2=2131297799;

  public static final int tip3=2131297800;

  public static final int tip4=2131297801;

  public static final int titleDividerNoCustom=2131297808;

  public static final int titleView=2131297809;

  public static final int title_container=2131297810;

  public static final int title_template=2131297813;

  public static final int toolbar=2131297821;

  public static final int top=2131297822;

  public static final int top_bar=2131297824;

  /**
   * topPanel (2131297823) is declared after top_bar (2131297824) but holds the smaller number,
   * because uppercase 'P' (80) sorts before '_' (95). It sits right after top (2131297822).
   */
  public static final int topPanel=2131297823;

  public static final int top_layout=2131297827;

  public static final int top_line=2131297828;

  public static final int top_toolbar=2131297831;

  public static final int top_view_line=2131297833;

  public static final int total=2131297834;

  public static final int touch_outside=2131297835;

  public static final int transition_current_scene=2131297836;

  public static final int transition_layout_save=2131297837;

  public static final int transition_position=2131297838;

  public static final int transition_scene_layoutid_cache=2131297839;

  public static final int transition_transform=2131297840;

  /**
   * tvTitle (2131297848) and tv_title (2131297895) differ only in spelling style, yet they are
   * separate constants 47 apart. Every tv_ name sorts after tvTitle because 'T' (84) sorts before
   * '_'.
   */
  public static final int tvTitle=2131297848;

  public static final int tv_apply=2131297849;

  public static final int tv_cancel=2131297852;

  public static final int tv_coins=2131297856;

  public static final int tv_content=2131297857;

  public static final int tv_coupon_count=2131297859;

  public static final int tv_coupon_desc=2131297860;

  public static final int tv_coupon_dialog_coupon_value=2131297861;

  public static final int tv_coupon_dialog_desc=2131297862;

  public static final int tv_coupon_dialog_receive=2131297863;

  public static final int tv_coupon_dialog_title=2131297864;

  public static final int tv_coupon_expire_time=2131297865;

  public static final int tv_coupon_limit=2131297866;

  public static final int tv_coupon_pay_type=2131297867;

  public static final int tv_coupon_price=2131297868;

  public static final int tv_coupon_title=2131297869;

  public static final int tv_current=2131297870;

  public static final int tv_dialog_confirm=2131297871;

  public static final int tv_dialog_item_sign_in_title=2131297872;

  public static final int tv_dialog_sign_in_desc=2131297873;

  public static final int tv_dialog_sign_in_title=2131297874;

  public static final int tv_dialog_sign_in_type_value=2131297875;

  public static final int tv_dialog_title=2131297876;

  public static final int tv_duration=2131297877;

  public static final int tv_get_code=2131297878;

  public static final int tv_price=2131297884;

  public static final int tv_prompt=2131297885;

  public static final int tv_receive=2131297886;

  public static final int tv_reduce=2131297887;

  public static final int tv_sign_in_progress_day=2131297890;

  public static final int tv_submit=2131297892;

  public static final int tv_tips=2131297894;

  public static final int tv_title=2131297895;

  public static final int tv_unavailable=2131297896;

  public static final int two_age_layout=2131297901;

  public static final int txt_user_name=2131297915;

  public static final int type_circle=2131297916;

  public static final int type_rect=2131297917;

  public static final int unchecked=2131297918;

  public static final int uniform=2131297919;

  public static final int unit_price1=2131297920;

  public static final int unit_price2=2131297921;

  public static final int unit_price3=2131297922;

  public static final int unknown=2131297923;

  public static final int unlabeled=2131297924;

  public static final int up=2131297928;

  public static final int useLogo=2131297929;

  public static final int user_layout=2131297937;

  public static final int user_player=2131297939;

  public static final int user_player_cover=2131297940;

  public static final int v_line=2131297942;

  public static final int vertical=2131297943;

  public static final int video_decoder_gl_surface_view=2131297947;

  public static final int video_duration=2131297948;

  public static final int video_play_button=2131297952;

  public static final int view=2131297953;

  public static final int view_1=2131297954;

  public static final int view_2=2131297955;

  public static final int view_offset_helper=2131297957;

  public static final int view_sign_in_progress_line=2131297958;

  public static final int vip_label=2131297961;

  public static final int vip_layout=2131297962;

  public static final int vip_list=2131297963;

  public static final int vip_time=2131297964;

  public static final int vip_title_layout=2131297965;

  public static final int vip_tv=2131297966;

  public static final int visible=2131297967;

  public static final int visible_removing_fragment_view_tag=2131297968;

  public static final int volume_progressbar=2131297970;

  public static final int wallet_refresh=2131297971;

  public static final int wallet_rv=2131297972;

  public static final int webView=2131297974;

  public static final int when_playing=2131297985;

  public static final int white_phone=2131297986;

  public static final int wide=2131297987;

  public static final int widget_container=2131297988;

  public static final int withText=2131297989;

  public static final int worm=2131297990;

  public static final int wrap=2131297991;

  public static final int wrap_content=2131297992;

  public static final int wrap_reverse=2131297993;

  public static final int year=2131297994;

  /**
   * zoom holds 2131297995, the largest value in the class, and closes the first run. The
   * declarations after it start again from action.
   */
  public static final int zoom=2131297995;

  /**
   * action (2131296325) starts the second alphabetical run at the low end of the lowercase
   * numbers, one below action0 (2131296326) in the first run. This run interleaves with the first
   * throughout instead of taking its own range, so the two blocks share a single numbering.
   */
  public static final int action=2131296325;

  public static final int action_layout=2131296339;

  public static final int ad_choices_container=2131296352;

  public static final int ad_close=2131296353;

  public static final int ad_layout=2131296356;

  public static final int age=2131296362;

  public static final int age_layout=2131296363;

  public static final int area_tv=2131296384;

  public static final int audience_indicator=2131296386;

  public static final int audience_level_iv=2131296387;

  public static final int audience_more=2131296392;

  public static final int audience_pager=2131296393;

  public static final int author=2131296394;

  public static final int back=2131296407;

  public static final int bar=2131296421;

  public static final int bk_iv=2131296433;

  public static final int block_minutes_et=2131296434;

  public static final int block_minutes_tv=2131296435;

  public static final int blur_iv=2131296439;

  public static final int blur_like=2131296440;

  public static final int blur_price=2131296441;

  public static final int blur_tip=2131296442;

  public static final int btn_chat=2131296467;

  public static final int bug=2131296476;

  public static final int busy_tip=2131296477;

  public static final int buy_number_et=2131296496;

  public static final int call_btn=2131296502;

  public static final int call_desc_tv=2131296504;

  public static final int call_gp=2131296505;

  public static final int call_iv=2131296506;

  public static final int call_tv=2131296507;

  public static final int cancel=2131296509;

  public static final int cancel_connecting=2131296512;

  public static final int chat_layout=2131296529;

  public static final int chat_list=2131296531;

  public static final int chat_play_img=2131296532;

  public static final int chat_play_ll=2131296533;

  public static final int chat_play_txt=2131296534;

  public static final int chat_tip_recycler_view=2131296536;

  public static final int checkGroup1=2131296538;

  public static final int checkGroup2=2131296539;

  public static final int clock_view=2131296569;

  public static final int close=2131296570;

  public static final int close_camera_blur_layer_iv=2131296571;

  public static final int close_iv=2131296573;

  public static final int close_layout=2131296574;

  public static final int close_tip=2131296575;

  public static final int coin=2131296576;

  public static final int coin_icon=2131296580;

  public static final int coin_iv=2131296581;

  public static final int coin_layout=2131296583;

  public static final int coin_num=2131296588;

  public static final int coins=2131296592;

  public static final int common_empty_tip=2131296614;

  public static final int common_list=2131296615;

  public static final int common_loading_progress=2131296616;

  public static final int common_refresh=2131296617;

  public static final int connect=2131296621;

  public static final int connect_layout=2131296622;

  public static final int connect_status_tv=2131296623;

  public static final int connect_time=2131296624;

  public static final int connect_time_tv=2131296625;

  public static final int consume_animate_layout=2131296627;

  public static final int consume_price=2131296628;

  public static final int container=2131296629;

  public static final int container_play_new=2131296632;

  public static final int content=2131296633;

  /**
   * content_left (2131296643) fills the step between content_layout (2131296642) and content_tv1
   * (2131296644), both declared in the first run.
   */
  public static final int content_left=2131296643;

  public static final int country=2131296655;

  public static final int country_tv=2131296661;

  public static final int des_cl=2131296673;

  public static final int desc=2131296674;

  public static final int desc_tv=2131296675;

  public static final int detect_coins_et=2131296681;

  public static final int disconnect_mike_iv=2131296687;

  public static final int dot_animation=2131296691;

  public static final int duration=2131296694;

  public static final int duration_tv=2131296698;

  public static final int edit_1=2131296700;

  public static final int edit_2=2131296701;

  public static final int edit_fake=2131296702;

  public static final int edit_msg=2131296703;

  public static final int email=2131296707;

  public static final int empty_tip=2131296719;

  public static final int emtip_data_tips=2131296726;

  public static final int enter_effect=2131296737;

  public static final int error_tips_tv=2131296738;

  public static final int exit=2131296751;

  public static final int fly_layout=2131296819;

  public static final int follow=2131296820;

  public static final int force_end_cb=2131296821;

  public static final int free_popup_icon=2131296829;

  public static final int free_remain_time_tip=2131296831;

  public static final int free_tip_layout=2131296833;

  public static final int free_tip_tv=2131296834;

  public static final int game_box=2131296837;

  public static final int game_box_iv=2131296838;

  public static final int game_close_iv=2131296839;

  public static final int game_gp=2131296841;

  /**
   * ganme_des_tv (2131296842) lies between game_gp (2131296841) and gap_line1 (2131296844). That
   * matches the code-point order of the name as spelled: 'gam' < 'gan' < 'gap'.
   */
  public static final int ganme_des_tv=2131296842;

  public static final int gap_line1=2131296844;

  public static final int gender=2131296845;

  public static final int get_coin=2131296848;

  public static final int get_layout=2131296849;

  public static final int get_vip=2131296850;

  public static final int gift=2131296854;

  public static final int gift_box=2131296855;

  public static final int gift_box2=2131296856;

  public static final int gift_close=2131296857;

  public static final int gift_history_layout=2131296860;

  public static final int gift_invite_root=2131296861;

  public static final int gift_iv=2131296862;

  public static final int gift_list=2131296863;

  public static final int gift_name_tv=2131296866;

  public static final int gift_pan_layout=2131296867;

  public static final int gift_send_layout=2131296870;

  public static final int gift_send_tips=2131296871;

  public static final int gift_type=2131296872;

  public static final int girl_age=2131296874;

  public static final int girl_area=2131296875;

  public static final int girl_background=2131296876;

  public static final int girl_coin_peer_minute=2131296878;

  public static final int girl_desc=2131296881;

  public static final int girl_icon=2131296882;

  public static final int girl_location=2131296888;

  public static final int girl_name=2131296889;

  public static final int girls_layout=2131296890;

  public static final int go_tv=2131296894;

  public static final int group=2131296903;

  public static final int hang_out=2131296920;

  public static final int head_audience_rv=2131296925;

  public static final int header=2131296927;

  public static final int help1=2131296931;

  public static final int help2=2131296932;

  public static final int help3=2131296933;

  public static final int hide_blur_iv=2131296934;

  public static final int hide_camera=2131296935;

  public static final int icon=2131296953;

  public static final int icon1=2131296954;

  public static final int icon_left=2131296965;

  public static final int icon_vip=2131296968;

  public static final int ilike_line=2131296971;

  public static final int ilike_tip=2131296972;

  /**
   * ilke (2131296973) directly precedes ilke_thumb (2131296974) in the first run. ilike_line and
   * ilike_tip (2131296971, 2131296972) come before both because 'i' sorts before 'k' at the third
   * character.
   */
  public static final int ilke=2131296973;

  public static final int image=2131296975;

  public static final int img=2131296979;

  public static final int img_gift=2131296984;

  public static final int img_gift_anim=2131296985;

  public static final int img_left=2131296987;

  public static final int img_user_head=2131296988;

  public static final int info3=2131296996;

  public static final int info_layout=2131296997;

  public static final int input_msg=2131297000;

  public static final int invite_tv=2131297003;

  /**
   * isFree (2131297005) sits between iocn_result (2131297004) and italic (2131297006), both in the
   * first run, because 'o' < 's' < 't' at the second character.
   */
  public static final int isFree=2131297005;

  public static final int item_cover=2131297009;

  public static final int item_player=2131297013;

  public static final int iv_back=2131297019;

  public static final int iv_bg=2131297020;

  public static final int iv_chat=2131297023;

  public static final int iv_chat_alert=2131297024;

  public static final int iv_chat_vaccount=2131297025;

  public static final int iv_close=2131297027;

  public static final int iv_connect=2131297030;

  public static final int iv_header_vaccount=2131297037;

  public static final int iv_message=2131297044;

  public static final int iv_remove=2131297049;

  public static final int iv_report=2131297050;

  public static final int join_desc_tv=2131297053;

  public static final int join_iv=2131297054;

  public static final int join_status_tv=2131297056;

  public static final int layout=2131297082;

  public static final int layout_first_gift=2131297084;

  public static final int layout_gift_info=2131297086;

  public static final int layout_second_gift=2131297087;

  public static final int level=2131297091;

  public static final int level_iv=2131297092;

  public static final int like=2131297094;

  public static final int like_num=2131297099;

  public static final int like_tv=2131297100;

  /**
   * like (2131297094) and the like_ names run up to like_tv (2131297100), and likeme follows at
   * 2131297101 because '_' sorts before 'm'. likeme_line and likeme_tip take 2131297102 and
   * 2131297103.
   */
  public static final int likeme=2131297101;

  public static final int likeme_line=2131297102;

  public static final int likeme_tip=2131297103;

  public static final int limit_msg=2131297104;

  public static final int line=2131297105;

  public static final int line2=2131297107;

  public static final int list=2131297115;

  public static final int live_blur=2131297119;

  public static final int live_blur_click_layout=2131297120;

  public static final int live_blur_layout=2131297121;

  public static final int live_draglayout=2131297123;

  public static final int live_end_call=2131297124;

  public static final int live_end_close=2131297125;

  public static final int live_end_follow=2131297126;

  public static final int live_end_gift_box=2131297127;

  public static final int live_end_header=2131297128;

  public static final int live_end_layout=2131297129;

  public static final int live_end_list=2131297130;

  public static final int live_end_message=2131297131;

  public static final int live_end_name=2131297132;

  public static final int live_free_time=2131297136;

  public static final int live_like=2131297144;

  public static final int live_loading2_animation=2131297147;

  public static final int live_location=2131297150;

  public static final int live_msg_item=2131297152;

  public static final int live_notice=2131297154;

  public static final int live_stream_camera=2131297156;

  public static final int live_textureview=2131297157;

  public static final int live_user_camera=2131297159;

  public static final int live_user_camera_cl=2131297160;

  public static final int live_user_camera_fl=2131297161;

  public static final int living_animation=2131297163;

  public static final int ll_coin=2131297164;

  public static final int ll_status_layout=2131297169;

  public static final int loading_iv=2131297184;

  public static final int loading_locale=2131297185;

  public static final int loading_progress=2131297188;

  public static final int location=2131297191;

  public static final int lock=2131297195;

  public static final int locked_tip=2131297197;

  public static final int logo_iv=2131297204;

  public static final int lost_account=2131297206;

  public static final int lottery_game_fl=2131297207;

  public static final int lottery_game_root_cl=2131297208;

  public static final int mask=2131297217;

  public static final int match_btn=2131297220;

  public static final int message=2131297235;

  public static final int message_line=2131297237;

  public static final int mike_desc_tv=2131297243;

  public static final int mike_gp=2131297244;

  public static final int mike_iv=2131297245;

  public static final int msg=2131297260;

  public static final int msg_icon=2131297263;

  public static final int msg_iv=2131297264;

  public static final int msg_layout=2131297265;

  public static final int msg_tip=2131297268;

  public static final int msg_tv=2131297269;

  public static final int msg_tv1=2131297270;

  public static final int msg_tv2=2131297271;

  public static final int msg_tv3=2131297272;

  public static final int msg_voice_animation=2131297274;

  public static final int mult_join_desc_tv=2131297295;

  public static final int mult_join_rv=2131297296;

  public static final int mult_join_title=2131297297;

  public static final int name=2131297299;

  public static final int name_tv=2131297302;

  public static final int native_ad_body=2131297303;

  public static final int native_ad_call_to_action=2131297304;

  public static final int native_ad_container=2131297305;

  public static final int native_ad_icon=2131297306;

  public static final int native_ad_media=2131297307;

  public static final int native_ad_social_context=2131297308;

  public static final int native_ad_sponsored_label=2131297309;

  public static final int native_ad_title=2131297310;

  public static final int native_banner_ad_container=2131297311;

  public static final int next=2131297323;

  public static final int nick_name=2131297325;

  /**
   * nike_name_tv (2131297332) follows nick_name (2131297325) and nick_name_ll (2131297329),
   * because 'c' sorts before 'k' at the fourth character.
   */
  public static final int nike_name_tv=2131297332;

  public static final int no_data_tip=2131297334;

  public static final int no_vip_bg=2131297335;

  public static final int no_vip_btn=2131297336;

  public static final int no_vip_view=2131297340;

  public static final int notice=2131297344;

  public static final int num_tv=2131297352;

  public static final int ok=2131297357;

  public static final int on_phone_group=2131297361;

  public static final int paid_clock_view=2131297401;

  public static final int phone=2131297422;

  public static final int phone_icon_layout=2131297424;

  public static final int photo=2131297427;

  public static final int play=2131297430;

  public static final int play_icon=2131297434;

  public static final int play_layout=2131297435;

  public static final int player=2131297436;

  public static final int player_2=2131297461;

  public static final int player_new=2131297462;

  public static final int pop_cancel=2131297464;

  public static final int pop_like=2131297466;

  public static final int pop_line1=2131297467;

  public static final int pop_move=2131297468;

  public static final int pop_report=2131297469;

  public static final int price=2131297474;

  public static final int private_msg_detail_fl=2131297483;

  public static final int private_msg_detail_root_fl=2131297484;

  public static final int private_msg_fl=2131297485;

  public static final int private_msg_iv=2131297486;

  public static final int private_msg_root_fl=2131297487;

  public static final int private_status_iv=2131297488;

  public static final int private_tip=2131297489;

  public static final int profile_country=2131297493;

  public static final int profile_desc=2131297494;

  public static final int profile_icon=2131297495;

  public static final int profile_icon_name_layout=2131297496;

  public static final int profile_name=2131297498;

  public static final int profile_rank=2131297499;

  public static final int progress=2131297500;

  /**
   * rate1, rate1_img, rate2 and rate2_img take 2131297535 to 2131297538. rate_like_layout
   * (2131297542, first run) comes after them because digits sort before '_'.
   */
  public static final int rate1=2131297535;

  public static final int rate1_img=2131297536;

  public static final int rate2=2131297537;

  public static final int rate2_img=2131297538;

  public static final int rating=2131297545;

  public static final int recharge=2131297548;

  public static final int refresh=2131297556;

  public static final int religion=2131297561;

  public static final int result_name_tv=2131297570;

  public static final int rv_live_room_gift_history=2131297589;

  public static final int rv_relation_list=2131297590;

  public static final int save=2131297592;

  public static final int scale_down=2131297598;

  public static final int send=2131297625;

  public static final int send_gift=2131297626;

  public static final int send_iv=2131297627;

  public static final int send_time=2131297628;

  public static final int send_to_tv=2131297629;

  public static final int sex_tv=2131297655;

  public static final int sexy=2131297656;

  public static final int show_tips_tv=2131297664;

  public static final int single_live_gp=2131297668;

  public static final int skip=2131297670;

  public static final int space_view=2131297688;

  public static final int status=2131297716;

  public static final int sub_btn=2131297724;

  public static final int suggestions=2131297727;

  public static final int swipe=2131297731;

  public static final int switch_video_iv=2131297732;

  public static final int thumb=2131297784;

  public static final int thumb_new=2131297787;

  public static final int time=2131297788;

  public static final int timeline=2131297794;

  public static final int tip=2131297797;

  public static final int tip_close=2131297803;

  public static final int title=2131297807;

  public static final int title_top=2131297814;

  public static final int title_tv=2131297815;

  public static final int to_call=2131297816;

  public static final int to_chat=2131297817;

  public static final int to_like_me=2131297818;

  public static final int to_video=2131297820;

  public static final int translate=2131297841;

  public static final int translate_icon=2131297842;

  public static final int translate_layout=2131297843;

  public static final int translate_progress=2131297844;

  public static final int translate_switch=2131297845;

  public static final int tv_chat_has_send_gift=2131297854;

  public static final int tv_nick_name=2131297883;

  public static final int txt_gift_desc=2131297913;

  public static final int unlock_price_tip=2131297925;

  public static final int unread_num=2131297927;

  public static final int user_count=2131297934;

  public static final int user_type=2131297941;

  public static final int video=2131297944;

  public static final int video_call=2131297945;

  public static final int video_call_icon=2131297946;

  public static final int video_list=2131297950;

  public static final int video_msg=2131297951;

  public static final int viewpager=2131297959;

  public static final int violence=2131297960;

  public static final int voice_animation=2131297969;

  /**
   * whatapp_account (2131297976) and its two siblings precede the whatsapp fields (2131297979
   * onward), because at the fifth character 'a' sorts before 's'. when_playing (2131297985) and
   * white_phone (2131297986) in the first run follow whatsapp_name (2131297984) because 'e' and
   * 'i' sort after 'a'.
   */
  public static final int whatapp_account=2131297976;

  public static final int whatapp_account_layout=2131297977;

  public static final int whatapp_need_coin=2131297978;

  public static final int whatsapp=2131297979;

  public static final int whatsapp_app_icon=2131297980;

  public static final int whatsapp_icon=2131297981;

  public static final int whatsapp_info=2131297982;

  public static final int whatsapp_lay=2131297983;

  public static final int whatsapp_name=2131297984;

  /**
   * Private and empty, so no code outside this class can create an instance. Every member is
   * static, so an instance would carry no state.
   */
  private R$id() {
  }
}
