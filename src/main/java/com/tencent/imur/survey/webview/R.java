package com.tencent.imur.survey.webview;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int ImurErrorButton = 2131034112;
        public static final int ImurErrorText = 2131034113;
        public static final int ImurErrorTipText = 2131034114;

        private color() {
        }
    }

    public static final class drawable {
        public static final int imur_survey_error = 2131165281;
        public static final int imur_survey_rounded_button = 2131165282;

        private drawable() {
        }
    }

    public static final class id {
        public static final int error_tips = 2131230793;
        public static final int imur_error_img = 2131230817;
        public static final int imur_web_close_btn = 2131230818;
        public static final int imur_web_refresh_btn = 2131230819;
        public static final int imur_web_tip_text = 2131230820;

        private id() {
        }
    }

    public static final class layout {
        public static final int imur_survey_error_tips = 2131361827;

        private layout() {
        }
    }

    public static final class string {
        public static final int imur_app_name = 2131427433;
        public static final int imur_webview_close_text = 2131427434;
        public static final int imur_webview_loading_failed_text = 2131427435;
        public static final int imur_webview_refresh_text = 2131427436;
        public static final int imur_webview_survey_title = 2131427437;

        private string() {
        }
    }
}
