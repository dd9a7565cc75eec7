/*
 * Endpoint table in which every request URL is BASE_URL followed by a path, fixed as compile-time
 * constants. Paths are grouped by prefix: /app/account for login, registration, profile and
 * password changes; /app/report for lists; /app/reportdetail for single records; plus /app/bank,
 * /app/pay, /app/qrcode, /app/bus, /app/shop, /app/shopcar, /app/order and /app/suggest.
 * UPDATE_SOFT_URL is the only path outside /app, pointing at a static page under /softupdate.
 */
package shop.ganyou.member;

/**
 * Each field is a compile-time constant, so Java inlines its text into the classes that use it.
 * After BASE_URL or any path changes, those callers must be recompiled or they keep the old text.
 */
public class IUrlConstant {

	/**
	 * HTTPS base with no trailing slash. Every path below starts with '/', so for example BASE_URL
	 * + "/app/bank/list" puts exactly one slash between host and path.
	 */
	public static final String BASE_URL = "https://app1.mall.example";
	/**
	 * Plain HTTP, and unlike BASE_URL it ends with '/'. A relative image path must therefore be
	 * appended without a leading slash, or the result has a double slash.
	 */
	public static final String BASE_IMAGE_URL = "http://oss-bucket.mall.example/";

	/** 检测会话密钥是否有效 */
	public static final String SESSION_STATUS_VALIDATA_URL = BASE_URL + "/app/account/checkSession";

	/** 发送短信 */
	public static final String SMS_CODE_URL = BASE_URL + "/app/account/smsverificacode";

	/** 发送短信公用 */
	public static final String SMS_CODE_COMMON_URL = BASE_URL + "/app/account/verificationcode";

	/** 校验验证码 */
	public static final String VALIDATA_SMS_CODE_URL = BASE_URL + "/app/account/verificacode";

	/** 会员注册 */
	public static final String APP_MEMBER_REGISTER_URL = BASE_URL + "/app/account/memberappregister";

	/** 会员登录 */
	public static final String MEMBER_LOGIN_URL = BASE_URL + "/app/account/memberlogin";

	/** 商家登录 */
	public static final String SHOP_LOGIN_URL = BASE_URL + "/app/account/shoplogin";

	/** 忘记密码 */
	public static final String FORGET_PASS_URL = BASE_URL + "/app/account/retrievepw";

	/** 忘记二次密码 */
	public static final String FORGET_PAY_PASS_URL = BASE_URL + "/app/account/retrievepaypw";

	/** 删除企业图片 */
	public static final String DEL_SHOP_IMG_URL = BASE_URL + "/app/shop/delshopphoto";

	/** 企业图片上传 */
	public static final String UPLOAD_SHOP_ROOM_IMAGES_URL = BASE_URL + "/app/account/uploadshoplogo";

	/** 更新会员服务地址 */
	public static final String UPDATE_MEMBER_ADDRESS_URL = BASE_URL + "/app/account/updatememberaddr";

	/** 会员个人资料更新 */
	public static final String UPDATE_MEMBER_INFO_URL = BASE_URL + "/app/account/updatememberinfo";

	/** 会员头像更新 */
	public static final String UPLOAD_MEMBER_ICON_URL = BASE_URL + "/app/account/uploadmemberphoto";

	/** 负责人头像更新 */
	public static final String UPLOAD_MANAGER_ICON_URL = BASE_URL + "/app/account/uploadmanagerphoto";

	/** 企业信息更新 */
	public static final String UPDATE_SHOP_INFO_URL = BASE_URL + "/app/account/updateshopinfo";

	/** 企业地址更新 */
	public static final String UPDATE_SHOP_ADDRESS_URL = BASE_URL + "/app/account/updateshopaddr";

	/** 上传商家背景图 */
	public static final String UPLOAD_SHOP_IMAGE_URL = BASE_URL + "/app/account/uploadshopphoto";

	/** 推送ID更新 */
	public static final String PUSH_ID_UPLOAD_URL = BASE_URL + "/app/account/appinfoupload";

	/** 检测简单密码设置 */
	public static final String CHECK_SIMPLE_PWD = BASE_URL + "/app/account/modloginpwflag";

	/** 检测简单二次密码设置 */
	public static final String CHECK_SIMPLE_PAYPWD = BASE_URL + "/app/account/modpaypwflag";

	/** 更新登录密码 */
	public static final String UPDATE_LOGIN_PASS_URL = BASE_URL + "/app/account/updateloginpw";

	/** 更新二次密码 */
	public static final String UPDATE_PAY_PASS_URL = BASE_URL + "/app/account/updatepaypw";

	/** 修改会员/商家手机 */
	public static final String UPDATE_MOBILE_URL = BASE_URL + "/app/account/updatemobile";

	/** 消费列表 */
	public static final String CONSUMER_MEMBER_LIST_URL = BASE_URL + "/app/report/consummember";
	/**
	 * Shares the /app/report prefix and the doc comment of CONSUMER_MEMBER_LIST_URL above; only
	 * the last segment differs (consumorder versus consummember).
	 */
	public static final String CONSUMER_LIST_URL = BASE_URL + "/app/report/consumorder";

