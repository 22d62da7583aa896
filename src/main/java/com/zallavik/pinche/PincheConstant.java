/*
 * Shared constants: charset, map coordinate type, request and entry codes, local table names, key
 * names for stored and exchanged values, role and status strings, and server base addresses. Being
 * fields of an interface, every entry is implicitly public static final, so classes can read them
 * as PincheConstant.NAME or by implementing the interface. Ints compared against each other, such
 * as entry modes and request codes, must stay distinct within their group. Several string keys
 * share a value, so code that compares against one matches the other as well.
 */
package com.zallavik.pinche;

public interface PincheConstant {
	
	// 统一使用UTF-8编码
	String CHARSET = "UTF-8";
	
	String SINA_WB_APPKEY = "YOUR_SINA_WEIBO_APP_KEY";
	
	String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
	
	// 百度地图坐标类型
	String COOR_TYPE = "bd09ll";
	
	// 重要数字
	int SEATS_PER_CAR = 4; // 一辆车约定的座位数
	int QUERY_SIEZE = 20; // 每次线路查询个数
	
	// 系统设置项
	String CAR_VERIFY = "car_verify";
 
	// 车辆信息
	String MODEL = "model";
	String VINNO = "vinno";
	String ENGINENO = "engineno";
	String SEATS = "seats";
	String CAR = "car";
	
	// 请求代码：方便区分请求和返回
	int REQUEST_CODE_IMAGE = 100;
	
	int REQUEST_CODE_CAMERA = 101;
	
	int REQUEST_CODE_PIC_CAT = 102;

	String STARS = "***";
	String FILL_WORDS = "...";
	
	String CARPOOLING = "carpooling";
	String CARPOOLING_PROMPT = "carpooling_prompt";	

	
	// 用户信息表
	String USER_TBL = "user_info";
	// 推送消息表
	String NOTIFY_TBL = "notify_info";
	// 未读消息表
	String RC_TBL = "remind_carpooling_info";
	// 乘客未读司机出行信息消息表
	String RPM_TBL = "remind_passenger_msg_info";
	// 司机未读乘客出行信息消息表
	String	RDM_TBL = "remind_driver_msg_info";
	// 当前用户信息
	String COOKIE_TBL = "cookie_info";
	// 当前地理位置信息
	String LOCATION_TBL = "location_info";
	// 记录实时服务开启状态
	String RS_TBL = "realtime_service_info";
	String PROVINCE_TBL = "province_info";
	String UPGRADE_NOREMIND_TBL = "upgrade_noremind";
	
	// 用户类别
	String DRIVER = "driver";
	String PASSENGER = "passenger";
	String USER = "user";
	
	// 出行方式
	String ONCE = "once";
	String PERIOD = "period";
	String MANY = "many";
	
	// 连接符
	String SLASH = "/";
	String MIDLINE = "-";
	String COLON = ":";
	String SPACE = " ";
		
	// 主域名
	String HTTP_URL = "http://carpool.example:8080/carpooling/";
	String HTTPS_URL = "https://carpool.example:8443/carpooling/";
	String PIC_HTTP_URL = "http://carpool.example:8081/carpooling/release/";
	
	/**
	 * Entry modes use 1 to 16 with no value repeated, so one int stored under ENTRY_MODE
	 * identifies the entry path; PassengerLineActivity sends LINE_ENTRY and OPERATOR_ENTRY.
	 */
	int REGISTER_ENTRY = 1;
	
	int RESET_PASSWORD_ENTRY = 2;
	
	int MODIFY_MOBILE_ENTRY = 3;
	
	int CARPOOING_ENTRY = 5;
	
	int MESSAGE_ENTRY = 6;
	
	// 跳转界面区分标志
	String ENTRY_MODE = "entryMode";
	
	int LINE_ENTRY = 4;
	
	int PUBLISH_ENTRY = 7;
	
	int LINE_MGR_ENTRY = 11;
	
	int CARPOOLING_LINE_ENTRY = 15;
	
	int HOME_ENTRY = 9;
	
	int MY_ENTRY = 10;
	
	int EVALUATION_ENTRY = 13;
	
