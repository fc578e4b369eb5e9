/*
 * Holds the constant values the app passes around: Intent and preference keys, request and result
 * codes, order, payment and coupon status numbers, and a few URLs. Two URL fields are built from
 * Config's base URLs. Several values match Config fields or the codes Config passes to exec, so
 * changing one side alone makes them disagree. The class keeps no mutable state and runs no logic.
 */
package com.bradavo.mall.config;

/**
 * 常量类
 */
public class Constant {

    /**
     * Both parts are compile-time constants, so this is the fixed string Config.$URL +
     * "index.php". Reading it does not run Config's static setup of image options.
     */
    public static final String URL_PREFFIX = Config.$URL + "index.php";
    /**
     * The base address without a trailing slash, taken from Config.$URL_ROOT.
     */
    public static final String URL_HOME = Config.$URL_ROOT;

    //参数比较类型
    //商品的商铺ID标识
    public static final String ALL_GOODS_BUSINESS_ID_KEY = "all_gods_key";
    //搜索的关键字标识
    public static final String SEARCH_KEY = "search";

    //最近的搜索关键字标识
    public static final String SAVE_SEARCH_KEY = "search_keys";

    //商品的页面跳转标识
    public static final String FROM_START_KEY = "start_key";


	/**
	 * Config.getLastShop uses this both as the shared-data name and as the key that holds the last
	 * community as JSON.
	 */
	public static final String SAVE_ARE = "savearea";

    //自补订单的跳转标识
    public static final String ORDER_MAIN_ANIMATION_KEY = "animation_key";
    /**
     * Keys for the order screens. "address_key" below has the same text as
     * Config.DATA_ADDRESS_SAVE_KEY, so the two collide in any shared Bundle or preference file.
     */
    public static final String ORDER_NEWS_MONTHS_KEY = "months_key";
    public static final String ORDER_NEWS_DELIVERY_KEY = "delivery_date_key";
    public static final String ORDER_NEWS_NAME_KEY = "name_key";
    public static final String ORDER_NEWS_ALL_PRICE_KEY = "all_price_key";
    public static final String ORDER_NEWS_ADDRESS_KEY = "address_key";
    public static final String ORDER_MILK_INFO_KEY = "order_milk_info_key";
    public static final String ORDER_NEWS_AMOUNT_KEY = "amount_key";
    public static final String ORDER_NEWS_REQUEST_ADDRESS_KEY = "news_key";
    public static final String ORDER_NEWS_BACK_KEY = "back_key";
    public static final String ORDER_MILK_REQUEST_ADDRESS_KEY = "milk_key";

    //云商城的跳转标识
    public static final String CLOUDSHOP_REQUEST_KEY = "cloudshop_request_key";
    //云商城中用来保存上次商户的信息
    public static final String MERCHANT_SAVE_INFO_KEY = "merchant_key";
    //云商城中的物流信息的标识
    public static final String DELIVERY_KEY = "delivery_key";

    //搜索页面跳转的标识
    public static final String FROM_SEARCH_KEY = "from_search_key";
    public static final String SEARCH_SHOPNAME_KEY = "search_shopname_key";

    //资源比较类型
    //广告滚动时间
    public static final int ADV_MISSIN_DURATION = 1000;
    //上次更新数据时间  20分钟刷新一次首页
    public static final int REFRESH_HOME_PAGE_DURATION = 20 * 60 * 1000;
    //商铺的标识
    public static final String CLOUD_SHOPPING_NAME_KEY = "shopname_key";
    /**
     * Keys for passing shop details between screens. CLOUD_COMMUNITY_ID_KEY below has the same
     * text as Config.DATA_COMMUNITY_SAVE_KEY.
     */
    public static final String CLOUD_SHOPPING_SHOPID_KEY = "shopid_key";
    public static final String CLOUD_SHOPPING_ID_KEY = "id_key";
    public static final String CLOUD_SHOPPING_TUIJIAN_KEY = "tuijian_key";
    public static final String CLOUD_COMMUNITY_ID_KEY = "community_key";
    //云商城的返利
    public static final String PERCENT_SCORE_KEY = "percent_score_key";

