package com.ralleno.refresh;

public final class R {
	public static final class anim {
		public static final int slide_in_from_bottom = 2130968578;
		public static final int slide_in_from_top = 2130968579;
		public static final int slide_out_to_bottom = 2130968580;
		public static final int slide_out_to_top = 2130968581;
	}

	public static final class attr {
		public static final int ptrAdapterViewBackground = 2130772003;
		public static final int ptrAnimationStyle = 2130771999;
		public static final int ptrDrawable = 2130771993;
		public static final int ptrDrawableBottom = 2130772005;
		public static final int ptrDrawableEnd = 2130771995;
		public static final int ptrDrawableStart = 2130771994;
		public static final int ptrDrawableTop = 2130772004;
		public static final int ptrHeaderBackground = 2130771988;
		public static final int ptrHeaderSubTextColor = 2130771990;
		public static final int ptrHeaderTextAppearance = 2130771997;
		public static final int ptrHeaderTextColor = 2130771989;
		public static final int ptrListViewExtrasEnabled = 2130772001;
		public static final int ptrMode = 2130771991;
		public static final int ptrOverScroll = 2130771996;
		public static final int ptrRefreshableViewBackground = 2130771987;
		public static final int ptrRotateDrawableWhilePulling = 2130772002;
		public static final int ptrScrollingWhileRefreshingEnabled = 2130772000;
		public static final int ptrShowIndicator = 2130771992;
		public static final int ptrSubHeaderTextAppearance = 2130771998;
	}

	public static final class color {
		public static final int tips = 2131230755;
		public static final int transparent = 2131230756;
	}
	
	public static final class dimen {
		public static final int header_footer_left_right_padding = 2131034432;
		public static final int header_footer_top_bottom_padding = 2131034433;
		public static final int indicator_corner_radius = 2131034434;
		public static final int indicator_internal_padding = 2131034435;
		public static final int indicator_right_padding = 2131034436;
		public static final int progress_bar_size = 2131034437;
	}

	public static final class drawable {
		public static final int indicator_bg_bottom = 2130837572;
		public static final int indicator_bg_top = 2130837573;
		public static final int loading_default_01 = 2130837585;
		public static final int loading_default_02 = 2130837586;
		public static final int loading_default_03 = 2130837587;
		public static final int loading_default_04 = 2130837588;
		public static final int loading_default_05 = 2130837589;
		public static final int loading_default_06 = 2130837590;
		public static final int loading_default_07 = 2130837591;
		public static final int loading_default_08 = 2130837592;
		public static final int loading_default_09 = 2130837593;
		public static final int loading_default_10 = 2130837594;
		public static final int loading_default_11 = 2130837595;
		public static final int loading_default_12 = 2130837596;
		public static final int loading_red_01 = 2130837597;
		public static final int loading_red_02 = 2130837598;
		public static final int loading_red_03 = 2130837599;
		public static final int loading_red_04 = 2130837600;
		public static final int loading_red_05 = 2130837601;
		public static final int loading_red_06 = 2130837602;
		public static final int loading_red_07 = 2130837603;
		public static final int loading_red_08 = 2130837604;
		public static final int loading_red_09 = 2130837605;
		public static final int loading_red_10 = 2130837606;
		public static final int loading_red_11 = 2130837607;
		public static final int loading_red_12 = 2130837608;
		public static final int progress_bar_default_style = 2130837616;
		public static final int progress_bar_red_style = 2130837617;
		public static final int pull_arrow_default = 2130837618;
		public static final int pull_arrow_red = 2130837619;
	}

	public static final class id {
		public static final int both = 2131296272;
		public static final int disabled = 2131296273;
		public static final int fl_inner = 2131296670;
		public static final int flip = 2131296279;
		public static final int gridview = 2131296266;
		public static final int head_arrowImageView = 2131296721;
		public static final int head_contentLayout = 2131296720;
		public static final int head_lastUpdatedTextView = 2131296724;
		public static final int head_progressBar = 2131296722;
		public static final int head_tipsTextView = 2131296723;
		public static final int load_more = 2131296719;
		public static final int manualOnly = 2131296274;
		public static final int pullDownFromTop = 2131296275;
		public static final int pullFromEnd = 2131296276;
		public static final int pullFromStart = 2131296277;
		public static final int pullUpFromBottom = 2131296278;
		public static final int pull_to_refresh_image = 2131296672;
		public static final int pull_to_refresh_progress = 2131296673;
		public static final int pull_to_refresh_sub_text = 2131296675;
		public static final int pull_to_refresh_text = 2131296674;
		public static final int refresh_image_layout = 2131296671;
		public static final int rotate = 2131296280;
		public static final int scrollview = 2131296270;
		public static final int webview = 2131296271;
	}

	public static final class layout {
		public static final int pull_refresh_loading_view = 2130903124;
		public static final int xlistview_footer = 2130903137;
		public static final int xlistview_header = 2130903138;
	}

	public static final class string {
		public static final int contentDescription = 2131099677;
		public static final int p2refresh_doing_end_refresh = 2131099660;
		public static final int p2refresh_doing_head_refresh = 2131099661;
		public static final int p2refresh_end_click_load_more = 2131099662;
		public static final int p2refresh_end_load_more = 2131099663;
		public static final int p2refresh_pull_to_refresh = 2131099664;
		public static final int p2refresh_refresh_lasttime = 2131099665;
		public static final int p2refresh_release_refresh = 2131099666;
		public static final int pull_to_refresh_from_bottom_pull_label = 2131099667;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 2131099668;
		public static final int pull_to_refresh_from_bottom_release_label = 2131099669;
		public static final int pull_to_refresh_pull_label = 2131099670;
		public static final int pull_to_refresh_refreshing_label = 2131099671;
		public static final int pull_to_refresh_release_label = 2131099672;
	}
	
	public static final class styleable {
		public static final int[] PullToRefresh;
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		static {
			int[] attrs = new int[19];
			attrs[0] = 2130771987;
			attrs[1] = 2130771988;
			attrs[2] = 2130771989;
			attrs[3] = 2130771990;
			attrs[4] = 2130771991;
			attrs[5] = 2130771992;
			attrs[6] = 2130771993;
			attrs[7] = 2130771994;
			attrs[8] = 2130771995;
			attrs[9] = 2130771996;
			attrs[10] = 2130771997;
			attrs[11] = 2130771998;
			attrs[12] = 2130771999;
			attrs[13] = 2130772000;
			attrs[14] = 2130772001;
			attrs[15] = 2130772002;
			attrs[16] = 2130772003;
			attrs[17] = 2130772004;
			attrs[18] = 2130772005;
			PullToRefresh = attrs;
		}
	}
}