	/** 获取收款二维码 */
	public static final String GET_MONEY_CODE_URL = BASE_URL + "/app/qrcode/colcode";

	/** 获取收款二维码 验证URL */
	public static final String GET_MONEY_CODE_VALIDATE_URL = BASE_URL + "/app/qrcode/colcodeverification";

	/** 获取商家收款小票 */
	public static final String GET_MONEY_URL = BASE_URL + "/app/report/recrecord";

	/** 支付二维码数据 */
	public static final String PAY_QR_CODE_URL = BASE_URL + "/app/qrcode/payment";

	/** 支付二维码验证 */
	public static final String VALIDATE_QR_CODE_URL = BASE_URL + "/app/qrcode/paymentverification";

	/** 推荐二维码数据 */
	public static final String RECOMMAND_QR_CODE_URL = BASE_URL + "/app/qrcode/recommand";

	/** 推荐会员店列表数据 */
	public static final String RECOMMAND_MEMBER_LIST_URL = BASE_URL + "/app/report/recommandmembers";
	/**
	 * Second half of the recommend pair, covered by the comment on RECOMMAND_MEMBER_LIST_URL. Both
	 * are /app/report lists, differing only in recommandshops versus recommandmembers.
	 */
	public static final String RECOMMAND_SHOP_LIST_URL = BASE_URL + "/app/report/recommandshops";

	/** 银豆详情列表 */
	public static final String SILVER_DETAIL_INFO_LIST_URL = BASE_URL + "/app/report/silverdetail";

	/** 金豆详情列表 */
	public static final String GLOD_DETAIL_INFO_LIST_URL = BASE_URL + "/app/report/golddetail";

	/** 兑换详情列表 */
	public static final String EXCHANGE_DETAIL_URL = BASE_URL + "/app/reportdetail/exchange";
	/**
	 * List half of the exchange pair. It uses the same last segment, exchange, under /app/report
	 * instead of /app/reportdetail. The donation, recharge, withdraw and collect pairs below
	 * follow this pattern, so a list URL and its detail URL differ only in that prefix.
	 */
	public static final String EXCHANGE_LIST_URL = BASE_URL + "/app/report/exchange";

	/** 转赠交易详情列表 */
	public static final String DONATE_DETAIL_URL = BASE_URL + "/app/reportdetail/donation";
	/**
	 * Paired with DONATE_DETAIL_URL through the shared last segment, donation.
	 */
	public static final String DONATE_LIST_URL = BASE_URL + "/app/report/donation";

	/** 充值详情列表 */
	public static final String RECHARGE_DETAIL_LIST_URL = BASE_URL + "/app/reportdetail/recharge";
	/**
	 * The name RECHARGE_DETAIL_LIST_URL holds both DETAIL and LIST, so the names alone do not show
	 * which is which. The path prefix does: /app/reportdetail for the detail and /app/report for
	 * this list.
	 */
	public static final String RECHARGE_LIST_URL = BASE_URL + "/app/report/recharge";

	/** 提现详情列表 */
	public static final String WITHDRAW_DETAIL_URL = BASE_URL + "/app/reportdetail/wcash";
	/**
	 * Both withdraw URLs end in the segment wcash, not in a word from the constant's name.
	 */
	public static final String WITHDRAW_LIST_URL = BASE_URL + "/app/report/wcash";

	/** 收藏列表 */
	public static final String COLLECT_DETAIL_URL = BASE_URL + "/app/reportdetail/collect";
	/**
	 * Last list/detail pair. MSG_LIST_URL after it exists only under /app/reportdetail, with no
	 * /app/report counterpart here.
	 */
	public static final String COLLECT_LIST_URL = BASE_URL + "/app/report/collect";

	/** 消息列表 */
	public static final String MSG_LIST_URL = BASE_URL + "/app/reportdetail/notify";

	/** 获取个人信息 */
	public static final String LOAD_USER_INFO_URL = BASE_URL + "/app/account/findaccinfo";

	/** 获取默认银行信息 */
	public static final String LOAD_DEFAULT_BANK_CARD_URL = BASE_URL + "/app/bank/finddefalut";

	/** 删除银行卡 */
	public static final String DEL_BANK_CARD_URL = BASE_URL + "/app/bank/del";

	/** 设置默认银行卡 */
	public static final String SET_DEFAULT_BANK_CARD_URL = BASE_URL + "/app/bank/setdefault";

	/** 银行卡列表 */
	public static final String LOAD_BANK_CARD_LIST_URL = BASE_URL + "/app/bank/list";

	/** 银行类别列表 */
	public static final String LOAD_BANK_TYPE_LIST_URL = BASE_URL + "/app/bank/typelist";

	/** 新增银行卡 */
	public static final String ADD_NEW_BANK_CARD_URL = BASE_URL + "/app/bank/add";

