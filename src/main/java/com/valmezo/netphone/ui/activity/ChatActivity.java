package com.valmezo.netphone.ui.activity;

import android.app.Activity;

/**
 * 聊天页面(由聊天部分实现)；呼叫页面以 key_notice_frame_type、key_conversation_nubes、
 * key_conversation_shortname 打开它
 */
public class ChatActivity extends Activity {
}
