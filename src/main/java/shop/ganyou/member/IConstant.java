/*
 * Process-wide constants and shared state: two thread pools, an activity registry, broadcast
 * actions and their permission, storage folder names, bundle keys, paging and image sizes, and
 * label arrays that are read by a status or type index.
 */
package shop.ganyou.member;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Label arrays are read by index. WITHDRAW_STATUS has an empty string at index 0 and ORDER_STATUS
 * at index 2, so those indexes give blank text.
 */
public class IConstant {

	/**
	 * 线程池
	 */
	public static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();
	/**
	 * Fixed five-thread pool for delayed or repeating work. EXECUTOR_SERVICE instead grows on
	 * demand and reuses idle threads.
	 */
	public static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors.newScheduledThreadPool(5);

	/**
	 * A plain, unsynchronized ArrayList that lives for the whole process.
	 */
	public static final List<Activity> ACTIVITY_LIST = new ArrayList<>();

	public static final String LOGIN_OUT_ACTION = "shop.ganyou.login_out.action";

	/** 微信支付APPID */
	public static final String WECHAT_APPID = "YOUR_WECHAT_APPID";

	public static final String WX_PAY_SUCCESS_ACTION = "shop.ganyou.pay_success.action";

	/**
	 * Signature permission that the senders of the two broadcast actions hold and their receivers
	 * require, so that no other app can send them.
	 */
	public static final String BROADCAST_PERMISSION = "shop.ganyou.member.permission.BROADCAST";

	/** 文件存储根目录 */
	public static final String FILE_ROOT = "ecollibrary";
	/** sd卡图片存储目录 */
	public static final String IMAGE_FILE_ROOT = "image";

	/**
	 * Three distinct key strings, each equal to its own field name.
	 */
	public static final String BUNDLE_PARAMS = "BUNDLE_PARAMS";
	public static final String BUNDLE_PARAMS1 = "BUNDLE_PARAMS1";
	public static final String BUNDLE_PARAMS2 = "BUNDLE_PARAMS2";

	/** 列表请求每页的size */
	public static final int PAGE_SIZE = 40;

	/** 上传图片尺寸 */
	public static final int UPLOAD_PHOTO_SIZE = 480;

	/** 首页轮播等待时间 */
	public static final int BANNER_PLAY_WAIT_TIME = 5000;

	/** 银豆类别 */
	public static final String[] CONSUMER_SILVER_TYPES = { "全部", "消费付款", "消费激励", "平台赠送", "充值银豆", "获赠银豆",
			"转赠银豆", "兑换", "平台退回", "其他", "冻结银豆"};

	/** 金豆类别 */
	public static final String[] CONSUMER_GLOD_TYPES = { "全部", "消费付款", "消费激励", "推荐会员消费激励", "推荐商家消费激励", "平台赠送",
			"充值金豆", "获赠金豆", "转赠金豆", "回购", "兑换", "营业额结算", "平台退回", "平台分配", "其他", "冻结金豆" };

	/** 消费记录类别 */
	public static final String[] CONSUMER_TYPS = { "体验店订单", "商城订单" };

	/** 提现申请状态 */
	public static final String[] WITHDRAW_STATUS = { "", "等待审核", "等待打款", "已打款", "已退回" };

	/** 转赠类型 */
	public static final String[] DONATION_TYPES = { "转赠金豆", "转赠银豆" };

	/** 单位订单状态 */
	public static final String[] UNIT_ORDER_STATUS = { "待结算", "已结算", "已取消" };

	/** 商城订单状态 */
	public static final String[] ORDER_STATUS = { "待付款", "待发货", "", "待收货", "已成交", "已取消", "退款申请中", "已退款" };
}