	/** 提现 */
	public static final String WITHDRAW_CASHIER_URL = BASE_URL + "/app/pay/withdrawcash";

	/** 充值 */
	public static final String RECHARGE_URL = BASE_URL + "/app/pay/rechange";

	/** 兑换 */
	public static final String EXCHANGE_URL = BASE_URL + "/app/pay/exchange";

	/** 转赠 */
	public static final String DONATE_URL = BASE_URL + "/app/pay/donation";

	/** 消费支付 */
	public static final String CREATE_ORDER_URL = BASE_URL + "/app/pay/payOrder";

	/** 单位订单金豆支付确认 */
	public static final String CREATE_UNIN_ORDER_URL = BASE_URL + "/app/order/busshopbillforgoldconfirm";

	/** 校验支付密码 */
	public static final String PAY_PASS_VALIDATA_URL = BASE_URL + "/app/pay/checkpwd";

	/** 反馈建议 */
	public static final String FEED_BACK_URL = BASE_URL + "/app/suggest/add";

	/** 获取平台信息 */
	public static final String LOAD_PLAMT_INFO_URL = BASE_URL + "/app/suggest/platinfo";

	/** 检查更新 */
	public static final String UPDATE_SOFT_URL = BASE_URL + "/softupdate/member.html";

	/** 获取多层级商品类别数据 */
	public static final String LOAD_PRODUCT_CLASSES_LIST_URL = BASE_URL + "/app/bus/classlist";

	/** 获取一级商品类 */
	public static final String LOAD_PRODUCT_CLASS_A_LIST_URL = BASE_URL + "/app/bus/classA";

	/** 获取商品列表数据 */
	public static final String LOAD_PRODUCT_LIST_URL = BASE_URL + "/app/bus/goodslist";

	/** 获取企业列表数据 */
	public static final String LOAD_SHOP_LIST_URL = BASE_URL + "/app/shop/shoplist";

	/** 获取企业分类列表数据 */
	public static final String SHOP_CLASS_LIST_URL = BASE_URL + "/app/shop/classlist";

	/** 获取企业一级分类列表数据 */
	public static final String LOAD_SHOP_CLASS_A_LIST_URL = BASE_URL + "/app/shop/classa";

	/** 企业地址列表数据 */
	public static final String LOAD_SHOP_ADDRESS_URL = BASE_URL + "/app/shop/shopaddrs";

	/** 获取企业数据 */
	public static final String LOAD_SHOP_DETAIL_URL = BASE_URL + "/app/shop/detail";

	/** 获取商品详情数据 */
	public static final String LOAD_PRODUCT_DETAIL_URL = BASE_URL + "/app/bus/detail";

	/** 收藏店铺或商品 */
	public static final String COLLECT_SHOP_OR_PRODUCT_URL = BASE_URL + "/app/shop/collect";

	/** 取消收藏店铺或商品 */
	public static final String CANCLE_COLLECT_SHOP_OR_PRODUCT_URL = BASE_URL + "/app/shop/cancelcollect";

	/** 添加商品到购物车 */
	public static final String ADD_PRODUCT_TO_SHOP_CART_URL = BASE_URL + "/app/shopcar/add";

	/** 删除购物车商品 */
	public static final String DEL_PRODUCT_SHOP_CART_URL = BASE_URL + "/app/shopcar/del";

	/** 更改购物车商品数量 */
	public static final String UPDATE_PRODUCT_SHOP_CART_COUNT_URL = BASE_URL + "/app/shopcar/update";

	/** 加载购物车列表数据 */
	public static final String LOAD_SHOP_CART_LIST_URL = BASE_URL + "/app/shopcar/list";

	/** 提交订单 */
	public static final String COMMIT_MALL_ORDER_URL = BASE_URL + "/app/order/busorder";

	/** 取消商城订单 */
	public static final String CANCLE_ORDER_URL = BASE_URL + "/app/order/cancelorder";

	/** 申请退货 */
	public static final String APPLY_EXIT_PRODUCT_URL = BASE_URL + "/app/order/returngoods";

	/** 申请退款 */
	public static final String APPLY_EXIT_MONEY_URL = BASE_URL + "/app/order/applyrefund";

	/** 申请换货 */
	public static final String APPLY_CHANGE_PRODUCT_URL = BASE_URL + "/app/order/applybarter";

	/** 订单详情 */
	public static final String ORDER_DETAIL_URL = BASE_URL + "/app/order/orderdetail";

	/** 隐藏个人订单 */
	public static final String HIDE_SELF_ORDER = BASE_URL + "/app/account/hideorder";

	/** 提交单位订单 */
	public static final String COMMIT_UNIT_ORDER_URL = BASE_URL + "/app/order/busshoporder";

	/** 取消单位订单 */
	public static final String CANCLE_UNIN_ORDER_URL = BASE_URL + "/app/order/cancelshoporder";

	/** 会员赠送单位金豆 */
	public static final String UNIT_SHOP_GLOD_FINISH_PAY_URL = BASE_URL + "/app/order/callbackbusshopbillforgold";
}
