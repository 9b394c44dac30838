/*
 * Names the keys read from a push message's data Bundle.
 */
package common.awssnspush.util;

public interface DefaultPushMessageConstants {

    /**
     * DefaultPushMessageDialogUtil passes this value to the dialog as its message ID.
     */
    String MSG_KEY_MESSAGE_ID = "message_id";

    String MSG_KEY_PUSH_IMAGE_URL = "push_image_url";

    String MSG_KEY_LINK_URL = "link_url";

    String MSG_KEY_DISPLAY_TYPE = "display_type";

    String MSG_KEY_PLAY_SOUND = "play_sound";

    String MSG_KEY_DISPLAY_APP_NAME_FLAG = "display_app_name_flag";

    String MSG_KEY_ICON_TYPE = "icon_type";

    String MSG_KEY_ICON_DATA = "icon_data";

    String MSG_KEY_VIBRATE = "vibrate";

    String MSG_KEY_VIBRATE_PATTERN = "vibrate_pattern";

    String MSG_KEY_VIBRATE_REPEAT = "vibrate_repeat";

    String MSG_KEY_AUDIO_DATA = "audio_data";

    /**
     * DefaultPushMessageDialogUtil reads this key as the dialog body text.
     */
    String MSG_KEY_BODY = "body";

    String MSG_KEY_BODY_TEMPLATE = "bodyTemplate";

    String MSG_KEY_BODY_TEMPLATE_ARGS = "bodyTemplateArgs";

    String MSG_KEY_TITLE = "title";

    String MSG_KEY_TITLE_TEMPLATE = "titleTemplate";

    String MSG_KEY_TITLE_TEMPLATE_ARGS = "titleTemplateArgs";

    String MSG_KEY_TICKER = "ticker";

    String MSG_KEY_TICKER_TEMPLATE = "tickerTemplate";

    String MSG_KEY_TICKER_TEMPLATE_ARGS = "tickerTemplateArgs";

    /**
     * The Block button appears only when this key holds exactly the string "true".
     */
    String MSG_KEY_SHOW_BLOCK_BUTTON = "show_block_button";

    String MSG_KEY_OK = "ok";

    String MSG_KEY_OK_TEMPLATE = "okTemplate";

    String MSG_KEY_OK_TEMPLATE_ARGS = "okTemplateArgs";

    String MSG_KEY_CANCEL = "cancel";

    String MSG_KEY_CANCEL_TEMPLATE = "cancelTemplate";

    String MSG_KEY_CANCEL_TEMPLATE_ARGS = "cancelTemplateArgs";

    String MSG_KEY_DISPLAY_TIME = "displayTime";
}