    public static final String FORCE_UPDATE_KEY = "force_update_key";


    //服务器数据比较类型
    public static final int REQUEST_SUCCESS_FLAG = 2004;
    /**
     * The three result flags are distinct numbers. REQUEST_SUCCESS_FLAG's 2004 is also the code
     * Config.getCommunityList passes to exec.
     */
    public static final int SUBMIT_DATA_FLAG = 2003;
    public static final int DELETE_SUCCESS_FLAG = 2008;

    //云商城的类型
    public static final int CLOUD_SHOP_DISCOUNT_GOODS_FLAG = 0;
    /**
     * Cloud-shop kinds are numbered 0 to 2 and start at zero, as do the love-order and nearby
     * kinds, unlike the order and payment codes.
     */
    public static final int CLOUD_SHOP_SPREE_FLAG = 1;
    public static final int CLOUD_SHOP_PRESALE_FLAG = 2;

    //爱心订单的类型
    public static final int LOVE_ORDER_MILK_FLAG = 0;
    public static final int LOVE_ORDER_NEW_FLAG = 1;

    //附近的类型
    public static final int NEARBY_CHOICE_COMMUNITY_FLAG = 0;
    public static final int NEARBY_MY_NEARBY_FLAG = 1;

    //刷卡跳转Key
    public static final String SWEEP_CARD_RESULT_KEY = "result";

    //背景  前台处理  后台处理
    public static final String BACKGROUND_TO_FOREGROUND_KEY = "fore_back_key";
    /**
     * VALUES_OF_FORE and VALUES_OF_BACK are the two values written under
     * BACKGROUND_TO_FOREGROUND_KEY.
     */
    public static final String VALUES_OF_FORE = "fore";

    public static final String VALUES_OF_BACK = "back";

    public static final String LAST_NEW_VERSION_KEY="new_version_key";

    public static final String SAVE_NEW_VERSION_KEY = "version_key";

    //订单的状态
    public static final int ORDER_STATE_DIE_ORDER = -1;                //已作废订单
    /**
     * Order states are -1 for a voided order and then 1 to 10 in sequence. No state is numbered 0.
     */
    public static final int ORDER_STATE_INVALID_ORDER = 1;             //无效订单
    public static final int ORDER_STATE_VALIDED_ORDER = 2;             //有效订单
    public static final int ORDER_STATE_SHIPPED_ORDER = 3;             //已发货 订单
    public static final int ORDER_STATE_USER_RECEIPTED_ORDER = 4;      //用户已收货订单
    public static final int ORDER_STATE_TRANSACTION_COMPLETED_ORDER = 5;  // 已完成的订单
    public static final int ORDER_STATE_REFUND_ORDER = 6;  //退款中
    public static final int ORDER_STATE_OPERATORS_REFUSE_REFUNDS_ORDER = 7; //运营方拒绝退款
    public static final int ORDER_STATE_OPERATORS_AGREE_REFUND_ORDER = 8; //运营方同意退款
    public static final int ORDER_STATE_STORES_RECEIVED_RETURN_ORDER = 9;  //店家已收到退货
    public static final int ORDER_STATE_STORES_REFUSE_RETURN_ORDER = 10; //店家已拒绝退货订单

    //支付状态
    public static final int PAY_STATE_PAYED_NOT_REACHED_MONEY = 1;  //已付款但未到账
    /**
     * Payment states are numbered 1 to 5 independently of the order states, so the same number
     * means different things in the two sets.
     */
    public static final int PAY_STATE_UNPAID = 2;                   //未付款
    public static final int PAY_STATE_PAYED_REACHED_MONEY = 3;      //已付款已到账
    public static final int PAY_STATE_FINANCE_REFUNDED=4;           //已退款
    public static final int PAY_STATE_POINTS_PAID_LESS_SUCCESSFUL = 5;   //积分支付成功

