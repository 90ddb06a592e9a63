/*
 * Queues analytics events, stores each one in a SharedPreferences file so it outlives the process,
 * and uploads them in batches to a cloud endpoint. Every addTask variant goes through addTaskImpl,
 * which wraps the event map in a SingleReportBean, enqueues it, writes it to preferences under its
 * report ID and calls trigReport. trigReport either sends at once (on a manual trigger, ten queued
 * events, or a queued immediate event) or posts a delayed trigger on an LBHandler. Sending puts
 * normal events into one request and gives each independent event its own request. reportingNum
 * counts requests in flight, so new triggers wait, and a stored entry is deleted only after its
 * request returns resultType 0.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.datareport.DataReport;
import com.hpplay.common.datareport.ReportBean;
import com.hpplay.sdk.sink.auth.RightsManager;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.NetworkUtils2;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchDataReport {
	private static final String TAG = "BatchDataReport";
	/**
	 * Created lazily by getInstance, whose construction can already reload cached events and send
	 * them.
	 */
	private static volatile BatchDataReport sInstance = null;

	/**
	 * Created on demand by checkHandler, only once a delayed trigger has to be posted; until then
	 * trigReport skips removeCallbacks.
	 */
	private volatile LBHandler mHandler;
	//最大缓存条数
	private final static int MAX_CACHE_SIZE = 200;
	//@formatter:off comment for sdk format
	/**
	 * 附加内容
	 * {
	 *     "v":"2.2",
	 *     "launchId": "uid-time",
	 *     "batchNum": "11",
	 *     "limitSize": "10",
	 *     "header":{},
	 *     "body":[{bodyContent},{bodyContent}...]
  	 *
	 * }
	 * header 内容
	 * {
	 * 	  "a":"1001",//事件大类
	 * 	  "rav":"",//接收端app版本
	 * 	  "dfa":"",//厂商
	 * 	  "dbr":"",//品牌
	 * 	  "dbo":"",//型号
	 * 	  "hid":"pid",//pid
	 * 	  "lbid":"uuid",//用户uuid，已设置用户ID时填该ID
	 * 	  "sc":"appid",//appkey
	 * 	  "rsv":"",//接收端sdk版本
	 * 	  "os_version":"6.0",//安卓版本
	 * 	  "v":"2.2",//协议版本
	 * 	  "lts":"1650443303370", //手机本地时间戳
	 * 	  "network_type":"3",// 接收端当前网络连接状态
	 * 	  "user_type":"",//hdcp 达人认证等级
	 * 	  "vip_type":"0",//接收端当前权益等级
	 * 	  "network_carrier":""//接收端网络运营商
	 * }
	 * body 内容
	 * {
	 * 	 "a":"1002",//事件子类
	 * 	 "pri":"0",//优先级
	 * 	 "rli":"uuid-type-timestamp-number" //权益ID
	 * 	 "status":"1"//业务状态 1 成功、0 失败、4 进入、-1 退出、2 申请、3 继续、5 取消、6超时、7占用/互斥禁用
	 * 	 "error_code":"0"//错误码
	 * 	 "ts":"1650443303370",//手机本地时间戳 13位
	 * 	 "cts":"1650443303370"//客户端时间戳
	 * }
	 */
	//@formatter:on

	//最大尝试上报事件
	private ConcurrentLinkedQueue<SingleReportBean> mReportQueue = new ConcurrentLinkedQueue<>();
	/**
	 * Requests in flight: 1 for a normal batch plus one per independent event. trigReport returns
	 * early while this is above zero, so events added during an upload accumulate, and each result
	 * callback decrements it.
	 */
	AtomicInteger reportingNum = new AtomicInteger(0);

	private static final int DELAY_TRIG_REPORT = 30 * 1000;

	/**
	 * When non-empty it is sent as the header's lbid instead of the VipAuthManager uuid.
	 */
	private String mLeboUserID = "";

	/**
	 * Preferences are opened only if Session already has a context; without one, events live in
	 * memory only and every mDataPreferences use is skipped. The switch is read once here, and
	 * only when it is on are stored events from earlier runs reloaded and flushed with a manual
	 * trigger, which bypasses the size threshold.
	 */
	private BatchDataReport() {
		Session session = Session.getInstance();
		if (session.mContext != null) {
			mDataPreferences = session.mContext.getSharedPreferences("batch_report", 0);
		}
		isEnable = CloudSwitch.getInstance().isDataReportAllowed();
		if (isEnable) {//缓存开启的情况下才需要读取缓存
			readCacheData();
			trigReport(true);
		}
	}

	public static synchronized BatchDataReport getInstance() {
		if (null == sInstance) {
			synchronized (BatchDataReport.class) {
				if (null == sInstance) {
					sInstance = new BatchDataReport();
				}
			}
		}
		return sInstance;
	}

	public void setLeboUserID(String mLeboUserID) {
		this.mLeboUserID = mLeboUserID;
	}

	/**
	 * When false, addTaskImpl drops new events and trigReport sends nothing, while already queued
	 * events stay queued; only the constructor and updateSwitch refresh it.
	 */
	private boolean isEnable = true;

	public void updateSwitch() {
		isEnable = CloudSwitch.getInstance().isDataReportAllowed();
	}

	/**
	 * Keys are report IDs and values are SingleReportBean JSON; null when no context was available
	 * at construction.
	 */
	SharedPreferences mDataPreferences;

	/**
	 * Keys are not used for ordering, so the queue follows the map's iteration order. Values for
	 * which fromJsonString returns null are skipped, and an exception ends the loop but keeps what
	 * was already added. Only the constructor calls this, so entries left stored after a failed
	 * upload are resent only on a later construction.
	 */
	private void readCacheData() {
		if (mDataPreferences == null) {
			return;
		}
		Map<String, ?> map = mDataPreferences.getAll();
		if (map != null && map.size() > 0) {
			try {
				Set<String> keys = map.keySet();
				for (String key : keys) {
					Object value = map.get(key);
					if (value != null) {
						SingleReportBean dataReportBean = SingleReportBean.fromJsonString(value.toString());
						if (dataReportBean != null) {
							mReportQueue.add(dataReportBean);
						}
					}
				}
			} catch (Exception e) {
				SinkLog.w(TAG, e);
			}
		}
	}

	//默认上报接口
	public void addTask(Map<String, String> eventContent) {
		addTaskImpl("/meeting", eventContent, false, false, false);
	}

	public void addTask(String path, Map<String, String> eventContent) {
		addTaskImpl(path, eventContent, false, false, false);
	}

	//auth session
	public void addTask(Map<String, String> eventContent, boolean authSession) {
		addTaskImpl("/meeting", eventContent, authSession, false, false);
	}

	//立即上报
	public void addImmediatelyTask(Map<String, String> eventContent) {
		addTaskImpl("/meeting", eventContent, false, true, false);
	}

	//独立上报
	public void addIndependentTask(Map<String, String> eventContent, boolean authSession) {
		addTaskImpl("/meeting", eventContent, authSession, false, true);
	}

	public void addImmediatelyTask(String path, Map<String, String> eventContent) {
		addTaskImpl(path, eventContent, false, true, false);
	}

	public void addIndependentTask(String path, Map<String, String> eventContent) {
		addTaskImpl(path, eventContent, false, false, true);
	}

	/**
	 * eventContent must be non-null and mutable: request_path, and with authSession an
	 * auth_session_id, are written into the caller's map before it is converted.
	 */
	private void addTaskImpl(String path, Map<String, String> eventContent, boolean authSession, boolean immediately, boolean independent) {
		if (!isEnable) return;
		if (authSession) {
			eventContent.put("auth_session_id", ShareDataReporter.getInstance().getTimeSeedId(false));
		}
		eventContent.put("request_path", path);
		JSONObject jsonBody = convertMapToJson(eventContent);
		if (jsonBody != null) {
			// The ID is the current millis, a dash and Math.random(), e.g. 123456-0.42. It serves
			// as the preference key, and removeOutCache later reads its age back from the part
			// before the dash.
			String reportId = System.currentTimeMillis() + "-" + Math.random();
			SingleReportBean dataReport = new SingleReportBean();
			dataReport.content = jsonBody.toString();
			dataReport.reportId = reportId;
			dataReport.isImmediateEvent = immediately;
			dataReport.reportIndependent = independent;
			// Enqueued before it is stored, so this call's trigReport can pick it up even when no
			// preferences exist.
			mReportQueue.offer(dataReport);
			if (mDataPreferences != null) {
				try {
					// At 200 or more stored entries, one asynchronous removal of the oldest entry
					// starts, and isRemovingCache keeps further calls from starting another until
					// it ends. The new entry is written regardless, so the count can briefly pass
					// 200.
					if (!isRemovingCache) {
						Map<String, ?> map = mDataPreferences.getAll();
						if (map != null && map.size() >= MAX_CACHE_SIZE) {
							removeOutCache(map);
						}
					}
				} catch (Exception e) {
					SinkLog.w(TAG, e);
				}
				mDataPreferences.edit().putString(reportId, dataReport.toJsonString()).apply();
			}
			trigReport(immediately);
		}
	}

	/**
	 * Set before the removal task is queued and cleared at its end, even if no key qualified.
	 */
	boolean isRemovingCache = false;

	/**
	 * Works on the getAll snapshot it is given, so entries written after that snapshot are not
	 * candidates.
	 */
	private void removeOutCache(final Map<String, ?> infoMap) {
		isRemovingCache = true;
		AsyncManager.getInstance().exeRunnable("rmCth", new Runnable() {
			@Override
			public void run() {
				//防止超过缓存限制
				long min = Long.MAX_VALUE;
				String tempKey;
				String minKey = "";
				for (String key : infoMap.keySet()) {
					if (!TextUtils.isEmpty(key)) {
						// The part before the dash is the creation millis, so the smallest one
						// marks the oldest entry. For example, of 100-0.5 and 90-0.7 the key
						// 90-0.7 is removed. Keys that do not split into exactly two parts, or
						// whose first part is not a long, are ignored.
						String[] tempArray = key.split("-");
						if (tempArray.length == 2) {
							try {
								long t = Long.parseLong(tempArray[0]);
								if (t < min) {
									min = t;
									minKey = key;
								}
							} catch (Exception e) {
								SinkLog.w(TAG, e);
							}
						}
					}
				}
				if (!TextUtils.isEmpty(minKey) && mDataPreferences != null) {
					mDataPreferences.edit().remove(minKey).apply();
				}
				isRemovingCache = false;
			}
		}, null);
	}

	/**
	 * trigReport cancels it at the start of each trigger before deciding, so at most one delayed
	 * trigger is pending at a time.
	 */
	private Runnable mDelayReportRunnable = new Runnable() {
		@Override
		public void run() {
			SinkLog.i(TAG, "onDelayTrig");
			trigReport(false);
		}
	};

	/**
	 * Null values become empty strings so every key appears in the JSON. A null map gives an empty
	 * object, and null is returned only if put throws.
	 */
	private JSONObject convertMapToJson(Map<String, String> eventContent) {
		JSONObject eventInfo = null;
		try {
			eventInfo = new JSONObject();
			if (eventContent != null) {
				Set<String> keys = eventContent.keySet();
				for (String key : keys) {
					String value = eventContent.get(key);
					if (value == null) {
						value = "";
					}
					eventInfo.put(key, value);
				}
			}
		} catch (Exception e) {
			SinkLog.w(TAG, e);
			eventInfo = null;
		}
		return eventInfo;
	}


	/**
	 * Shared by all requests, independent ones included; incrementAndGet from -1 numbers the first
	 * batch 0, then 1, 2 and so on.
	 */
	private static AtomicInteger sBatchNum = new AtomicInteger(-1);

	/**
	 * Values are read at send time, not when the events were added. If any lookup throws, null is
	 * returned and JSONObject.put with a null value leaves the header key out of the batch.
	 */
	private JSONObject generateHeader() {
		try {
			Session session = Session.getInstance();
			JSONObject header = new JSONObject();
			header.put("a", "1001");
			header.put("rav", String.valueOf(Utils.getVersionCode(session.mContext)));
			header.put("dbo", DeviceProperties.getBoard());
			header.put("dbr", DeviceProperties.getBrand());
			header.put("dfa", DeviceProperties.getManufacturer());
			header.put("hid", session.getHid());
			if (!TextUtils.isEmpty(mLeboUserID)) {//用户ID非空时才上传
				header.put("lbid", mLeboUserID);
			} else {
				header.put("lbid", VipAuthManager.getInstance().getUuid());
			}
			header.put("sc", session.mAppId);
			header.put("uid", session.getUid());
			header.put("rsv", Utils.getAllVersion());
			header.put("os_version", "" + Build.VERSION.SDK_INT + "");
			header.put("lts", String.valueOf(System.currentTimeMillis()));
			header.put("v", "2.2");
			header.put("network_type", "" + NetworkUtils2.getNetType(Utils.getApplication()));
			header.put("vip_type", "" + RightsManager.getInstance().getVipType());
			header.put("network_carrier", "");//暂时不需要了
			header.put("user_type", "");
			header.put("promotion_channel_id", Utils.getPromoteChannelID());//渠道号
			return header;
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
		return null;
	}

	/**
	 * limitSize counts every bean passed in, but a bean whose content does not parse as JSON is
	 * left out of body, so body can be shorter. An outer failure yields an empty string as the
	 * request body.
	 */
	private String generateReportContent(List<SingleReportBean> cachedTaskList) {
		String content = "";
		try {
			JSONObject totalObj = new JSONObject();
			totalObj.put("v", "2.2");
			totalObj.put("launchId", ShareDataReporter.getInstance().getSessionSeed());
			totalObj.put("batchNum", sBatchNum.incrementAndGet());
			totalObj.put("limitSize", cachedTaskList.size());
			JSONObject header = generateHeader();
			totalObj.put("header", header);
			JSONArray array = new JSONArray();
			for (SingleReportBean taskEntry : cachedTaskList) {
				try {
					JSONObject body = new JSONObject(taskEntry.content);
					array.put(body);
				} catch (Exception e) {
					SinkLog.w(TAG, e);
				}
			}
			totalObj.put("body", array);
			content = totalObj.toString();
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
		return content;
	}

	/**
	 * Synchronized, so the constructor, the adders, the delayed runnable and the result callbacks
	 * drain the queue one at a time. Without an appId nothing is sent or scheduled.
	 */
	final synchronized void trigReport(boolean manual) {//没有超过数量的的上报延迟触发
		if (TextUtils.isEmpty(Session.getInstance().mAppId)) {//防止appid为空
			SinkLog.w(TAG, "trigReport ignore, empty appId");
			return;
		}
		if (isEnable) {
			if (mReportQueue.size() > 0) {
				// The last callback that brings reportingNum to zero calls trigReport(false)
				// again, which picks up what accumulated.
				if (reportingNum.get() > 0) return;//不能打断正在上报的请求,这时候的上报都是累积起来
				if (mHandler != null) {
					mHandler.removeCallbacks(mDelayReportRunnable);
				}

				if (manual || mReportQueue.size() >= 10 || hasImmediateEvent()) {
					reportingNum.set(0);
					//可以立即上报
					List<SingleReportBean> normalReports = new ArrayList<>();
					List<SingleReportBean> independentReports = new ArrayList<>();

					// Polling goes on while either list is below its target of 10 normal or 5
					// independent events, and it stops early when the queue is empty. For example,
					// with 12 normal and no independent events queued, all 12 go into
					// normalReports, because independentReports never reaches 5.
					while (normalReports.size() < 10 || independentReports.size() < 5) {
						SingleReportBean report = mReportQueue.poll();
						if (report == null) {
							break;
						}
						if (report.reportIndependent) {
							independentReports.add(report);
						} else {
							normalReports.add(report);
						}
					}

					if (normalReports.size() > 0) {
						reportingNum.set(1);
						doReport(normalReports);
					}

					// The counter is raised for all independent requests before any of them
					// starts, so their callbacks cannot reach zero while the others are still
					// being sent.
					reportingNum.getAndAdd(independentReports.size());
					for (SingleReportBean single : independentReports) {
						List<SingleReportBean> singleReport = new ArrayList<>(1);
						singleReport.add(single);
						doReport(singleReport);
					}
				} else {
					// Each call below the threshold replaces the pending trigger, so every new
					// event pushes the delayed trigger back by the full delay.
					checkHandler();
					mHandler.postDelayed(mDelayReportRunnable, DELAY_TRIG_REPORT);//延迟30s上报 在一些重要的匹配权益的点就立刻上报
				}
			}
		}
	}

	private void checkHandler() {
		SinkLog.i(TAG, "checkHandler");
		if (mHandler == null) {
			mHandler = new LBHandler(TAG, null);
			SinkLog.i(TAG, "checkHandler,create handler");
		}
	}

	/**
	 * Sends the given beans as one body to eUrl, with v and sc appended, through
	 * DataReport.onDataReport. The callback below closes over the same list to know which stored
	 * entries to delete.
	 */
	private void doReport(final List<SingleReportBean> reports) {
		String content = generateReportContent(reports);
		ReportBean bean = new ReportBean();
		AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudApiConfig.eUrl + "v=2.2&sc=" + Session.getInstance().mAppId, content);
		httpParameter.in.requestMethod = 1;
		httpParameter.in.connectTimeout = 10000;
		httpParameter.in.readTimeout = 10000;

		bean.httpParameter = httpParameter;

		bean.listener = new AsyncHttpRequestListener() {

			@Override
			public void onRequestResult(AsyncHttpParameter parameter) {
				// The decrement runs for every result, so the counter always returns to zero.
				// Polled reports are not put back in the queue, whatever the outcome.
				if (reportingNum.decrementAndGet() <= 0) {
					trigReport(false);
				}
				// Only resultType 0, which LicenseManager also treats as the only non-error
				// result, deletes the entries. With 2, any other value or no out, they stay stored
				// and return only through readCacheData on a later construction.
				if (parameter.out != null) {
					if (parameter.out.resultType == 2) {
						//cancel nothing
					} else if (parameter.out.resultType == 0) {
						for (SingleReportBean singleReportBean : reports) {
							if (mDataPreferences != null) {
								try {
									mDataPreferences.edit().remove(singleReportBean.reportId).apply();
								} catch (Exception e) {
									SinkLog.w(TAG, e);
								}
							}
						}
						if (mDataPreferences != null) {
							try {
								mDataPreferences.edit().commit();
							} catch (Exception e) {
								SinkLog.w(TAG, e);
							}
						}
					}
				}
			}
		};

		DataReport.onDataReport(bean, true);
	}

	/**
	 * Scans the whole queue on every trigger that is below the size threshold.
	 */
	private boolean hasImmediateEvent() {
		if (mReportQueue != null && mReportQueue.size() > 0) {
			for (SingleReportBean dataReportBean : mReportQueue) {
				if (dataReportBean.isImmediateEvent) {
					return true;
				}
			}
		}
		return false;
	}
}