	int NEAR_ENTRY = 14;
	
	int OPERATOR_ENTRY = 8;
	
	int HOMEWORK_ENTRY = 16;
	
	// REQUEST_CODE常量
	int REQUEST_CODE_NICK = 1;
	
	int REQUEST_CODE_ADDRESS = 2;
	
	int REQUEST_CODE_COMPANY = 3;
	
	int REQUEST_CODE_EMAIL = 4;
	
	int REQUEST_CODE_WECHAT = 5;
	
	int REQUEST_CODE_DRIVE_AGE = 6;
	
	int REQUEST_CODE_INTRODUCTION = 7;
	
	int REQUEST_CODE_MODEL = 8;
	
	int REQUEST_CODE_DESCRIBE = 9;
	
	int REQUEST_CODE_START = 10;
	
	int REQUEST_CODE_END = 11;
	
	int REQUEST_CODE_WAY = 12;
	
	int REQUEST_CODE_FEE = 13;
	
	int REQUEST_CODE_FINISH = 14;
	
	int REQUEST_CODE_LINE_SEARCH = 15;
	
	int REQUEST_CODE_PROMPT_RING = 16;
	
	int REQUEST_CODE_PICTURE = 17;
	
	int REQUEST_CODE_QQ = 18;
	
	int REQUEST_CODE_CARVERIFY = 19;
	
	int REQUEST_CODE_IDVERIFY = 20;
	
	int REQUEST_CODE_DLVERIFY = 21;
	
	int REQUEST_CODE_COMMUNITY = 22;
	
	int REQUEST_CODE_WORKPARK = 23;
	
	int REQUEST_CODE_FILTER = 24;
	
	int REQUEST_CODE_JOIN = 25;
	
	int REQUEST_CODE_CANCEL = 26;
	
	int REQUEST_CODE_EVALUATE = 27;
	
	// 服务开启的动作
	String START_SERVICE_ACTION = "com.zallavik.pinche.PincheService.start";
			
	String STATUS = "status";
	
	String CANCELED = "canceled";
	
	/**
	 * Year bounds held as plain ints; whether each end is inclusive is up to the code that reads
	 * them.
	 */
	int MIN_YEAR = 1954;
	int MAX_YEAR = 2050;
	
	// MESSAGE type
	String NOTIFY = "notify";
	String TRACE = "trace";
	String EVALUATION = "evaluation";
	
	// 最近收到的消息id
	String LAST_NOTIFY_ID = "last_notify_id";
	
	// 位置类型
	String TO_HOME = "to_home";
	String TO_WORK = "to_work";
	String STREET = "street";
	
	// 出发/终点时间
	String TO_HOME_TIME = "18:00";
	String TO_WORK_TIME = "08:00";
	
	// 订单状态
	String APPLY = "apply"; // 申请
	String ACTIVE = "active"; // 生效
	String EXPIRED = "expired"; // 过期
	String GIVE_UP = "give_up"; // 放弃
	
	// REFUSE
	String REFUSE = "refuse"; // 拒绝
	String JOIN = "join"; // 接受
	
	// account 共享配置KEY
	String SHAREDPREFERENCES_NAME = "carbox-pinche";
	String LOGIN_ROLE = "login_role";
	String NONE = "none";
	String CHANGE_LOGIN = "change_login";
	
	
	String QR_CODE = "qrcode";
		
	/**
	 * COOKIE_KEY is capitalized like the HTTP header name, while COOKIE is a separate lowercase
	 * key.
	 */
	String COOKIE_KEY = "Cookie";
	String COOKIE = "cookie";
	String DATA = "data";
	String RET = "ret";
	String MSG = "msg";
	String ID = "id";
	String PASSWORD = "password";
	String EMAIL = "email";
	String CODE = "code";
	String ADDRESS = "address";
	String COMPANY = "company";
	String SEX = "sex";
	String PICTURE = "picture";
	String PICTURES = "pictures";
	String NICKNAME = "nickname";
	String MOBILE = "mobile";
	String GRADE = "grade";
	String LOGO = "logo";
	String VALUE = "value";
	String CODE_TYPE = "code_type";
	String TEL_NO = "tel_no";
	String WECHAT = "wechat";
	String DRIVE_AGE = "drive_age";
	String INTRODUCTION = "introduction";
	String REGISTRATION = "registration";
	String QUIT = "quit";
	String HAS_ACTIVE_LINE = "has_active_lines";
	
