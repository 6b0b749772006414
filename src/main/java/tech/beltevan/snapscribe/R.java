package tech.beltevan.snapscribe;

public final class R {
    private R() {
    }

    public static final class array {
        public static int theme_entries = 2130903040;
        public static int theme_values = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int color_background = 2131099696;
        public static int color_note_indicator = 2131099697;
        public static int color_on_background = 2131099698;
        public static int color_on_primary = 2131099699;
        public static int color_on_surface = 2131099700;
        public static int color_outline = 2131099701;
        public static int color_primary = 2131099702;
        public static int color_primary_variant = 2131099703;
        public static int color_secondary = 2131099704;
        public static int color_selection_scrim = 2131099705;
        public static int color_surface = 2131099706;
        public static int white = 2131100445;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_add = 2131230875;
        public static int ic_check_circle = 2131230884;
        public static int ic_copy = 2131230887;
        public static int ic_delete = 2131230888;
        public static int ic_filter = 2131230889;
        public static int ic_launcher_background = 2131230891;
        public static int ic_launcher_foreground = 2131230892;
        public static int ic_lock = 2131230893;
        public static int ic_note_add = 2131230901;
        public static int ic_notification = 2131230902;
        public static int ic_open_in_new = 2131230903;
        public static int ic_search = 2131230904;
        public static int ic_settings = 2131230906;
        public static int ic_share = 2131230907;
        public static int ic_theme = 2131230908;
        public static int ic_visibility = 2131230909;
        public static int image_placeholder = 2131230910;
        public static int note_indicator_dot = 2131230971;

        private drawable() {
        }
    }

