package com.gardavio.umeng.share;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static final int umeng_socialize_alipay = 2131231274;
		public static final int umeng_socialize_back_icon = 2131231275;
		public static final int umeng_socialize_btn_bg = 2131231276;
		public static final int umeng_socialize_copy = 2131231277;
		public static final int umeng_socialize_copyurl = 2131231278;
		public static final int umeng_socialize_delete = 2131231279;
		public static final int umeng_socialize_edit_bg = 2131231280;
		public static final int umeng_socialize_fav = 2131231281;
		public static final int umeng_socialize_menu_default = 2131231282;
		public static final int umeng_socialize_more = 2131231283;
		public static final int umeng_socialize_qq = 2131231284;
		public static final int umeng_socialize_qzone = 2131231285;
		public static final int umeng_socialize_share_music = 2131231286;
		public static final int umeng_socialize_share_video = 2131231287;
		public static final int umeng_socialize_share_web = 2131231288;
		public static final int umeng_socialize_sina = 2131231289;
		public static final int umeng_socialize_wechat = 2131231290;
		public static final int umeng_socialize_wxcircle = 2131231291;
		private drawable() {
		}
	}

	public static final class id {
		public static final int progress_bar_parent = 2131297174;
		public static final int root = 2131297313;
		/**
		 * Views
		 */
		public static final int socialize_image_view = 2131297369;
		public static final int socialize_text_view = 2131297370;
		public static final int umeng_back = 2131298006;
		public static final int umeng_del = 2131298007;
		public static final int umeng_image_edge = 2131298008;
		public static final int umeng_share_btn = 2131298009;
		public static final int umeng_share_icon = 2131298010;
		public static final int umeng_socialize_follow = 2131298011;
		public static final int umeng_socialize_follow_check = 2131298012;
		public static final int umeng_socialize_share_bottom_area = 2131298013;
		public static final int umeng_socialize_share_edittext = 2131298014;
		public static final int umeng_socialize_share_titlebar = 2131298015;
		public static final int umeng_socialize_share_word_num = 2131298016;
		public static final int umeng_socialize_titlebar = 2131298017;
		public static final int umeng_title = 2131298018;
		public static final int umeng_web_title = 2131298019;
		public static final int webView = 2131298063;
		private id() {
		}
	}

	public static final class layout {
		public static final int socialize_share_menu_item = 2131493335;
		public static final int umeng_socialize_oauth_dialog = 2131493352;
		public static final int umeng_socialize_share = 2131493353;
		private layout() {
		}
	}

	public static final class string {
		public static final int app_name = 2131755050;
		public static final int umeng_socialize_sharetodouban = 2131755163;
		public static final int umeng_socialize_sharetolinkin = 2131755164;
		public static final int umeng_socialize_sharetorenren = 2131755165;
		public static final int umeng_socialize_sharetosina = 2131755166;
		public static final int umeng_socialize_sharetotencent = 2131755167;
		public static final int umeng_socialize_sharetotwitter = 2131755168;
		private string() {
		}
	}

	public static final class style {
		public static final int Theme_UMDefault = 2131821014;
		public static final int umeng_socialize_popup_dialog = 2131821258;
		private style() {
		}
	}

}
