package unnamed;

/**
 * Resource ids for the my.* code, under the alias names it reads them by. Every alias of one
 * kind points at the same R class, so two aliases of a name give the same id.
 */
public final class AppResources {

	private AppResources() {
	}

	public static final class IdRes {
		public static final int btnLoadGenresPrimaryDB = R.id.btnLoadGenresPrimaryDB;
		public static final int btnReadGenresPrimary = R.id.btnReadGenresPrimary;
		public static final int btnReadGenresSecondary = R.id.btnReadGenresSecondary;
		public static final int drawer_layout = R.id.drawer_layout;
		public static final int fragment_home_ad = R.id.fragment_home_ad;
		public static final int genreCount = R.id.genreCount;
		public static final int genreHasChildren = R.id.genreHasChildren;
		public static final int genreId = R.id.genreId;
		public static final int genreLogo = R.id.genreLogo;
		public static final int genreName = R.id.genreName;
		public static final int genreParentId = R.id.genreParentId;
		public static final int home_page_fragment = R.id.home_page_fragment;
		public static final int home_player_layout = R.id.home_player_layout;
		public static final int lastConnect = R.id.lastConnect;
		public static final int left_drawer = R.id.left_drawer;
		public static final int listV_genre = R.id.listV_genre;
		public static final int opLogo = R.id.opLogo;
		public static final int opName = R.id.opName;
		public static final int overflow_icon_fav = R.id.overflow_icon_fav;
		public static final int overflow_menu_button = R.id.overflow_menu_button;
		public static final int sideOpOutline = R.id.sideOpOutline;
		public static final int sideOpText = R.id.sideOpText;
		public static final int sliding_tabs = R.id.sliding_tabs;
		public static final int stationBr = R.id.stationBr;
		public static final int stationCt = R.id.stationCt;
		public static final int stationGenre = R.id.stationGenre;
		public static final int stationGenre2 = R.id.stationGenre2;
		public static final int stationId = R.id.stationId;
		public static final int stationLc = R.id.stationLc;
		public static final int stationLogo = R.id.stationLogo;
		public static final int stationMt = R.id.stationMt;
		public static final int stationName = R.id.stationName;
		public static final int toolbar = R.id.toolbar;
		public static final int uni_station_op_button = R.id.uni_station_op_button;
		public static final int viewpager = R.id.viewpager;
	}

	public static final class ViewIds {
		public static final int artist = R.id.artist;
		public static final int btnLoadGenresPrimaryDB = R.id.btnLoadGenresPrimaryDB;
		public static final int btnReadGenresPrimary = R.id.btnReadGenresPrimary;
		public static final int btnReadGenresSecondary = R.id.btnReadGenresSecondary;
		public static final int container_demo_content = R.id.container_demo_content;
		public static final int coverart = R.id.coverart;
		public static final int home_player_layout = R.id.home_player_layout;
		public static final int ivPreview = R.id.ivPreview;
		public static final int list_favo = R.id.list_favo;
		public static final int listV_genre = R.id.listV_genre;
		public static final int listV_main = R.id.listV_main;
		public static final int listV_op = R.id.listV_op;
		public static final int menu_item_edit = R.id.menu_item_edit;
		public static final int menu_station_add_to_faverate = R.id.menu_station_add_to_faverate;
		public static final int mopub_preplay_root = R.id.mopub_preplay_root;
		public static final int mopub_preplay_view = R.id.mopub_preplay_view;
		public static final int play_pause_button = R.id.play_pause_button;
		public static final int playing_radio_info = R.id.playing_radio_info;
		public static final int searchView = R.id.searchView;
		public static final int title = R.id.title;
	}

	public static final class Ids {
		public static final int menu_autostart_on_bluetooth = R.id.menu_autostart_on_bluetooth;
		public static final int menu_item_delete = R.id.menu_item_delete;
		public static final int menu_item_edit = R.id.menu_item_edit;
		public static final int menu_item_share = R.id.menu_item_share;
	}

	public static final class id {
		public static final int iconImage = R.id.iconImage;
		public static final int listV_op = R.id.listV_op;
		public static final int messageText = R.id.messageText;
	}

	public static final class LayoutRes {
		public static final int activity_homepage = R.layout.activity_homepage;
		public static final int activity_main_test = R.layout.activity_main_test;
		public static final int fragment_favorite = R.layout.fragment_favorite;
		public static final int fragment_home_player = R.layout.fragment_home_player;
		public static final int fragment_operations = R.layout.fragment_operations;
		public static final int fragment_radio_keyw_history = R.layout.fragment_radio_keyw_history;
		public static final int fragment_radio_keyw_result = R.layout.fragment_radio_keyw_result;
		public static final int fragment_sample = R.layout.fragment_sample;
		public static final int fragment_search_base = R.layout.fragment_search_base;
		public static final int fragment_uni_search_history = R.layout.fragment_uni_search_history;
		public static final int item_genre_view = R.layout.item_genre_view;
		public static final int item_operation_view = R.layout.item_operation_view;
		public static final int item_station_history = R.layout.item_station_history;
		public static final int item_station_view = R.layout.item_station_view;
		public static final int list_item_search = R.layout.list_item_search;
		public static final int list_item_side = R.layout.list_item_side;
	}

