package com.zalsanix.referee;

public final class R {

  private R() {
  }

  public static final class color {

    public static int amber = 2131034139;

    public static int bg = 2131034146;

    public static int blue = 2131034147;

    public static int blue_deep = 2131034148;

    public static int btn_ghost = 2131034155;

    public static int divider = 2131034206;

    public static int gold = 2131034211;

    public static int green = 2131034212;

    public static int hint = 2131034215;

    public static int panel = 2131034872;

    public static int panel2 = 2131034873;

    public static int red = 2131034882;

    public static int red_deep = 2131034883;

    public static int text1 = 2131034896;

    public static int text2 = 2131034897;

    private color() {
    }
  }

  public static final class drawable {

    public static int bg_btn_ghost = 2131165305;

    public static int bg_btn_primary = 2131165306;

    public static int bg_coin_blue = 2131165307;

    public static int bg_coin_red = 2131165308;

    public static int bg_input = 2131165309;

    public static int bg_panel = 2131165310;

    public static int ic_launcher = 2131165334;

    private drawable() {
    }
  }

  public static final class id {

    public static int btn_back = 2131230818;

    public static int btn_discover = 2131230819;

    public static int btn_done = 2131230820;

    public static int btn_enter = 2131230821;

    public static int btn_exit = 2131230822;

    public static int btn_highlight = 2131230823;

    public static int btn_log_toggle = 2131230824;

    public static int btn_refresh = 2131230825;

    public static int btn_scan = 2131230826;

    public static int btn_score_left = 2131230827;

    public static int btn_score_right = 2131230828;

    public static int btn_start = 2131230829;

    public static int btn_swap_court = 2131230830;

    public static int btn_swap_left = 2131230831;

    public static int btn_swap_right = 2131230832;

    public static int btn_toss = 2131230833;

    public static int btn_withdraw = 2131230834;

    public static int cam1 = 2131230838;

    public static int cam2 = 2131230839;

    public static int cam3 = 2131230840;

    public static int cam4 = 2131230841;

    public static int coin = 2131230861;

    public static int et_code = 2131230922;

    public static int et_pwd = 2131230923;

    public static int log_body = 2131230986;

    public static int rv = 2131231114;

    public static int rv_found = 2131231115;

    public static int score_log = 2131231120;

    public static int slot_ll = 2131231150;

    public static int slot_lr = 2131231151;

    public static int slot_rl = 2131231152;

    public static int slot_rr = 2131231153;

    public static int spin_court = 2131231161;

    public static int tv_coin = 2131231232;

    public static int tv_court = 2131231233;

    public static int tv_found_hint = 2131231234;

    public static int tv_left = 2131231235;

    public static int tv_left_name = 2131231236;

    public static int tv_left_p1 = 2131231237;

    public static int tv_left_p2 = 2131231238;

    public static int tv_left_team = 2131231239;

    public static int tv_links = 2131231240;

    public static int tv_match_no = 2131231241;

    public static int tv_meta = 2131231242;

    public static int tv_msg = 2131231243;

    public static int tv_name = 2131231244;

    public static int tv_no = 2131231245;

    public static int tv_players = 2131231246;

    public static int tv_result = 2131231247;

    public static int tv_right = 2131231248;

    public static int tv_right_name = 2131231249;

    public static int tv_right_p1 = 2131231250;

    public static int tv_right_p2 = 2131231251;

    public static int tv_right_team = 2131231252;

    public static int tv_score = 2131231253;

    public static int tv_status = 2131231254;

    public static int tv_tip = 2131231255;

    public static int tv_title = 2131231256;

    private id() {
    }
  }

  public static final class layout {

    public static int activity_coin_toss = 2131427356;

    public static int activity_entry = 2131427357;

    public static int activity_match_list = 2131427358;

    public static int activity_scoring = 2131427359;

    public static int item_found = 2131427378;

    public static int item_match = 2131427379;

    private layout() {
    }
  }

  public static final class style {

    public static int CamCell = 2131755295;

    public static int SlotCard = 2131755412;

    public static int Theme_Referee = 2131755638;

    private style() {
    }
  }
}
