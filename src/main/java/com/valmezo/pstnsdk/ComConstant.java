/*
 * Defines the byte codes of a serial protocol with a phone-line device, and converts between raw
 * frames and ComEvent objects. ParseEvt takes an incoming frame whose first byte is the event id
 * and turns the remaining bytes into a text param: caller-ID dates and packed digits, key codes,
 * volume or phone state. ComposeCmd goes the other way, building an outgoing frame laid out as
 * 0xFF, a length byte, the command id and any payload. transEvtIdOrCmdId2Str only supplies names
 * for the log lines that both methods write. The small private helpers decode dates, digits and
 * keys, and are called only from those two methods.
 */
package com.valmezo.pstnsdk;

import com.valmezo.baseservice.ManageLog;

public class ComConstant {
    public static final boolean bOpenLog = true;
    private static final String TAG = "ComConstant";
    /**
     * Both flags are plain mutable statics shared by the whole process; nothing in this class
     * reads or writes them.
     */
    public static boolean isPreDialing = false; //判断有无预拨
    public static boolean isVoipStatus = false; //同步voip通信界面状态

    public static final int PULL_OUT = 1000;
    /**
     * Same value as the start byte ComposeCmd writes at index 0, though ComposeCmd uses the
     * literal. Inside ParseEvt's FSK and DTMF branches, a local String also named PREFIX hides
     * this field.
     */
    public static final int PREFIX = 0xff;

    //消息掩码
    public static final int MASK_ASK = 0x00;//请求MASK
    /**
     * Each mask is one value of the top two bits of an id (id & 0xc0). For example, 0x66 & 0xc0
     * gives 0x40 and 0xe4 & 0xc0 gives 0xc0. No method in this class applies them.
     */
    public static final int MASK_CTL = 0x40;//控制MASK
    public static final int MASK_MSG = 0x80;//消息MASK
    public static final int MASK_EVT = 0xc0;//事件MASK

    //询问获取声卡状态
    public static final int ASK_GET_VERSION = 0x01;
    public static final int ASK_AUTHORIZATION = 0x02;
    public static final int ASK_READ_MANUFACTURER_INF = 0x14;
    public static final int ASK_READ_SN = 0x16;
    public static final int ASK_HARDWARE_INF = 0x18;

    //发送声卡控制命令
    public static final int CTL_WRITE_MANUFACTURER_INF = 0x15;
    public static final int CTL_WRITE_SN = 0x17;

    //询问声卡状态
    public static final int ASK_DTMF_TX = 0x11;
    public static final int ASK_RECORD = 0x12;

    //答复声卡状态
    public static final int MSG_VERSION = 0x81;
    public static final int MSG_AUTHORIZATION = 0x82;
    public static final int MSG_MANUFACTURER_INF = 0x83;
    public static final int MSG_SN = 0x84;
    public static final int MSG_HARDWARE_INF = 0x85;

    //发送声卡控制命令
    public static final int CTL_SPEECH_RECORDING_ON = 0x60;
    public static final int CTL_PCHOOK_ON = 0x61;
    public static final int CTL_PCHOOK_OFF = 0x62;
    public static final int CTL_RECORD_ON = 0x63;
    public static final int CTL_RECORD_OFF = 0x64;
    public static final int CTL_R_FUNC = 0x65;
    public static final int CTL_POWER_ON = 0x66;
    public static final int CTL_POWER_OFF = 0x67;
    public static final int CTL_RECORD_LINE_PLAY_ON = 0x68;
    public static final int CTL_RECORD_LINE_PLAY_OFF = 0x69;
    public static final int CTL_USB_RUN = 0x6a;
    public static final int CTL_RINGER_ON = 0x6b;
    public static final int CTL_RINGER_OFF = 0x6c;
    public static final int CTL_VOIP_ON = 0x6d;
    public static final int CTL_VOIP_OFF = 0x6e;
    public static final int CTL_SPEECH_RECORDING_OFF = 0x6f;

    /**
     * Of this group, ComposeCmd builds a frame body only for ASK_PHONE_STATE, CTL_BUSY_TONE and
     * CTL_VOL; any other id here leaves length byte 0.
     */
    public static final int ASK_PHONE_STATE = 0x21;
    public static final int CTL_SET_TIME = 0x22;
    public static final int CTL_BUSY_TONE = 0x23;
    public static final int CTL_SET_FLASH_TIME = 0x24;
    public static final int CTL_SET_MEMORY_NUMBER = 0x25;
    public static final int CTL_VOIP_PHONE_RINGER = 0x26;
    public static final int CTL_KEYBOARD_M1_M8_NUMBER = 0x27;
    public static final int CTL_LIGHT_ICON = 0x28;
    public static final int CTL_VOL = 0x29;
    public static final int CTL_MUTE = 0x2a;