	String PRIVATELINE = "privateline";
	String SPECIAL = "special";
	String SYSTEM = "system";
	String PARTIC = "partic";
	/**
	 * NOLIMIT has the same value as NONE, so the two cannot be told apart once stored.
	 */
	String NOLIMIT = "none";
	
	String WATCH = "watch";
	String RECOMMEND_TYPE = "recommend_type";
	/**
	 * RECOMMAND_SYSTEM equals SYSTEM and RECOMMEND_WATCH equals WATCH, so either name matches the
	 * same stored value.
	 */
	String RECOMMAND_SYSTEM = "system";
	String RECOMMEND_WATCH = "watch";
	
	String FEMALE = "female";
	String MALE = "male";
	
	String URL = "url";
	String TYPE = "type";
	String BIRTH = "birth";
	String RESULT = "result";
	String NAME = "name";
	String VERSION = "version";
	String DURATION = "duration";
	String COST = "cost";
	String MODIFY_MOBILE = "modify_mobile";
	String CURRENT_PASSWORD = "current_password";
	String NEW_PASSWORD = "new_password";
	String RESET_PASSWORD = "reset_password";
	String SHORT_NAME = "short_name";
	String COMP_DESC = "comp_desc";
	String COMPLAT = "complat";
	String COMPLNG = "complng";
	String QQ = "qq";
	String DESCRIPTION = "description";
	String LINE_DESC = "line_desc";
	String NUMS = "nums";
	String FREQUENCY = "frequency";
	String TICKET = "ticket";
	String TICKET_CHECKED = "ticket_checked";
	String REASON = "reason";
	String STATE = "state";
	String FILENAME = "filename";
	String URI = "uri";
	String ROLE = "role";
	String INDEX = "index";
	String PROVINCE = "province";
	String CITY = "city";
	String DISTRICT = "district";
	String ORIGINAL_SEATS = "original_seats";
	
	
	String START = "start";
	String END = "end";
	String WAYPOINTS = "waypoints";
	String CONTACT = "contact";
	String CARNO = "carno";
	/**
	 * A float rate; multiplying a 10 km distance by it gives about 24.0.
	 */
	float PRICE_PER_KM = 2.4f;
	String PUBLISH_TIME = "publish_time";
	String PEOPLES = "peoples";
	
	String DISTANCE = "distance";
	String STARTTIME = "starttime";
	String OFFSET = "offset";
	String CONDITION = "condition";
	String SEXLIMIT = "sexlimit";
	String REQUIREMENT = "requirement";
	String LATITUDE = "latitude";
	String LONGITUDE = "longitude";
	String READ = "read";
	String REMIND = "remind";
	String LINE_TYPE = "line_type";
	String ORDER_BY = "order_by";
	
	String LINE = "line";
	String OWNER = "owner";
	
	String JOIN_INFO = "join_info";
	
	String NOTIFY_ID = "notify_id";
	
	String SIZE = "size";
	
	/**
	 * Same value as REQUIREMENT, so both names read and write one key.
	 */
	String RECOMMEND_REQUIREMENT = "requirement";
	
	String DEMAND = "demand";
	
	String LIMIT = "limit";
	
	String ADDRLAT = "addrlat";
	String ADDRLNG = "addrlng";
	
	String RING = "ring";
	String RING_NAME = "ring_name";
	String RING_URI = "ring_uri";
	String RING_TITLE = "ring_title";
	
	
	String REFERENCE = "reference";
	
	// 加入时间
	String JONI_TIME = "join_time";
	
	// 时间戳
	String TIME = "time";
	
	String KEY_GUIDE_ACTIVITY = "guide_activity";
	
	// 消息跳转处理
	String KEY = "key";
	
	String PORTRAIT = "portrait";

	
	String VIBRATE = "vibrate";
}