    public static final class id {
        public static int about_root = 2131296270;
        public static int action_bulk_note = 2131296315;
        public static int action_delete = 2131296318;
        public static int action_search = 2131296326;
        public static int action_settings = 2131296327;
        public static int action_share = 2131296328;
        public static int active_filter_group = 2131296331;
        public static int active_filter_scroll = 2131296332;
        public static int app_bar = 2131296347;
        public static int bulk_note_input = 2131296366;
        public static int cancel_button = 2131296370;
        public static int content_container = 2131296396;
        public static int copy_ocr_button = 2131296400;
        public static int delete_button = 2131296414;
        public static int empty_state = 2131296448;
        public static int file_name = 2131296458;
        public static int filter_apps_group = 2131296463;
        public static int filter_apps_header = 2131296464;
        public static int filter_clear_all = 2131296465;
        public static int filter_container = 2131296466;
        public static int filter_no_app_matches = 2131296467;
        public static int filter_no_tag_matches = 2131296468;
        public static int filter_search = 2131296469;
        public static int filter_tags_group = 2131296470;
        public static int filter_tags_header = 2131296471;
        public static int filters_button = 2131296472;
        public static int gallery = 2131296485;
        public static int github_row = 2131296488;
        public static int grant_access_button = 2131296491;
        public static int note_indicator = 2131296611;
        public static int note_input = 2131296612;
        public static int ocr_match_label = 2131296616;
        public static int ocr_section = 2131296617;
        public static int ocr_text = 2131296618;
        public static int permission_message = 2131296650;
        public static int permission_state = 2131296651;
        public static int preview = 2131296660;
        public static int report_issue_row = 2131296668;
        public static int save_button = 2131296677;
        public static int section_label = 2131296698;
        public static int selection_check = 2131296703;
        public static int selection_scrim = 2131296704;
        public static int settings_container = 2131296706;
        public static int settings_root = 2131296707;
        public static int swipe_refresh = 2131296747;
        public static int tag_chip_group = 2131296754;
        public static int thumbnail = 2131296780;
        public static int toolbar = 2131296786;
        public static int version_label = 2131296806;
        public static int view_pager = 2131296809;
        public static int website_row = 2131296817;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_about = 2131492892;
        public static int activity_add_note = 2131492893;
        public static int activity_main = 2131492894;
        public static int activity_settings = 2131492895;
        public static int dialog_bulk_note = 2131492912;
        public static int dialog_filter_sheet = 2131492913;
        public static int item_gallery_header = 2131492918;
        public static int item_screenshot = 2131492919;
        public static int page_add_note = 2131492977;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_menu = 2131623936;
        public static int selection_menu = 2131623937;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about_developer_header = 2131820571;
        public static int about_feature_journal = 2131820572;
        public static int about_feature_ocr = 2131820573;
        public static int about_feature_source_app = 2131820574;
        public static int about_feature_tags = 2131820575;
        public static int about_feature_theme = 2131820576;
        public static int about_features_header = 2131820577;
        public static int about_link_github = 2131820578;
        public static int about_link_website = 2131820579;
        public static int about_made_by = 2131820580;
        public static int about_no_app_found = 2131820581;
        public static int about_privacy_header = 2131820582;
        public static int about_privacy_statement = 2131820583;
        public static int about_report_issue = 2131820584;
        public static int about_tagline = 2131820585;
        public static int about_title = 2131820586;
        public static int about_version = 2131820587;
        public static int action_delete = 2131820588;
        public static int action_note = 2131820589;
        public static int action_search = 2131820590;
        public static int action_settings = 2131820591;
        public static int action_share = 2131820592;
        public static int action_theme = 2131820593;
        public static int action_toggle_watching = 2131820594;
        public static int add = 2131820595;
        public static int add_note_title = 2131820596;
        public static int add_tag = 2131820597;
        public static int app_name = 2131820599;
        public static int apply = 2131820601;
        public static int bulk_note_hint = 2131820608;
        public static int bulk_note_title = 2131820609;
        public static int cancel = 2131820617;
        public static int choose_theme = 2131820621;
        public static int copy_text = 2131820642;
        public static int delete = 2131820643;
        public static int delete_confirm_message = 2131820644;
        public static int delete_confirm_title = 2131820645;
        public static int empty_gallery = 2131820646;
        public static int empty_search = 2131820647;
        public static int filters_button = 2131820654;
        public static int filters_button_count = 2131820655;
        public static int filters_clear_all = 2131820656;
        public static int filters_no_matches = 2131820657;
        public static int filters_search_hint = 2131820658;
        public static int filters_section_apps = 2131820659;
        public static int filters_section_tags = 2131820660;
        public static int filters_title = 2131820661;
        public static int found_in_image = 2131820662;
        public static int grant_access = 2131820663;
        public static int new_tag_hint = 2131820767;
        public static int note_hint = 2131820769;
        public static int note_saved = 2131820770;
        public static int open_externally_description = 2131820771;
        public static int permission_denied_message = 2131820777;
        public static int permission_message = 2131820778;
        public static int permission_title = 2131820779;
        public static int save = 2131820781;
        public static int screenshot_detected_text = 2131820782;
        public static int screenshot_detected_title = 2131820783;
        public static int screenshots_deleted = 2131820784;
        public static int search_hint = 2131820785;
        public static int selected_count = 2131820790;
        public static int settings_category_about = 2131820791;
        public static int settings_category_appearance = 2131820792;
        public static int settings_category_deletion = 2131820793;
        public static int settings_category_detection = 2131820794;
        public static int settings_category_ocr = 2131820795;
        public static int settings_category_source_app = 2131820796;
        public static int settings_confirm_delete_summary = 2131820797;
        public static int settings_confirm_delete_title = 2131820798;
        public static int settings_grant_usage_access = 2131820799;
        public static int settings_index_now = 2131820800;
        public static int settings_index_now_summary = 2131820801;
        public static int settings_indexing_done = 2131820802;
        public static int settings_indexing_progress = 2131820803;
        public static int settings_ocr_summary = 2131820804;
        public static int settings_ocr_title = 2131820805;
        public static int settings_source_app_summary = 2131820806;
        public static int settings_source_app_title = 2131820807;
        public static int settings_title = 2131820808;
        public static int settings_usage_access_granted = 2131820809;
        public static int settings_usage_access_not_granted = 2131820810;
        public static int settings_watching_summary = 2131820811;
        public static int tags_label = 2131820816;
        public static int text_copied = 2131820817;
        public static int theme_dark = 2131820818;
        public static int theme_light = 2131820819;
        public static int theme_system = 2131820820;
        public static int watcher_notification_text = 2131820823;
        public static int watcher_notification_title = 2131820824;
        public static int watching_disabled = 2131820825;
        public static int watching_enabled = 2131820826;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SnapScribe = 2131886740;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int root_preferences = 2132017154;

        private xml() {
        }
    }
}