    //灯光的常量定义
    public static final int CTL_KEYBOARD_LIGHT_OFF = (byte) 0x94;
    public static final int CTL_KEYBOARD_LIGHT_ON = (byte) 0x93;
    public static final int CTL_HANDFREE_LIGHT_ON = (byte) 0x91;
    public static final int CTL_HANDFREE_LIGHT_OFF = (byte) 0x92;


    // 发送消息通知声卡
    public static final byte[] BUF_UMUTE = {0x03};
    public static final byte[] BUF_MUTE = {0x02};
    public static final byte[] BUF_PHONEMUTE = {0x01};
    public static final byte[] BUF_SPKMUTE = {0x00};


    //SOUNDCARD READY
    //====通知应用软件====
    public static final int EVT_CODEC_READY = 0xe2;
    public static final int EVT_ICM_DTMF_RX = 0xd8;
    public static final int EVT_PARALLEL_DTMF_RX = 0xd9;
    public static final int EVT_PARALLEL_OFF = 0xea;
    public static final int EVT_PARALLEL_ON = 0xe9;
    public static final byte EVT_KEY_DOWN = (byte) 0xe1;
    public static final int EVT_HOOK_ON = (byte) 0xe3;
    public static final byte EVT_HOOK_OFF = (byte) 0xe4;
    public static final int EVT_HKS_ON = (byte) 0xe7;
    public static final int EVT_HKS_OFF = (byte) 0xe8;
    public static final int EVT_RESTART = (byte) 0xe6;
    public static final int EVT_REDAIL_ON = (byte) 0xec;
    public static final int EVT_BUSY_ON = (byte) 0xeb;

    public static final int EVT_USB_ON_LINE = (byte) 0xed;
    public static final int EVT_DIALED_TX = (byte) 0xd6;
    public static final int EVT_OLD_CID_TX = (byte) 0xd5;
    public static final int EVT_NEW_CID_TX = (byte) 0xd4;
    public static final int EVT_FSK_RX = (byte) 0xd1;
    public static final int EVT_DTMF_RX = (byte) 0xd2;
    public static final int MSG_DTMF_TX_FINISHED = (byte) 0xd3;
    public static final int EVT_HISTORY_FINISHED = (byte) 0xd7;

    /**
     * The id is cast so it can be a case label in ParseEvt. The state byte that follows is read
     * unsigned there, unlike the other single-byte params.
     */
    public static final int MSG_PHONE_STATE = (byte) 0xab;
    public static final int EVT_VOL = 0x5c;
    public static final int EVT_MUTE = 0x5b;
    public static final int EVT_RING = (byte) 0xe5;
    public static final int EVT_VOIPPHONE_ON_HOOK = 0xee;
    public static final int EVT_VOIPPHONE_OFF_HOOK = 0xef;


    //====电话操作流程==== PhoneState_t
    //按键消息处理
    public static final int KEY_HOOK_OFF = (byte) 0xb9;
    public static final int CALL_DOWN = (byte) 0xf5;
    public static final int LISTENMESSAGE_DOWN = (byte) 0xe9;
    public static final int ASK_REDIAL = (byte) 0x86;//重拨记录
    public static final int ASK_MB = 0x87;
    public static final int SPEADDIAL_M1 = 0x01;

    //按键常量
    public static final int PLAYBACK_DOWN = 0x54;
    public static final int METTING_DOWN = 0x55;
    public static final int CONTACTS_DOWN = 0x56;
    public static final int HOME_DOWN = 0x57;
    public static final int OWNER_DOWN = 0x58;
    public static final int MENU_DOWN = 0x59;
    public static final int STOP_RING = 0x5a;
    public static final int RECORD_DOWN = 0x52;
    public static final int SEARCH_DOWN = 0x51;
    public static final int BACK_DOWN = 0x53;

    //电话初始化状态
    public static final int PHONE_STATE_IDLE = 0;//电话空闲及空闲状态处于服务
    public static int outlineWaitTime = 600;

    /**
     * ComposeCmd gives ASK_MUTE a fixed payload. ASK_BUTTON_ABLE and ASK_BUTTON_UNABLE are uncast
     * values above 0x7f, with the switch limits noted for EVT_CODEC_READY.
     */
    public static final int ASK_MUTE = 0x4a;
    public static final int ASK_BUTTON_ABLE = 0x89;
    public static final int ASK_BUTTON_UNABLE = 0x88;


