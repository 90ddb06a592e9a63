/*
 * Defines code strings for service and cast statistics (sn type ids, st categories, pos results)
 * and carries one event's values, which toJson hands to JsonMapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;

import org.json.JSONObject;

public class BusinessDataBean {
	// 大 id
	public static final String SN_SDK_SERVICE_LELINK = "101";
	public static final String SN_SDK_SERVICE_DING = "103";
	public static final String SN_SDK_SERVICE_BLE = "104";
	public static final String SN_SDK_SERVICE_SONIC = "105";
	public static final String SN_SDK_SERVICE_PINCODE = "106";
	public static final String SN_SDK_SERVICE_QRCODE = "107";
	/**
	 * Shares the value "101" with SN_SDK_SERVICE_LELINK, so an sn value alone does not tell the
	 * two apart.
	 */
	public static final String SN_SDK_CAST_MIRROR = "101";
	public static final String SN_SDK_CAST_URL = "102";
	//  详细业务数据统计
	public static final String ST_SDK_SERVICE = "13501";
	public static final String ST_SDK_CAST = "13503";
	// 详细业务结果
	public static final String POS_SDK_CAST_HARASS_DIALOG = "01";
	public static final String POS_SDK_CAST_HARASS_ALLOW = "02";
	public static final String POS_SDK_CAST_HARASS_REJECT = "03";
	public static final String POS_SDK_CAST_HARASS_TIMEOUT= "04";
	public static final String POS_SDK_CAST_HARASS_PREEMPT = "05";
	public static final String POS_SDK_CAST_HARASS_BLACKLIST = "06";
	
	public String sn;// 描述业务类型
	public String st;// 描述业务类别
	public String pos;// 标识每个具体的阶段
	public String status;// status 错误码
	public String duration;// 该阶段所用时间
	public String errorcode;

	/**
	 * Conversion is delegated entirely to JsonMapper.toJsonObject with this bean.
	 */
	public JSONObject toJson() {
		return JsonMapper.toJsonObject(this);
	}
}