	public static final class LayoutIds {
		public static final int activity_image_view = R.layout.activity_image_view;
		public static final int station_dialog = R.layout.station_dialog;
	}

	public static final class layout {
		public static final int fragment_operations = R.layout.fragment_operations;
		public static final int toast_image = R.layout.toast_image;
	}

	public static final class StringIds {
		public static final int added_to_faverate = R.string.added_to_faverate;
		public static final int app_code = R.string.app_code;
		public static final int app_name = R.string.app_name;
		public static final int cancel_label = R.string.cancel_label;
		public static final int drawer_close = R.string.drawer_close;
		public static final int drawer_open = R.string.drawer_open;
		public static final int exitad_button_cancel = R.string.exitad_button_cancel;
		public static final int exitad_button_exit = R.string.exitad_button_exit;
		public static final int exitad_confirm_message = R.string.exitad_confirm_message;
		public static final int favorite_label = R.string.favorite_label;
		public static final int home_op_bookmark = R.string.home_op_bookmark;
		public static final int home_op_genre = R.string.home_op_genre;
		public static final int home_op_local_stations = R.string.home_op_local_stations;
		public static final int home_op_music_times = R.string.home_op_music_times;
		public static final int home_op_play_history = R.string.home_op_play_history;
		public static final int home_op_ranking = R.string.home_op_ranking;
		public static final int international_pri = R.string.international_pri;
		public static final int japan_genre = R.string.japan_genre;
		public static final int lock_domain = R.string.lock_domain;
		public static final int mopub_id_preplay = R.string.mopub_id_preplay;
		public static final int parameter_local_radio = R.string.parameter_local_radio;
		public static final int parameter_local_radio_url = R.string.parameter_local_radio_url;
		public static final int pri_genre_popup_2nd = R.string.pri_genre_popup_2nd;
		public static final int pri_genre_popup_station = R.string.pri_genre_popup_station;
		public static final int removed_faverate = R.string.removed_faverate;
		public static final int screen_name_keyword = R.string.screen_name_keyword;
		public static final int screen_name_options = R.string.screen_name_options;
		public static final int sender_id = R.string.sender_id;
		public static final int station_popup_play = R.string.station_popup_play;
		public static final int station_popup_reg_faverate = R.string.station_popup_reg_faverate;
		public static final int station_popup_unreg_faverate = R.string.station_popup_unreg_faverate;
		public static final int times_pri = R.string.times_pri;
		public static final int url_not_opened_message = R.string.url_not_opened_message;
		public static final int widget_one_track_info_unavailable = R.string.widget_one_track_info_unavailable;
	}

	public static final class Strings {
		public static final int added_to_faverate = R.string.added_to_faverate;
		public static final int cancel_label = R.string.cancel_label;
		public static final int confirm_label = R.string.confirm_label;
		public static final int url_delete_confirmation_msg = R.string.url_delete_confirmation_msg;
	}

	public static final class DrawableRes {
		public static final int action_search = R.drawable.action_search;
		public static final int drawer_shadow = R.drawable.drawer_shadow;
		public static final int ic_fav_on = R.drawable.ic_fav_on;
		public static final int ic_launcher = R.drawable.ic_launcher;
	}

	public static final class DrawableIds {
		public static final int albumart_mp_unknown_list = R.drawable.albumart_mp_unknown_list;
		public static final int btn_playerpreview_pause = R.drawable.btn_playerpreview_pause;
		public static final int btn_playerpreview_play = R.drawable.btn_playerpreview_play;
	}

	public static final class drawable {
		public static final int ic_toast_error = R.drawable.ic_toast_error;
		public static final int ic_toast_success = R.drawable.ic_toast_success;
	}

	public static final class MenuRes {
		public static final int menu_fragment_searchview = R.menu.menu_fragment_searchview;
	}

	public static final class MenuIds {
		public static final int uri_list_uri_actions = R.menu.uri_list_uri_actions;
	}

	public static final class ArrayRes {
		public static final int home_side_menu = R.array.home_side_menu;
	}

	public static final class array {
		public static final int home_op_icons = R.array.home_op_icons;
		public static final int home_op_items = R.array.home_op_items;
	}

	public static final class BoolRes {
		public static final int enable_lock_check = R.bool.enable_lock_check;
	}

	public static final class integer {
		public static final int database_version = R.integer.database_version;
	}
}