    /**
     * Decodes one received frame, where buf[0] is the id and len is how many bytes of buf belong
     * to the frame. len must not exceed buf.length. Several branches read buf[1] whatever len
     * says, so buf needs at least two bytes. The result carries the id, and param holds a string
     * whose format depends on the id.
     */
    public static ComEvent ParseEvt(byte[] buf, int len) {
        String hexStr = "";
        // Ids without a branch below, and EVT_HOOK_OFF, come back with param as set by this
        // constructor call.
        ComEvent ce = new ComEvent(buf[0], "");
        int i;
        // Only the first len bytes are logged, so stale bytes past the frame in a reused buffer
        // don't show.
        for (i = 0; i < len; i++) {
            hexStr = hexStr + Integer.toHexString(buf[i] & 0xff) + " ";
        }
        ManageLog.D(TAG, "ParseEvt start[" + transEvtIdOrCmdId2Str(buf[0]) + ": " + hexStr + "]");
        switch (buf[0]) {
            // Caller-ID layout: bytes 3 to 6 are month, day, hour and minute as plain binary
            // values, and packed digits start at byte 7. param becomes "MM-DD HH:MM:00#number";
            // for example, 3, 7, 9, 5 followed by 0x13 0x8f gives "03-07 09:05:00#138". When len
            // is 7 or less, the date part is empty and param starts with "#".
            case ComConstant.EVT_OLD_CID_TX://0xd5
                String dateTimeOfPhoneNumber_a = "";
                // Bytes 1 and 2 are not read. Each field is padded to two digits only when below
                // 10, so an unsigned byte of 100 or more stays three digits long.
                if (len > 7) {
                    String mMonth = parseDateTime(buf[3]);
                    String mDay = parseDateTime(buf[4]);
                    if (Integer.parseInt(mMonth) < 10) {
                        mMonth = "0" + mMonth;
                    }
                    dateTimeOfPhoneNumber_a = dateTimeOfPhoneNumber_a + mMonth + "-";
                    if (Integer.parseInt(mDay) < 10) {
                        mDay = "0" + mDay;
                    }
                    dateTimeOfPhoneNumber_a = dateTimeOfPhoneNumber_a + mDay;
                    String mHour = parseDateTime(buf[5]);
                    String mMinute = parseDateTime(buf[6]);
                    dateTimeOfPhoneNumber_a += " ";
                    if (Integer.parseInt(mHour) < 10) {
                        mHour = "0" + mHour;
                    }
                    dateTimeOfPhoneNumber_a = dateTimeOfPhoneNumber_a + mHour + ":";
                    if (Integer.parseInt(mMinute) < 10) {
                        mMinute = "0" + mMinute;
                    }

                    dateTimeOfPhoneNumber_a = dateTimeOfPhoneNumber_a + mMinute + ":00";
                    ManageLog.D(TAG, " EVT_OLD_CID_TX TIME = " + dateTimeOfPhoneNumber_a);
                }
                String phoneNumber_a = "";
                for (int i1 = 7; i1 < len; i1++) {
                    phoneNumber_a = phoneNumber_a + parsePhoneNumber(buf[i1]);

                }
                ManageLog.D(TAG, "EVT_OLD_CID_TX NUM = " + phoneNumber_a);
                ce.param = dateTimeOfPhoneNumber_a + "#" + phoneNumber_a;
                break;
            // Same layout, padding and "#" joining as EVT_OLD_CID_TX above; only the log tag
            // differs.
            case ComConstant.EVT_NEW_CID_TX://0xd4
                String dateTimeOfPhoneNumber_b = "";
                if (len > 7) {
                    String mMonth = parseDateTime(buf[3]);
                    String mDay = parseDateTime(buf[4]);
                    if (Integer.parseInt(mMonth) < 10) {
                        mMonth = "0" + mMonth;
                    }
                    dateTimeOfPhoneNumber_b = dateTimeOfPhoneNumber_b + mMonth + "-";
                    if (Integer.parseInt(mDay) < 10) {
                        mDay = "0" + mDay;
                    }
                    dateTimeOfPhoneNumber_b = dateTimeOfPhoneNumber_b + mDay;
                    String mHour = parseDateTime(buf[5]);
                    String mMinute = parseDateTime(buf[6]);
                    dateTimeOfPhoneNumber_b += " ";
                    if (Integer.parseInt(mHour) < 10) {
                        mHour = "0" + mHour;
                    }
                    dateTimeOfPhoneNumber_b = dateTimeOfPhoneNumber_b + mHour + ":";
                    if (Integer.parseInt(mMinute) < 10) {
                        mMinute = "0" + mMinute;
                    }
                    dateTimeOfPhoneNumber_b = dateTimeOfPhoneNumber_b + mMinute + ":00";
                    ManageLog.D(TAG, " EVT_NEW_CID_TX TIME = " + dateTimeOfPhoneNumber_b);
                }
                String phoneNumber_b = "";
                for (int i1 = 7; i1 < len; i1++) {
                    phoneNumber_b = phoneNumber_b + parsePhoneNumber(buf[i1]);

                }
                ManageLog.D(TAG, "EVT_NEW_CID_TX NUM = " + phoneNumber_b);
                ce.param = dateTimeOfPhoneNumber_b + "#" + phoneNumber_b;
                break;
            // The date sits one place earlier than in the caller-ID frames: month, day, hour and
            // minute are bytes 1 to 4 and the digits start at byte 5. For example, d6 0c 1f 17 3b
            // 01 23 gives "12-31 23:59:00#0123".
            case ComConstant.EVT_DIALED_TX://0xd6
                String dateTimeOfPhoneNumber_c = "";
                if (len > 4) {
                    String mMonth = parseDateTime(buf[1]);
                    String mDay = parseDateTime(buf[2]);
                    if (Integer.parseInt(mMonth) < 10) {
                        mMonth = "0" + mMonth;
                    }
                    dateTimeOfPhoneNumber_c = dateTimeOfPhoneNumber_c + mMonth + "-";
                    if (Integer.parseInt(mDay) < 10) {
                        mDay = "0" + mDay;
                    }
                    dateTimeOfPhoneNumber_c = dateTimeOfPhoneNumber_c + mDay;
                    String mHour = parseDateTime(buf[3]);
                    String mMinute = parseDateTime(buf[4]);
                    dateTimeOfPhoneNumber_c += " ";
                    if (Integer.parseInt(mHour) < 10) {
                        mHour = "0" + mHour;
                    }
                    dateTimeOfPhoneNumber_c = dateTimeOfPhoneNumber_c + mHour + ":";
                    if (Integer.parseInt(mMinute) < 10) {
                        mMinute = "0" + mMinute;
                    }
                    dateTimeOfPhoneNumber_c = dateTimeOfPhoneNumber_c + mMinute + ":00";
                    ManageLog.D(TAG, " EVT_DIALED_TX TIME = " + dateTimeOfPhoneNumber_c);
                }

                String phoneNumber_c = "";
                // When len is exactly 5, the date is built but this loop runs zero times, so param
                // ends in "#" with an empty number. When len is 4 or less, param is just "#".
                for (int i1 = 5; i1 < len; i1++) {
                    phoneNumber_c = phoneNumber_c + parsePhoneNumber(buf[i1]);

                }
                ManageLog.D(TAG, "EVT_DIALED_TX NUM = " + phoneNumber_c);
                ce.param = dateTimeOfPhoneNumber_c + "#" + phoneNumber_c;
                break;
            // The loop builds a log line of the payload bytes and sets param to buf[1] in signed
            // decimal on every pass. A frame with len 1 or less leaves param as constructed, and
            // 0x80 or above gives a negative string.
            case ComConstant.EVT_VOL://0x5c
                String vol = null;
                for (i = 1; i < len; i++) {
                    vol += ", buf[" + i + "]=" + buf[i];
                    ce.param = Integer.toString(buf[1]);
                }
                ManageLog.D(TAG, "EVT_VOL = " + vol);
                break;
            // The date and time built here only go to the log. param receives only the number and
            // stays null when len is 7 or less.
            case ComConstant.EVT_FSK_RX://0xd1
                String phone_number_a = null;
                StringBuffer sb_a = new StringBuffer();
                if (len > 7) {
                    // Digit bytes run from index 7 to len, so bytes left in buf after the frame
                    // are not read.
                    int number_of_phonenumber = (len - 7);
                    ManageLog.D(TAG, "number_of_phonenumber = " + number_of_phonenumber);
                    String mMonth = parseDateTime(buf[3]);
                    sb_a.append(mMonth);
                    String mDate = sb_a.toString();
                    mDate += ".";
                    String mDay = parseDateTime(buf[4]);
                    mDate += mDay;
                    mDate += "th ";
                    ManageLog.D(TAG, "[EVT_FSK_RX] onCreate mDate = " + mDate);
                    sb_a.delete(0, sb_a.length());
                    String mHour = parseDateTime(buf[5]);
                    sb_a.append(mHour);
                    String mTime = sb_a.toString();
                    mTime += ":";
                    String mMinute = parseDateTime(buf[6]);
                    mTime += mMinute;
                    mTime += " ";
                    ManageLog.D(TAG, "[EVT_FSK_RX] onCreate sb = " + mDate + mTime);
                    sb_a.delete(0, sb_a.length());
                    for (int i1 = 7; i1 < number_of_phonenumber + 7; i1++) {
                        sb_a.append(parsePhoneNumber(buf[i1]));
                        ManageLog.D(TAG, "[EVT_FSK_RX] onCreate mPhoneNumber = " + sb_a.toString());
                    }
                    phone_number_a = sb_a.toString();
                    ManageLog.D(TAG,
                            "[EVT_FSK_RX] onCreate mPhoneNumber = " + phone_number_a);
                    // With this empty local, the block below is skipped and the number passes
                    // unchanged. A non-empty value would cut a matching lead from a number longer
                    // than itself; for example, "0" turns "0138" into "138".
                    String PREFIX = "";
                    if (PREFIX.length() > 0) {//如果默认设置的有前缀判断是不是前缀，把前级处理掉
                        if (phone_number_a.length() > PREFIX.length()) {
                            String strPrefix = phone_number_a.substring(0, PREFIX.length());
                            ManageLog.D(TAG, "strPrefix=" + strPrefix + ";PREFIX=" + PREFIX);
                            if (strPrefix.equals(PREFIX)) {
                                phone_number_a = phone_number_a.substring(PREFIX.length());
                                ManageLog.D(TAG, "CallTools.phone_number>>>>>>>>>>>>>>>>>" + phone_number_a);
                            }
                        }
                    }
                }
                ce.param = phone_number_a;
                break;
            // Same layout and result as EVT_FSK_RX above: param is the number only, or null for a
            // short frame.
            case ComConstant.EVT_DTMF_RX://0xd2
                String phone_number_b = null;
                StringBuffer sb_b = new StringBuffer();
                if (len > 7) {
                    int number_of_phonenumber = (len - 7);
                    ManageLog.D(TAG, "number_of_phonenumber = " + number_of_phonenumber);
                    String mMonth = parseDateTime(buf[3]);
                    sb_b.append(mMonth);
                    String mDate = sb_b.toString();
                    mDate += ".";
                    String mDay = parseDateTime(buf[4]);
                    mDate += mDay;
                    mDate += "th ";
                    ManageLog.D(TAG, "[EVT_DTMF_RX]onCreate mDate = " + mDate);
                    sb_b.delete(0, sb_b.length());
                    String mHour = parseDateTime(buf[5]);
                    sb_b.append(mHour);
                    String mTime = sb_b.toString();
                    mTime += ":";
                    String mMinute = parseDateTime(buf[6]);
                    mTime += mMinute;
                    mTime += " ";
                    ManageLog.D(TAG, "[EVT_DTMF_RX] onCreate sb = " + mDate + mTime);
                    sb_b.delete(0, sb_b.length());
                    for (int i1 = 7; i1 < number_of_phonenumber + 7; i1++) {
                        sb_b.append(parsePhoneNumber(buf[i1]));
                        ManageLog.D(TAG, "[EVT_DTMF_RX] onCreate mPhoneNumber = " + sb_b.toString());
                    }
                    phone_number_b = sb_b.toString();
                    ManageLog.D(TAG,
                            " [EVT_DTMF_RX] onCreate mPhoneNumber = " + phone_number_b);
                    // Hides the class field PREFIX just as in the FSK branch, with the same effect
                    // on the number.
                    String PREFIX = "";
                    if (PREFIX.length() > 0) {
                        if (phone_number_b.length() > PREFIX.length()) {
                            String strPrefix = phone_number_b.substring(0, PREFIX.length());
                            ManageLog.D(TAG, "strPrefix=" + strPrefix + ";PREFIX=" + PREFIX);
                            if (strPrefix.equals(PREFIX)) {
                                phone_number_b = phone_number_b.substring(PREFIX.length());
                                ManageLog.D(TAG, "CallTools.phone_number>>>>>>>>>>>>>>>>>" + phone_number_b);
                            }
                        }
                    }
                }
                ce.param = phone_number_b;
                break;

            case ComConstant.EVT_HOOK_OFF://0xe4
                break;
            case ComConstant.EVT_REDAIL_ON://0xec
                // buf[1] is read without checking len and turned into signed decimal, so 0xf0
                // gives "-16".
                ce.param = Integer.toString(buf[1]);
                break;

            case ComConstant.EVT_KEY_DOWN: //0xe1
                // Remaps the key code, then writes it back into the caller's array. A caller that
                // reads buf[1] after this call sees the mapped value, such as 0x01 in place of
                // 0x7d.
                byte mappedKey = dealWithNumberKey(buf[1]);
                if (mappedKey != buf[1]) {
                    buf[1] = mappedKey;
                }
                // Signed decimal, so a mapped 0x0a gives "10" and an unmapped 0xb9 gives "-71".
                ce.param = Integer.toString(buf[1]);
                break;
            case ComConstant.MSG_PHONE_STATE://0xab
                // Masked with 0xff, so 0x80 gives "128" instead of "-128".
                ce.param = Integer.toString(buf[1] & 0xff);
                break;
        }
        // Casting id back to byte makes the lookup agree with the byte switch in
        // transEvtIdOrCmdId2Str.
        ManageLog.D(TAG, "ParseEvt stop[" + transEvtIdOrCmdId2Str((byte) ce.id) + " " + ce.param + "]");
        return ce;
    }