    //订单列表的类型
    public static final int COUPON_TYPE_NOPAY=1;                        //待付款
    /**
     * Order-list tabs 1 to 4 pair with the COUPON_NAME_* labels below by matching suffix.
     */
    public static final int COUPON_TYPE_NOSEND=2;                       //待收货

    public static final int COUPON_TYPE_REFOUND=3;                      //退款

    public static final int COUPON_TYPE_HISTROY=4;                       //历史订单



    //优惠券的状态
    public static final int COUPON_UNHAVE=1;          //没有
    /**
     * Coupon statuses use 1 to 6, but not in declaration order: failed is 3, used is 4, expired is
     * 5 and finished is 6.
     */
    public static final int COUPON_UNUSE=2;           //未使用
    public static final int COUPON_USED=4;            //已使用
    public static final int COUPON_FINISH=6;          //已完成
    public static final int COUPON_FAILED=3;          //已失败

    public static final int COUPON_PASSED=5;          //5--已过期
    /**
     * Display labels for the COUPON_TYPE_* tabs. COUPON_NAME_HISTROY labels tab 4.
     */
    public static final String COUPON_NAME_NOPAY="待付款";                        //待付款
    public static final String COUPON_NAME_NOSEND="待收货";                       //待收货

    public static final String COUPON_NAME_REFOUND="退款";                      //退款

    public static final String COUPON_NAME_HISTROY="历史订单";


    public static final String COUPON_ORDERIDS_KEY="coupon_orderids_key";




    //支付类型 1-货到付款 2-支付宝支付 3银联支付 4微信支付

    public static final String PAY_TYPE_CASH_ON_DELIVERY = "1";
    /**
     * Payment codes as text that match the int values of Config.PAY_TYPE_HDFK, PAY_TYPE_ZFB and
     * PAY_TYPE_YHK. They suit request parameters, which are strings.
     */
    public static final String PAY_TYPE_ALIPAY = "2";

    public static final String PAYE_TYPE_BANK_CARD = "3";

    //设备号样式
    public static final String DEVICE_PREFIX="devicenum";

    //平台样式
    public static final String PLATFORM_PREFIX="platform";

    //平台号
    public static final String PLATFORM_FLAG="android";

    // 请求码,通常一个界面启动另一个会应用到
    public static final int	REQUESTCODE_FLAG	= 0x000001;

    // 结果码
    public static final int	RESULTCODE_FLAG		= 0x000002;

    //刷新加载时候需要刷新的时间
    public static final String REFRESH_DATA_WITH_TIME_KEY = "time_key";
    //首页是否显示附近
    public static final String SHOW_RECOMMEDN_KEY = "show_recommend_key";

    //限制的分页大小
    public static final String LIMIT_PAGE_SIZE = "10";

    //用户的UID
    public static final String USER_ID_KEY="uid";

    public static final String NEARY_LOCATION_RANGE = "2500";


    //广告图片地址
    public static final String IMAGE_PREFIX_URL = "http://shop-api.example/";

    public static final String CHANNEL_NUMBER = "ida_tencent";

    //是否选择图片
    public static final String CHOOSE_IMAGE_KEY = "choice_image_key";
    /**
     * The text values for CHOOSE_IMAGE_KEY, so comparisons must use string equality rather than a
     * boolean.
     */
    public static final String CHOOSE_IMAGE_NO = "no";
    public static final String CHOOSE_IMAGE_YES = "yes";

    //是否免费
    public static final String CLOUD_FREE_KEY = "free_key";

    //通用请求
    public static final int COMMON_REQUEST = 10000;

    //支付宝回调地址
	public static final String ALI_NOTIFY_URL_KEY = "http://shop-api.example/alipay/notify_url.php";

    //微信支付appid
    public static final String API_KEY = "YOUR_WECHAT_APP_ID";

}
