/*
 * Holds the numeric module ids that Log's methods take as moduleId, with no methods of its own.
 * The ids run from 0 to 240, and each value in that range belongs to exactly one constant. The
 * number itself is what gets passed to the native log and printed after "moduleId:" in system-log
 * lines, so renaming a constant leaves its logs unchanged while renumbering one changes them.
 */
package com.prisatro.util;

/**
 * Log extends this class, so Log's code names ids such as tango_client without qualification.
 */
public class LogModule {
    /**
     * The first four ids run 0 to 3 and are not in name order. From here through scream, each
     * line's value is one more than the line before.
     */
    public static final int testing = 0;
    public static final int testing_notice = 1;
    public static final int test = 2;
    public static final int testing_client = 3;
    /**
     * Ids 4 through 26 are the capitalized names, in ASCII order, where an upper-case letter sorts
     * before a lower-case one, so RTSPServer comes before Renderer.
     */
    public static final int AudioProcessor = 4;
    public static final int AudioUnitWrapper = 5;
    public static final int BufferChain = 6;
    public static final int FrameAllocator = 7;
    public static final int FramePresenter = 8;
    public static final int H264Decoder = 9;
    public static final int H264Encoder = 10;
    public static final int HandleTable = 11;
    public static final int JitterBuffer = 12;
    public static final int LowBandwidthTrigger = 13;
    public static final int PacketDrop = 14;
    public static final int RTPDepacketizer = 15;
    public static final int RTPPacket = 16;
    public static final int RTPPacketizer = 17;
    public static final int RTSPServer = 18;
    public static final int Renderer = 19;
    public static final int ScreenManager = 20;
    public static final int VideoBitRate = 21;
    public static final int VideoCapture = 22;
    public static final int VideoCaptureData = 23;
    public static final int VideoPlayPipeline = 24;
    public static final int VideoPresenter = 25;
    public static final int VideoRateController = 26;
    /**
     * Lower-case names start at 27 and keep ASCII order, where '_' sorts after upper-case letters
     * and before lower-case ones, so audioTxPipelineIn precedes audio_engine, which precedes
     * audiomode.
     */
    public static final int acapture = 27;
    public static final int acme = 28;
    public static final int advertisement = 29;
    public static final int aec_controller = 30;
    public static final int android = 31;
    public static final int android_jni = 32;
    public static final int aplay = 33;
    public static final int app_state = 34;
    public static final int appengine = 35;
    public static final int aroute = 36;
    public static final int assets = 37;
    public static final int atm = 38;
    /**
     * The audio...Dump names, 39 to 48, take consecutive values in the same name order as their
     * neighbours.
     */
    public static final int audioAECAlignedInputFarEndDump = 39;
    public static final int audioAECAlignedInputNearEndDump = 40;
    public static final int audioAECInputFarEndDump = 41;
    public static final int audioAECInputNearEndDump = 42;
    public static final int audioAECOutputDump = 43;
    public static final int audioAGCOutputDump = 44;
    public static final int audioDecoderOutputDump = 45;
    public static final int audioHPFInputDump = 46;
    public static final int audioHPFOutputDump = 47;
    public static final int audioNSOutputDump = 48;
    public static final int audioRcvPipelineOut = 49;
    public static final int audioTxPipelineIn = 50;
    public static final int audio_engine = 51;
    public static final int audio_pipeline = 52;
    public static final int audio_play = 53;
    public static final int audio_rec = 54;
    public static final int audio_track = 55;
    public static final int audiomode = 56;
    public static final int auth_http = 57;
    public static final int auth_token = 58;
    public static final int automator = 59;
    public static final int avi = 60;
    public static final int avplay = 61;
    public static final int avrec = 62;
    public static final int bi_events_logging = 63;
    public static final int cafe = 64;
    /**
     * Has id 65 and is distinct from swift_call_state, which has 182; the two names log under
     * different ids.
     */
    public static final int call_state = 65;
    public static final int camera_mgr = 66;
    public static final int channels = 67;
    public static final int circ = 68;
    public static final int cloud_storage = 69;
    public static final int connectivity = 70;
    public static final int contacts = 71;
    public static final int cpu_ctrl = 72;
    public static final int crypto = 73;
    public static final int d3d = 74;
    public static final int demuxer = 75;
    public static final int dispatcher_thread = 76;
    public static final int dns_resolver = 77;
    public static final int driver = 78;
    public static final int dynamic_cfg = 79;
    public static final int enable_background_manager = 80;
    public static final int engine_capture = 81;
    public static final int engine_render = 82;
    public static final int externalapp_info = 83;
    public static final int facade = 84;
    public static final int fb = 85;
    public static final int file_transfer = 86;
    public static final int force_idr = 87;
    public static final int game = 88;
    public static final int game_invite = 89;
    public static final int game_service = 90;
    public static final int global_config = 91;
    /**
     * h264InDump and h264OutDump come before h264_capture because upper-case letters sort ahead of
     * '_'.
     */
    public static final int h264InDump = 92;
    public static final int h264OutDump = 93;
    public static final int h264_capture = 94;
    public static final int h264_renderer = 95;
    public static final int http = 96;
    public static final int http_details = 97;
    public static final int http_mock = 98;
    public static final int http_request_test = 99;
    public static final int http_stats_collector = 100;
    public static final int httpme = 101;
    public static final int init = 102;
    public static final int instrument = 103;
    public static final int instrument_abort = 104;
    public static final int ios_run_loop_observer = 105;
    public static final int ipc_comm = 106;
    public static final int iphone = 107;
    public static final int iphone_contact = 108;
    public static final int jingle = 109;
    public static final int local_storage = 110;
    public static final int localization_utility = 111;
    /**
     * logA through log_reporter are ordinary module ids, 112 to 115, and get no special handling
     * in Log.
     */
    public static final int logA = 112;
    public static final int logB = 113;
    public static final int logInternal = 114;
    public static final int log_reporter = 115;
    public static final int lua = 116;
    public static final int lua_gl = 117;
    public static final int lua_script = 118;
    public static final int media_cache = 119;
    public static final int messaging = 120;
    public static final int moai = 121;
    public static final int mp4_demuxer = 122;
    public static final int mp4_muxer = 123;
    public static final int muxer = 124;
    public static final int native_thread_priority = 125;
    public static final int nativecalllog = 126;
    /**
     * Has id 127; the Android connectivity-related name connectivity has the separate id 70.
     */
    public static final int network = 127;
    public static final int p2p = 128;
    public static final int performance = 129;
    public static final int performance_ui = 130;
    public static final int phone_formatter = 131;
    public static final int pipeline = 132;
    public static final int pj = 133;
    public static final int player_info = 134;
    public static final int player_mini_profile = 135;
    public static final int postcall = 136;
    public static final int pr = 137;
    public static final int product = 138;
    public static final int profile_encoder = 139;
    public static final int profile_packetizer = 140;
    public static final int profile_rotation = 141;
    public static final int property_tree = 142;
    public static final int protobuf = 143;
    public static final int python_bindings = 144;
    public static final int python_client = 145;
    public static final int python_system = 146;
    public static final int qosctrl = 147;
    public static final int recommend = 148;
    public static final int rtp2h264 = 149;
    public static final int rtp2tiff = 150;
    public static final int rtpplay = 151;
    /**
     * The last id with a value equal to its predecessor's plus one before the sdk_ block.
     */
    public static final int s1 = 152;
    public static final int scream = 153;
    public static final int sdk_adobe = 154;
    /**
     * From here to server_owned_impl_selector the names stay in order but the values do not: 155
     * to 172 are handed out in a different order, e.g. sdk_contacts is 162 and
     * sdk_dispatcher_thread is 172, so a new name here cannot be numbered from its neighbour.
     */
    public static final int sdk_contacts = 162;
    public static final int sdk_dispatcher_thread = 172;
    public static final int sdk_feed = 155;
    public static final int sdk_gifting = 156;
    public static final int sdk_http_cmd = 157;
    public static final int sdk_impl = 158;
    public static final int sdk_logger = 159;
    public static final int sdk_message_send = 160;
    public static final int sdk_op = 161;
    public static final int sdk_session = 163;
    public static final int sdk_stats_collector = 171;
    public static final int sdk_support = 164;
    public static final int sdk_support_sm = 165;
    public static final int sdk_testing_client = 166;
    public static final int sdk_token_fetcher = 167;
    public static final int sdk_upload = 168;
    /**
     * Values 169 and 170 sit after the sdk_ names and before 171 and 172, which belong to
     * sdk_stats_collector and sdk_dispatcher_thread.
     */
    public static final int server_owned_config = 169;
    public static final int server_owned_impl_selector = 170;
    /**
     * Sequential numbering resumes at 173 and runs to 239 in name order.
     */
    public static final int sns = 173;
    public static final int soundeff = 174;
    public static final int spotify = 175;
    public static final int state_machine = 176;
    public static final int stats = 177;
    public static final int stats_collector = 178;
    public static final int stopwatch = 179;
    public static final int store = 180;
    public static final int stress_test = 181;
    /**
     * The swift_ group takes 182 to 192, one id per name, in name order.
     */
    public static final int swift_call_state = 182;
    public static final int swift_client = 183;
    public static final int swift_common = 184;
    public static final int swift_ctrl_packet = 185;
    public static final int swift_data_packet = 186;
    public static final int swift_server = 187;
    public static final int swift_server_list_mgr = 188;
    public static final int swift_server_locator = 189;
    public static final int swift_server_locator_network = 190;
    public static final int swift_server_routing_table = 191;
    public static final int swift_state_machine = 192;
    /**
     * Value 193 is the id that every string-tag method in Log uses, so all tagged messages,
     * including those from Telephony, log under it.
     */
    public static final int tango_client = 193;
    public static final int tango_media_state = 194;
    public static final int tango_push = 195;
    public static final int tango_testing_client = 196;
    public static final int tc = 197;
    /**
     * Has 198 but is not chosen automatically: Telephony logs through the tag overloads, which use
     * tango_client.
     */
    public static final int telephony = 198;
    public static final int thread_pool = 199;
    public static final int thread_post = 200;
    public static final int thread_prio = 201;
    public static final int thread_priority = 202;
    public static final int tiff = 203;
    public static final int tngaccessor = 204;
    public static final int tngdump = 205;
    public static final int tngparser = 206;
    public static final int transcoder = 207;
    public static final int trigger_crash = 208;
    public static final int two_way_view = 209;
    public static final int udp_sender = 210;
    public static final int ui_state = 211;
    public static final int ui_thread_dispatcher = 212;
    public static final int unity_jni = 213;
    public static final int usersettings = 214;
    public static final int util = 215;
    public static final int vcapture = 216;
    public static final int vgood = 217;
    /**
     * The video_pipeline names take 218 to 220, and video_playback follows at 221 because 'i'
     * sorts before 'l'.
     */
    public static final int video_pipeline = 218;
    public static final int video_pipeline_capture = 219;
    public static final int video_pipeline_render = 220;
    public static final int video_playback = 221;
    public static final int video_ringback = 222;
    public static final int video_track = 223;
    public static final int videophone = 224;
    public static final int videoprep = 225;
    public static final int vmail = 226;
    public static final int voip_background = 227;
    public static final int voip_socket = 228;
    public static final int vplay = 229;
    /**
     * webRTC comes before webrtcApmDebugRecording because 'R' sorts before 'r'.
     */
    public static final int webRTC = 230;
    public static final int webrtcApmDebugRecording = 231;
    public static final int webrtcRtpDump = 232;
    public static final int welcome = 233;
    public static final int widget = 234;
    public static final int win_engine = 235;
    public static final int win_msg = 236;
    public static final int win_phone = 237;
    public static final int win_ui = 238;
    public static final int xmitter = 239;
    /**
     * The highest id, placed after xmitter and outside name order; a new constant needs 241 or
     * more to keep each value unique.
     */
    public static final int membership = 240;
}