    /**
     * Builds a command frame: byte 0 is 0xFF, byte 1 counts the id plus payload bytes, byte 2 is
     * the id's low 8 bits, and the payload follows. The returned array is always 128 bytes, so
     * callers must send only cmdBuf[1] + 2 of them; CTL_POWER_ON gives ff 01 66. An id with no
     * branch keeps length 0, yet byte 2 still holds the id.
     */
    public static byte[] ComposeCmd(int id, String param) {
        {
            byte[] cmdBuf;

            ManageLog.E(TAG, "ComposeCmd start[" + transEvtIdOrCmdId2Str((byte) id) + ": " + param + "]");
            cmdBuf = new byte[128];
            cmdBuf[0] = (byte) 0xFF;
            cmdBuf[2] = (byte) id;
            int len = 0;
            switch (id) {

                // These ids carry no payload; param is only logged and may be anything, including
                // null.
                case ComConstant.CTL_RECORD_ON://0x63  	//开始录音  ----Display
                case ComConstant.CTL_RECORD_OFF://0x64
                case ComConstant.CTL_POWER_ON://0x66
                case ComConstant.CTL_POWER_OFF://0x67
                case ComConstant.CTL_RECORD_LINE_PLAY_OFF://0x69
                case ComConstant.ASK_PHONE_STATE://0x21 //--Display
                case ComConstant.ASK_RECORD: //0x12  --Display
                case ComConstant.CTL_BUSY_TONE://0x23
                case ComConstant.CTL_SPEECH_RECORDING_ON://0x60
                case ComConstant.CTL_SPEECH_RECORDING_OFF://0x6f
                case ComConstant.CTL_PCHOOK_ON://0x61
                case ComConstant.CTL_PCHOOK_OFF://0x62
                case ComConstant.CTL_R_FUNC://0x65
                case ComConstant.CTL_RINGER_ON://0x6b
                case ComConstant.CTL_VOIP_ON://0x6d
                case ComConstant.CTL_VOIP_OFF://0x6e
                case ComConstant.CTL_RECORD_LINE_PLAY_ON://0x68
                    len = 1;
                    cmdBuf[1] = (byte) len;
                    break;
                // Payload is 0x64 then one key code from getByteKeyFromStrKey. For example, "#"
                // gives ff 03 11 64 0b, while a param that is null or not a key throws.
                case ComConstant.ASK_DTMF_TX: //0x11
                    len = 3;
                    cmdBuf[1] = (byte) len;
                    cmdBuf[3] = (byte) 0x64;
                    cmdBuf[4] = ComConstant.getByteKeyFromStrKey(param);
                    break;

                // param must parse as an int, or NumberFormatException is thrown. The (byte) cast
                // keeps only the low 8 bits, so "300" sends 0x2c.
                case ComConstant.CTL_VOL: //0x29
                    len = 2;
                    cmdBuf[1] = (byte) len;
                    cmdBuf[3] = (byte) Integer.parseInt(param);
                    break;
                // Each character of param becomes one key code after 0x64. For example, "12#"
                // gives ff 05 86 64 01 02 0b, and an empty param gives length 2. More than 124
                // characters runs past index 127 and throws ArrayIndexOutOfBoundsException.
                case ComConstant.ASK_REDIAL://0x86
                    len = param.length() + 2;
                    cmdBuf[1] = (byte) len; //LEN
                    cmdBuf[3] = (byte) 0x64;
                    int n = param.length();
                    for (int i = 0; i < n; i++) {
                        cmdBuf[i + 4] = getByteKeyFromStrKey(param.substring(i, i + 1));
                    }
                    break;
                // The payload is fixed at 0x5b 0x00 whatever param holds.
                case ComConstant.ASK_MUTE://0x4a 静音
                    len = 3;
                    cmdBuf[1] = (byte) len; //LEN
                    cmdBuf[3] = (byte) 0x5b;
                    cmdBuf[4] = (byte) 0x00;
                    break;
                // These labels are negative ints; see the note on CTL_KEYBOARD_LIGHT_OFF.
                case ComConstant.CTL_KEYBOARD_LIGHT_OFF:
                case ComConstant.CTL_KEYBOARD_LIGHT_ON:
                case ComConstant.CTL_HANDFREE_LIGHT_ON:
                case ComConstant.CTL_HANDFREE_LIGHT_OFF:
                    len = 1;
                    cmdBuf[1] = (byte) len;
                    break;

            }
            String hexStr = "";
            // Covers exactly the frame bytes, so an unmatched id logs only "ff 0".
            for (int i = 0; i < len + 2; i++) {
                hexStr = hexStr + Integer.toHexString(cmdBuf[i] & 0xff) + " ";
            }
            ManageLog.E(TAG, "ComposeCmd stop[" + transEvtIdOrCmdId2Str((byte) id) + ": " + hexStr + "]");
            return cmdBuf;
        }

    }

