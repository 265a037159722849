package io.doorbell.android;

public final class R {
    private R(){}

    public static final class string {
        public static final int doorbell_cancel;
        public static final int doorbell_email_hint;
        public static final int doorbell_message_hint;
        public static final int doorbell_send;
        public static final int doorbell_sending;
        public static final int doorbell_title;
        public static final int doorbell_version;

        static {
            doorbell_cancel = 2131886286;
            doorbell_email_hint = 2131886287;
            doorbell_message_hint = 2131886288;
            doorbell_send = 2131886289;
            doorbell_sending = 2131886290;
            doorbell_title = 2131886291;
            doorbell_version = 2131886292;
        }

        private string(){}
    }

    public static final class dimen {
        public static final int form_side_padding = 2131165411;

        private dimen(){}
    }
}
