/*
 * Names the keys the client uses with the API. PARAM_ constants are keys in request parameter maps
 * or response JSON, and HEADER_ constants are HTTP header names; OS_Android is a value rather than
 * a key. ApiRequest.post adds PARAM_FROM and the header names to the requests it builds, and
 * IntApiParser and StringApiParser read the response value under PARAM_VALUE. The class is
 * abstract and holds only static constants, so changing a value changes what goes over the wire.
 */
package com.gartedor.free2017.network;

/**
 * 定义发送请求的参数名
 * <p/>
 */
public abstract class ApiConstants {

    // ---------------------------------- 通用参数部分
    /**
     * 参数，首页索引
     */
    public static final String PARAM_INDEX = "idx";

    /**
     * 参数，分页请求页
     */
    public static final String PARAM_PAGE_INDEX = "page";

    /**
     * 参数，每页返回的数据条数
     */
    public static final String PARAM_COUNT = "cnt";

    /**
     * 参数，该值用于分页请求数据，表明当前分页数据客户端已现有数据中最大的数据项的值
     */
    public static final String PARAM_MAX_VALUE = "mv";

    /**
     * 参数，时间值
     */
    public static final String PARAM_TIME = "tm";

    /**
     * 参数，类型
     */
    public static final String PARAM_TYPE = "t";

    /**
     * 参数，值
     */
    public static final String PARAM_VALUE = "v";

    /**
     * 参数，该值用于分页请求数据，表明当前分页数据客户端已现有数据中最大的时间戳
     */
    public static final String PARAM_MAX_TIME = "mt";


    /**
     * 参数，标题
     */
    public static final String PARAM_TITLE = "tit";

    /**
     * 参数，内容
     */
    public static final String PARAM_CONTENT = "cont";

    /**
     * 参数，图片
     */
    public static final String PARAM_IMAGE = "img";

    /**
     * 参数，图片信息
     */
    public static final String PARAM_IMAGE_INFO = "imginfo";

    /**
     * 参数，开屏数据打开
     */
    public static final String PARAM_OPENED = "opd";

    /**
     * 参数，是否有更多
     */
    public static final String PARAM_HAS_MORE = "hasmore";

    /**
     * 参数，需要用户信息
     */
    public static final String PARAM_NEED_USER = "nu";

    /**
     * 参数，topic_id
     */
    public static final String PARAM_TOPIC_ID = "tpcid";

    /**
     * 参数，data id
     */
    public static final String PARAM_DATA_ID = "did";

    /**
     * 参数，target id
     */
    public static final String PARAM_TARGET_ID = "tid";

    /**
     * 参数，平台
     */
    public static final String PARAM_PLATFORM = "pt";

    /**
     * 参数，此reletion所属的关系
     */
    public static final String PARAM_RELATION = "relation";

    /**
     * 参数，parent id 表明关联资源的所有者
     */
    public static final String PARAM_PARENT_ID = "ptid";

    /**
     * Android的系统标识
     */
    public static final String OS_Android = "1";

    // -----------------------API请求相关的参数 BEGIN---------------------
    public static final String PARAM_FROM = "fr";

    /**
     * 参数，用户ID
     */
    public static final String PARAM_USER_ID = "uid";

    /**
     * 参数，当前用户ID
     */
    public static final String PARAM_MY_ID = "myid";

    /**
     * 参数，对方用户ID
     */
    public static final String PARAM_OTHERID = "otherid";
    /**
     * 参数，用户名
     */
    public static final String PARAM_USER_NAME = "name";
    /**
     * 参数，用户头像
     */
    public static final String PARAM_USER_AVATAR = "avatar";
    /**
     * 参数，用户性别
     */
    public static final String PARAM_USER_GENDER = "gender";
    /**
     * 参数，用户个人签名
     */
    public static final String PARAM_USER_SIGN = "sign";
    /**
     * 参数，用户密码
     */
    public static final String PARAM_USER_PWD = "pwd";

    /**
     * 参数，第三方平台用户ID
     */
    public static final String PARAM_PLATFORM_USER_ID = "ptuid";

    /**
     * 参数，加密后的验证码
     */
    public static final String PARAM_ENC_VERIFY_CODE = "enc_vcode";

    /**
     * 参数，手机号
     */
    public static final String PARAM_PHONE_NO = "ph";


    /**
     * 参数，发送短信对应的类型
     */
    public static final String PARAM_SMS_TYPE = "smstype";
    /**
     * 参数，是否显示农历
     */
    public static final String PARAM_IS_NONGLI = "is_nongli";

    /**
     * ApiRequest.post sets the device id header on each request it returns, along with the market,
     * OS and OS version headers. The client version, package and screen resolution headers below
     * are added only when CoreApp.getInstance() is non-null. Resolution is sent as width and
     * height joined by a comma, for example "1080,1920". OS_Android ("1") is the value sent under
     * the "os" header.
     */
    public static final String HEADER_REQUEST_DEVICEID = "devid";


    /**
     * client 版本
     */
    public static final String HEADER_CLIENT_VERSION = "vs";

    /**
     * client 操作系统
     */
    public static final String HEADER_CLIENT_OS = "os";

    /**
     * client 操作系统版本
     */
    public static final String HEADER_CLIENT_OS_VERSION = "osvs";

    /**
     * client 应用市场
     */
    public static final String HEADER_CLIENT_MARKET = "mk";

    /**
     * client package
     */
    public static final String HEADER_CLIENT_PACKAGE = "pkg";

    /**
     * client 屏幕分辨率
     */
    public static final String HEADER_CLIENT_SCREEN_RESOLUTION = "reso";



}