    /**
     * Returns the constant name for a byte id, or "EVT_OR_CMD_UNDEFINED". Java rejects duplicate
     * labels, so each byte value can name only one constant here; 0xe9 is listed as
     * LISTENMESSAGE_DOWN, though EVT_PARALLEL_ON holds the same value uncast.
     */
    public static String transEvtIdOrCmdId2Str(byte id) {
        String s;
        switch (id) {
            case ComConstant.EVT_KEY_DOWN:
                s = "EVT_KEY_DOWN";
                break;
            case ComConstant.EVT_HOOK_ON:
                s = "EVT_HOOK_ON";
                break;
            case ComConstant.EVT_HOOK_OFF:
                s = "EVT_HOOK_OFF";
                break;
            case ComConstant.EVT_RING:
                s = "EVT_RING";
                break;
            case ComConstant.EVT_HKS_ON:
                s = "EVT_HKS_ON";
                break;
            case ComConstant.EVT_HKS_OFF:
                s = "EVT_HKS_OFF";
                break;
            case ComConstant.EVT_REDAIL_ON:
                s = "EVT_REDAIL_ON";
                break;
            case ComConstant.EVT_BUSY_ON:
                s = "EVT_BUSY_ON";
                break;
            case ComConstant.EVT_DIALED_TX:
                s = "EVT_DIALED_TX";
                break;
            case ComConstant.EVT_OLD_CID_TX:
                s = "EVT_OLD_CID_TX";
                break;
            case ComConstant.EVT_NEW_CID_TX:
                s = "EVT_NEW_CID_TX";
                break;
            case ComConstant.EVT_FSK_RX:
                s = "EVT_FSK_RX";
                break;
            case ComConstant.EVT_DTMF_RX:
                s = "EVT_DTMF_RX";
                break;
            case ComConstant.MSG_DTMF_TX_FINISHED:
                s = "MSG_DTMF_TX_FINISHED";
                break;
            case ComConstant.EVT_HISTORY_FINISHED:
                s = "EVT_HISTORY_FINISHED";
                break;
            case ComConstant.MSG_PHONE_STATE:
                s = "MSG_PHONE_STATE";
                break;
            case ComConstant.CALL_DOWN:
                s = "CALL_DOWN";
                break;
            case ComConstant.ASK_PHONE_STATE:
                s = "ASK_PHONE_STATE";
                break;
            case ComConstant.CTL_BUSY_TONE:
                s = "CTL_BUSY_TONE";
                break;
            case ComConstant.RECORD_DOWN:
                s = "RECORD_DOWN";
                break;
            case ComConstant.CTL_RECORD_ON:
                s = "CTL_RECORD_ON";
                break;
            case ComConstant.CTL_RECORD_OFF:
                s = "CTL_RECORD_OFF";
                break;
            case ComConstant.CTL_VOIP_ON:
                s = "CTL_VOIP_ON";
                break;
            case ComConstant.CTL_VOIP_OFF:
                s = "CTL_VOIP_OFF";
                break;
            case ComConstant.CTL_HANDFREE_LIGHT_ON:
                s = "CTL_HANDFREE_LIGHT_ON";
                break;
            case ComConstant.CTL_HANDFREE_LIGHT_OFF:
                s = "CTL_HANDFREE_LIGHT_OFF";
                break;
            case ComConstant.CTL_KEYBOARD_LIGHT_ON:
                s = "CTL_KEYBOARD_LIGHT_ON";
                break;
            case ComConstant.CTL_KEYBOARD_LIGHT_OFF:
                s = "CTL_KEYBOARD_LIGHT_OFF";
                break;
            case ComConstant.KEY_HOOK_OFF:
                s = "KEY_HOOK_OFF";
                break;
            case ComConstant.SEARCH_DOWN:
                s = "SEARCH_DOWN";
                break;
            case ComConstant.BACK_DOWN:
                s = "BACK_DOWN";
                break;
            case ComConstant.PLAYBACK_DOWN:
                s = "PLAYBACK_DOWN";
                break;
            case ComConstant.METTING_DOWN:
                s = "METTING_DOWN";
                break;
            case ComConstant.CONTACTS_DOWN:
                s = "CONTACTS_DOWN";
                break;
            case ComConstant.HOME_DOWN:
                s = "HOME_DOWN";
                break;
            case ComConstant.OWNER_DOWN:
                s = "OWNER_DOWN";
                break;
            case ComConstant.MENU_DOWN:
                s = "MENU_DOWN";
                break;
            case ComConstant.STOP_RING:
                s = "STOP_RING";
                break;
            case ComConstant.LISTENMESSAGE_DOWN:
                s = "LISTENMESSAGE_DOWN";
                break;
            case ComConstant.ASK_REDIAL:
                s = "ASK_REDIAL";
                break;
            case ComConstant.ASK_MUTE:
                s = "ASK_MUTE";
                break;
            case ComConstant.EVT_MUTE:
                s = "EVT_MUTE";
                break;
            case ComConstant.EVT_VOL:
                s = "EVT_VOL";
                break;
            case ComConstant.CTL_VOL:
                s = "CTL_VOL";
                break;
            case ComConstant.CTL_SPEECH_RECORDING_ON://0x60
                s = "CTL_SPEECH_RECORDING_ON";
                break;
            case ComConstant.CTL_PCHOOK_ON://0x61
                s = "CTL_PCHOOK_ON";
                break;
            case ComConstant.CTL_PCHOOK_OFF://0x62
                s = "CTL_PCHOOK_OFF";
                break;
            case ComConstant.ASK_DTMF_TX://0x11
                s = "ASK_DTMF_TX";
                break;
            case ComConstant.ASK_RECORD://0x12
                s = "ASK_RECORD";
                break;
            case ComConstant.CTL_R_FUNC://0x65
                s = "CTL_R_FUNC";
                break;
            case ComConstant.CTL_POWER_ON://0x66
                s = "CTL_POWER_ON";
                break;
            case ComConstant.CTL_POWER_OFF://0x67
                s = "CTL_POWER_OFF";
                break;
            case ComConstant.CTL_RECORD_LINE_PLAY_ON://0x68
                s = "CTL_RECORD_LINE_PLAY_ON";
                break;
            case ComConstant.CTL_RECORD_LINE_PLAY_OFF://0x69
                s = "CTL_RECORD_LINE_PLAY_OFF";
                break;
            case ComConstant.CTL_RINGER_ON://0x6b
                s = "CTL_RINGER_ON";
                break;
            case ComConstant.CTL_SPEECH_RECORDING_OFF://0x6f
                s = "CTL_SPEECH_RECORDING_OFF";
                break;
            default:
                s = "EVT_OR_CMD_UNDEFINED";
                break;
        }
        return s;
    }

    /**
     * Interruption is logged and the thread's interrupt status is set again, so the call may
     * return before waitTime milliseconds have passed and the caller can still see why.
     */
    public static void Sleep(long waitTime) {
        try {
            Thread.sleep(waitTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
            ManageLog.E(ComConstant.TAG, "InterruptedException");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Gives the unsigned decimal with no padding, so 0x09 gives "9" and 0xc8 gives "200". ParseEvt
     * adds the leading zero itself.
     */
    private static String parseDateTime(byte b) {
        int dec = b & 0xff;
        return Integer.toString(dec);
    }

    /**
     * Each byte packs two digits, high nibble first, and each nibble is written as its decimal
     * value. A low nibble of 0xf marks a single digit. So 0x13 gives "13" and 0x8f gives "8",
     * which lets numbers with an odd count of digits fit.
     */
    private static String parsePhoneNumber(byte b) {
        String returnValue;
        if ((b & 0x0f) == 0x0f) {
            ManageLog.D(TAG, "(b & 0x0f) == 15");
            int dec = b & 0xff;
            int highDigit = dec / 16;
            returnValue = Integer.toString(highDigit);
        } else {
            int dec = b & 0xff;
            int highDigit = dec / 16;
            int lowDigit = dec % 16;
            returnValue = Integer.toString(highDigit) + Integer.toString(lowDigit);
            ManageLog.D(TAG, "returnValue = " + returnValue);
        }
        return returnValue;
    }


    /**
     * Maps "*" to 10, "#" to 11 and "P" to 12, and parses anything else with parseInt, so "7"
     * gives 7. A null key throws NullPointerException, and text that is not an int throws
     * NumberFormatException.
     */
    private static byte getByteKeyFromStrKey(String strKey) {
        byte sendKey;
        if (strKey.equals("*")) {
            sendKey = (byte) 10;
        } else if (strKey.equals("#")) {
            sendKey = (byte) 11;
        } else if (strKey.equals("P")) {
            sendKey = (byte) 12;
        } else {
            sendKey = (byte) Integer.parseInt(strKey);
        }
        return sendKey;
    }

    //Codec register values
    public enum Codec_reg {
        /**
         * Each constant carries a fixed six-character hex string that getValue returns unchanged;
         * nothing in this class parses it.
         */
        RECORD_PSTN("66ea00"),
        VOIP_HOOK_ON("0e1a1a"),
        VOIP_HKS_ON("0e0000");
        private final String value;

        Codec_reg(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }//end enum

    /**
     * Maps raw key bytes onto digit codes. 0x7d, 0x7c and 0x7b give 1 to 3, 0xbd, 0xbc and 0xbb
     * give 4 to 6, and 0xdd, 0xdc and 0xdb give 7 to 9. 0xec gives 0, while 0xed and 0xeb give 10
     * and 11, the same codes getByteKeyFromStrKey uses for "*" and "#". Any other byte comes back
     * unchanged.
     */
    private static byte dealWithNumberKey(byte nNumber) {
        byte nNewNumberValue;
        switch (nNumber) {
            case (byte) 0xed:
                nNewNumberValue = 0x0a;
                break;

            case (byte) 0xeb:
                nNewNumberValue = (byte) 0x0b;
                break;

            case (byte) 0xec:
                nNewNumberValue = (byte) 0x00;
                break;

            case (byte) 0xbb:
                nNewNumberValue = (byte) 0x06;
                break;

            case (byte) 0xbc:
                nNewNumberValue = (byte) 0x05;
                break;

            case (byte) 0xbd:
                nNewNumberValue = (byte) 0x04;
                break;

            case (byte) 0x7d:
                nNewNumberValue = (byte) 0x01;
                break;

            case (byte) 0x7c:
                nNewNumberValue = (byte) 0x02;
                break;

            case (byte) 0x7b:
                nNewNumberValue = (byte) 0x03;
                break;

            case (byte) 0xdb:
                nNewNumberValue = (byte) 0x09;
                break;

            case (byte) 0xdc:
                nNewNumberValue = (byte) 0x08;
                break;

            case (byte) 0xdd:
                nNewNumberValue = (byte) 0x07;
                break;

            default:
                nNewNumberValue = nNumber;
                break;
        }
        return nNewNumberValue;
    }

}
