/*
 * Turns JSON text into the SDK's bean objects and serializes flat beans back into a JSONObject.
 * fromJson creates an instance of the requested class and dispatches on its runtime type. Beans
 * with only scalar fields go to the reflective fillObjectFields. Beans with nested objects or
 * arrays go to a dedicated parseX method, which reads the envelope and then calls fillObjectFields
 * on each inner object. Each parse method catches its own exceptions and logs the input, so a
 * failure leaves the bean partly filled rather than propagating. No state is shared between calls.
 */
package com.hpplay.sdk.sink.jsonwrapper;

import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.bean.ServerTaskBean;
import com.hpplay.sdk.sink.bean.TimeOutCheckBean;
import com.hpplay.sdk.sink.bean.cloud.AuthPreIdBean;
import com.hpplay.sdk.sink.bean.cloud.AuthSDKBean;
import com.hpplay.sdk.sink.bean.cloud.CIBNHeatBean;
import com.hpplay.sdk.sink.bean.cloud.CapbilityBean;
import com.hpplay.sdk.sink.bean.cloud.CastControlBean;
import com.hpplay.sdk.sink.bean.cloud.FunctionListBean;
import com.hpplay.sdk.sink.bean.cloud.HeartBeatBean;
import com.hpplay.sdk.sink.bean.cloud.IMDNSBean;
import com.hpplay.sdk.sink.bean.cloud.IMUploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastControlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastStatusBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.bean.cloud.RefreshQRBean;
import com.hpplay.sdk.sink.bean.cloud.ShortUrlBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.rights.bean.VipAuthResultBean;
import com.hpplay.sdk.sink.bean.cloud.VipResInfoBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.mediasource.MediaSourceBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStatusBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStopBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceServiceInfo;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.pass.bean.PassLeboBean;
import com.hpplay.sdk.sink.pass.bean.PassThirdBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.pass.bean.ReceiverPropertyBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.pincode.bean.PinCodeBean;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless utility with only static methods. Each parse method writes into the bean passed by the
 * caller. It allocates new sub-entities, assigning each to its parent before filling it, so an
 * exception midway leaves the earlier parts visible on the bean.
 */
@Deprecated
public class JsonWrapper {

    private static final String LOG_TAG = "JsonWrapper";


    /**
     * 按类型将json解析为实体，失败返回null
     */
    @Deprecated
    public static <T> T fromJson(String data, Class<T> type) {
        // Instantiation needs an accessible no-argument constructor. If type is an interface,
        // abstract or has no such constructor, newInstance throws, the catch below runs and the
        // caller gets null. For a List target, pass a concrete class such as ArrayList.class.
        try {
            T t = type.newInstance();
            //普通数据填充
            if (t instanceof AuthSDKBean.DataEntity.SwitchEntity || t instanceof AuthSDKBean.DataEntity.DlnaConfigEntity
                    || t instanceof CapbilityBean || t instanceof HeartBeatBean
                    || t instanceof NetCastCommandBean || t instanceof NetCastConnectBean
                    || t instanceof NetCastControlBean
                    || t instanceof NetCastMirrorBean
                    || t instanceof NetCastStatusBean || t instanceof NetCastUrlBean
                    || t instanceof NetCastUserBean || t instanceof NetPassBean
                    || t instanceof PlayerConfigBean.DataEntity
                    || t instanceof ADRequestBean
                    || t instanceof PraDeviceInfo || t instanceof LelinkDeviceBean
                    || t instanceof ServerTaskBean || t instanceof TimeOutCheckBean
                    || t instanceof ConnectBean || t instanceof AudioSecretStatusBean || t instanceof AudioSecretStopBean
                    || t instanceof DanmakuBean || t instanceof DanmakuPropertyBean
                    || t instanceof DescribeBean || t instanceof ErrorBean || t instanceof HarassBean
                    || t instanceof MediaBean || t instanceof PassLeboBean || t instanceof PassThirdBean
                    || t instanceof StaffBean || t instanceof AuthPreIdBean || t instanceof VipAuthResultBean.VipAuthDataEntity.AuthInfo
                    || t instanceof CIBNHeatBean || t instanceof IMUploadLogBean) {
                // These types have only int, long, double, boolean, String or Object fields that
                // fillObjectFields understands. A new flat bean must be added to this list, or it
                // falls through to the "miss bean" log and comes back unfilled.
                fillObjectFields(data, t);
            } else if (ApiSupport.findClassByName("com.hpplay.sdk.sink.api.UploadLogResult")
                    && t instanceof UploadLogResult) {
                //运行时UploadLogResult类可能不存在
                fillObjectFields(data, t);
            } else if (t instanceof AuthSDKBean) {
                // From here on, each branch covers a bean with nested objects or arrays that
                // reflection alone cannot fill. Order only matters for subclasses.
                // PlayerConfigBean.DataEntity is matched in the flat group above, while
                // PlayerConfigBean itself is handled further down.
                parseAuthSDKBean(data, (AuthSDKBean) t);
            } else if (t instanceof AuthSDKBean.DataEntity.ServListEntity) {
                parseServListEntity(data, (AuthSDKBean.DataEntity.ServListEntity) t);
            } else if (t instanceof CastControlBean) {
                parseCastControlBean(data, (CastControlBean) t);
            } else if (t instanceof IMDNSBean) {
                parseIMDNSBean(data, (IMDNSBean) t);
            } else if (t instanceof ModuleBean) {
                parseModuleBean(data, (ModuleBean) t);
            } else if (t instanceof MediaSourceBean) {
                parseMediaSourceBean(data, (MediaSourceBean) t);
            } else if (t instanceof PlayerConfigBean) {
                parsePlayerConfigBean(data, (PlayerConfigBean) t);
            } else if (t instanceof RefreshQRBean) {
                parseRefreshQRBean(data, (RefreshQRBean) t);
            } else if (t instanceof ShortUrlBean) {
                parseShortUrlBean(data, (ShortUrlBean) t);
            } else if (t instanceof SwitchBean) {
                parseSwitchBean(data, (SwitchBean) t);
            } else if (t instanceof ADBean) {
                parseADBean(data, (ADBean) t);
            } else if (t instanceof WaterMarkBean) {
                parseWaterMarkBean(data, (WaterMarkBean) t);
            } else if (t instanceof ConferenceServiceInfo) {
                parseConferenceServiceInfo(data, (ConferenceServiceInfo) t);
            } else if (t instanceof VipAuthResultBean) {
                parseVipAuthResultBean(data, (VipAuthResultBean) t);
            } else if (t instanceof VipResInfoBean) {
                parseVipResInfoBean(data, (VipResInfoBean) t);
            } else if (t instanceof List) {
                // The cast is unchecked. parseStringList appends each array element as a string to
                // the freshly created list, so the result is a list of strings whatever element
                // type the caller expects.
                parseStringList(data, (List<String>) t);
            } else if (t instanceof PinCodeBean) {
                parsePinCodeBean(data, (PinCodeBean) t);
            } else if (t instanceof FunctionListBean) {
                parseFunctionListBean(data, (FunctionListBean) t);
            } else if (t instanceof PluginInfoBean) {
                parsePluginInfoBean(data, (PluginInfoBean) t);
            } else if (t instanceof PlayerInfoBean) {
                parsePlayerInfoBean(data, (PlayerInfoBean) t);
            } else if (t instanceof ReceiverPropertyBean) {
                parseReceiverPropertyBean(data, (ReceiverPropertyBean) t);
            } else {
                // An unrecognised type is not an error here. The new, unfilled instance is still
                // returned below, so callers cannot tell it apart from a bean whose JSON had no
                // matching keys.
                SinkLog.e(LOG_TAG, "miss bean " + t);
            }
            // The helpers called above swallow their own exceptions, so malformed data usually
            // yields a default or partly filled instance rather than null. Null mainly signals
            // that the instance could not be created.
            return t;
        } catch (Exception e) {
            // Logs the exception and then the raw input, so a failed conversion can be matched to
            // the payload that caused it.
            SinkLog.w(LOG_TAG, e);
            SinkLog.w(LOG_TAG, "fromJson failed origin data: " + data);
            return null;
        }
    }

    /**
     * 填充实体类的基本类型及String、Object字段
     */
    @Deprecated
    public static void fillObjectFields(String data, Object t) {
        // Copies each JSON value into the public instance field whose name equals the key. The
        // names must match exactly, including case. Fields whose key is absent keep their initial
        // value. Fields of any type other than the six handled below are logged and left
        // untouched. Nested objects and lists are therefore the caller's job, which is why the
        // parseX methods fill them separately.
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            // getFields returns only public fields, including those inherited from public
            // superclasses. Package-private or protected fields are never filled.
            Field[] fields = t.getClass().getFields();
            for (Field field : fields) {
                field.setAccessible(true);
                // Static fields, enum constants and compiler-generated synthetic fields are
                // skipped, so only per-instance data fields are written.
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isPrivate(field.getModifiers())
                        && !field.isEnumConstant() && !field.isSynthetic()) {
                    // opt returns null for a missing key, and the loop continues, so absent keys
                    // leave defaults in place. A key present with JSON null is not skipped by this
                    // check; the typed opt calls below then decide the value written.
                    if (jsonObject.opt(field.getName()) == null) {
                        //说明json中并没有下发该字段，保持bean文件的初始值
                        continue;
                    }
                    // The type is matched on its string form. A primitive prints as its keyword,
                    // such as "int", and a class prints with a "class " prefix. Boxed types such
                    // as Integer, and generic types such as List<String>, therefore fall to the
                    // else branch.
                    String type = field.getGenericType().toString();
                    if ("int".equals(type)) {
                        // The typed opt calls convert when possible. For example, a JSON string
                        // "5" for an int field becomes 5. A value that cannot be converted gets
                        // the opt fallback rather than raising an error.
                        field.set(t, jsonObject.optInt(field.getName()));
                    } else if ("long".equals(type)) {
                        field.set(t, jsonObject.optLong(field.getName()));
                    } else if ("double".equals(type)) {
                        field.set(t, jsonObject.optDouble(field.getName()));
                    } else if ("boolean".equals(type)) {
                        field.set(t, jsonObject.optBoolean(field.getName()));
                    } else if ("class java.lang.String".equals(type)) {
                        field.set(t, jsonObject.optString(field.getName()));
                    } else if ("class java.lang.Object".equals(type)) {
                        field.set(t, jsonObject.opt(field.getName()));
                    } else {
                        // Unhandled field types are logged at info level and skipped, so the rest
                        // of the bean is still filled.
                        SinkLog.i(LOG_TAG, "can not recognized1 " + type + "" +
                                " " + field.getName() + " in " + t);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as data that is not a JSON object or an IllegalAccessException
            // from set, stops the loop. Fields already set keep their values. The exception is not
            // rethrown, so callers do not learn that filling stopped early.
            SinkLog.w(LOG_TAG, "json2CommonBean failed origin data: " + data);
        }
    }

    /**
     * Reverse of fillObjectFields. It writes each public, non-static field of the six supported
     * types into a new JSONObject under the field's name. Nested beans and lists are not
     * serialized. Each such field is logged and left out, so the result is flat.
     */
    @Deprecated
    public static JSONObject toJsonObject(Object t) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only public fields are visible here, matching what fillObjectFields reads, so a bean
            // serialized here and parsed back keeps its scalar fields.
            Field[] fields = t.getClass().getFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isPrivate(field.getModifiers())
                        && !field.isEnumConstant() && !field.isSynthetic()) {
                    String type = field.getGenericType().toString();
                    if ("int".equals(type) || "long".equals(type) || "double".equals(type)
                            || "boolean".equals(type) || "class java.lang.String".equals(type)
                            || "class java.lang.Object".equals(type)) {
                        // With org.json, putting a null value removes the key. A String or Object
                        // field that is null is therefore absent from the output rather than
                        // written as JSON null.
                        jsonObject.put(field.getName(), field.get(t));
                    } else {
                        SinkLog.w(LOG_TAG, "can not recognized2 " + field.getName()
                                + " in " + t);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early. The object is still returned with the fields put
            // so far, never null.
            SinkLog.w(LOG_TAG, e);
        }
        return jsonObject;
    }

    /**
     * Parses an envelope of {"status":..,"data":{..}}. The flat fields of data are filled
     * reflectively. The three nested objects serv_list, switch and dconf are then built by hand,
     * in that order. If any step throws, the later sub-entities stay unset while the earlier ones
     * remain assigned.
     */
    public static void parseAuthSDKBean(String data, AuthSDKBean authSDKBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            authSDKBean.status = jsonObject.optInt("status");
            // Only status is read before this lookup. When data is missing or not an object, the
            // status is still set but everything below is skipped by the exception path.
            JsonObjectWrapper dataJsonObject = jsonObject.getJsonObject("data");
            AuthSDKBean.DataEntity dataEntity = new AuthSDKBean.DataEntity();
            authSDKBean.data = dataEntity;
            //填充除servListEntity,switchEntity,dlnaConfigEntity外的属性
            fillObjectFields(dataJsonObject.toString(), dataEntity);
            JsonObjectWrapper servListJson = dataJsonObject.getJsonObject("serv_list");
            // serv_list is a nested object, so fillObjectFields above skipped it. The fields ver
            // and url_list are filled here. parseServListEntity performs the same steps when a
            // ServListEntity is parsed on its own.
            dataEntity.serv_list = new AuthSDKBean.DataEntity.ServListEntity();
            dataEntity.serv_list.ver = servListJson.optInt("ver");
            JsonArrayWrapper urlListJsons = servListJson.getJsonArray("url_list");
            dataEntity.serv_list.url_list = new ArrayList<>();
            // Each url_list element contributes one entry with name and url. An empty array leaves
            // an empty, non-null list.
            for (int i = 0; i < urlListJsons.length(); i++) {
                JsonObjectWrapper urlListJson = urlListJsons.getJsonObject(i);
                AuthSDKBean.DataEntity.ServListEntity.UrlListEntity urlListEntity = new AuthSDKBean.DataEntity.ServListEntity.UrlListEntity();
                urlListEntity.name = urlListJson.optString("name");
                urlListEntity.url = urlListJson.optString("url");
                dataEntity.serv_list.url_list.add(urlListEntity);
            }
            // The JSON key is "switch" but the bean field is switchX, because switch is a reserved
            // word in Java. The reflective fill cannot match them, so this object must be filled
            // explicitly.
            JsonObjectWrapper switchJson = dataJsonObject.getJsonObject("switch");
            dataEntity.switchX = new AuthSDKBean.DataEntity.SwitchEntity();
            dataEntity.switchX.sw_list = switchJson.optString("sw_list");
            dataEntity.switchX.ver = switchJson.optInt("ver");

            // The dconf object is read last. A failure while reading it leaves serv_list and
            // switchX already populated.
            JsonObjectWrapper dconfJson = dataJsonObject.getJsonObject("dconf");
            dataEntity.dconf = new AuthSDKBean.DataEntity.DlnaConfigEntity();
            dataEntity.dconf.ver = dconfJson.optInt("ver");
            dataEntity.dconf.dv = dconfJson.optString("dv");
            dataEntity.dconf.dv_url = dconfJson.optString("dv_url");
            dataEntity.dconf.dv_dec = dconfJson.optString("dv_dec");
            dataEntity.dconf.cmp_url = dconfJson.optString("cmp_url");
            dataEntity.dconf.cmp = dconfJson.optString("cmp");
        } catch (Exception e) {
            // Only the input is logged, not the exception, so the failing key has to be found by
            // inspecting the payload.
            SinkLog.w(LOG_TAG, "json2AuthSDKBean failed origin data: " + data);
        }
    }

    /**
     * Reads status, then fills the flat fields of the data object into a new DataBean. The
     * DataBean is attached before filling, so a later failure still leaves a non-null data.
     */
    public static void parsePinCodeBean(String data, PinCodeBean pinCodeBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            pinCodeBean.status = jsonObject.optInt("status");
            JsonObjectWrapper dataObject = jsonObject.getJsonObject("data");
            PinCodeBean.DataBean dataBean = new PinCodeBean.DataBean();
            pinCodeBean.data = dataBean;
            fillObjectFields(dataObject.toString(), dataBean);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2PinCodeBean failed origin data: " + data);
        }
    }


    /**
     * Here the data key holds an array, not an object. Each element becomes one FuncInfo filled
     * reflectively, in array order.
     */
    public static void parseFunctionListBean(String data, FunctionListBean functionListBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            functionListBean.status = jsonObject.optInt("status");
            JsonArrayWrapper jsonArrayWrapper = jsonObject.getJsonArray("data");
            // A missing or empty data array returns early with status set and data left unset.
            // Callers must check data for null even when status is present.
            if (jsonArrayWrapper == null || jsonArrayWrapper.length() <= 0)
                return;
            FunctionListBean.FunctionDataEntity functionDataEntity = new FunctionListBean.FunctionDataEntity();
            functionListBean.data = functionDataEntity;
            functionDataEntity.funcList = new ArrayList<>();
            int length = jsonArrayWrapper.length();
            for (int i = 0; i < length; i++) {
                JsonObjectWrapper jsonObjectWrapper = jsonArrayWrapper.getJsonObject(i);
                FunctionListBean.FunctionDataEntity.FuncInfo funcInfo = new FunctionListBean.FunctionDataEntity.FuncInfo();
                fillObjectFields(jsonObjectWrapper.toString(), funcInfo);
                functionDataEntity.funcList.add(funcInfo);
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2FunctionListBean failed origin data: " + data);
        }
    }

    /**
     * Reads status, then a data object holding two arrays: pluginInfoList, then disabledList. Both
     * lists are created empty before either array is read, so a failure in the second loop still
     * leaves the first list complete.
     */
    public static void parsePluginInfoBean(String data, PluginInfoBean pluginInfoBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            pluginInfoBean.status = jsonObject.optInt("status");
            JsonObjectWrapper dataJson = jsonObject.getJsonObject("data");
            // When no data object is returned, only status is set and data stays unset.
            if (dataJson == null)
                return;

            PluginInfoBean.DataBean dataBean = new PluginInfoBean.DataBean();
            pluginInfoBean.data = dataBean;
            dataBean.pluginInfoList = new ArrayList<>();
            dataBean.disabledList = new ArrayList<>();
            // The length is read straight from the array with no null check. If the key is absent,
            // the result depends on what getJsonArray returns for a missing key; an exception
            // would be caught below, leaving both lists as they were at that point.
            JsonArrayWrapper pluginInfoBeans = dataJson.getJsonArray("pluginInfoList");
            int length = pluginInfoBeans.length();
            for (int i = 0; i < length; i++) {
                JsonObjectWrapper jsonObjectWrapper = pluginInfoBeans.getJsonObject(i);
                PluginInfoBean.DataBean.PluginInfoListBean pluginInfoListBean = new PluginInfoBean.DataBean.PluginInfoListBean();
                fillObjectFields(jsonObjectWrapper.toString(), pluginInfoListBean);
                dataBean.pluginInfoList.add(pluginInfoListBean);
            }

            // The same element-by-element reflective fill as above, producing DisabledListBean
            // entries in array order.
            JsonArrayWrapper disabledListBeans = dataJson.getJsonArray("disabledList");
            length = disabledListBeans.length();
            for (int i = 0; i < length; i++) {
                JsonObjectWrapper jsonObjectWrapper = disabledListBeans.getJsonObject(i);
                PluginInfoBean.DataBean.DisabledListBean disabledListBean = new PluginInfoBean.DataBean.DisabledListBean();
                fillObjectFields(jsonObjectWrapper.toString(), disabledListBean);
                dataBean.disabledList.add(disabledListBean);
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2PluginBeann failed origin data: " + data);
        }
    }

    /**
     * Parses a standard status/data envelope whose data object has only flat fields. The
     * DataEntity is attached before the reflective fill.
     */
    public static void parseCastControlBean(String data, CastControlBean castControlBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            castControlBean.status = jsonObject.optInt("status");
            JsonObjectWrapper dataJsonObject = jsonObject.getJsonObject("data");
            CastControlBean.DataEntity dataEntity = new CastControlBean.DataEntity();
            castControlBean.data = dataEntity;
            fillObjectFields(dataJsonObject.toString(), dataEntity);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2CastControlBean failed origin data: " + data);
        }
    }

    /**
     * Reads status and the single server string from the data object. Other keys inside data are
     * ignored.
     */
    public static void parseIMDNSBean(String data, IMDNSBean imdnsBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            imdnsBean.status = jsonObject.optInt("status");
            JsonObjectWrapper dataJsonObject = jsonObject.getJsonObject("data");
            IMDNSBean.DataBean dataBean = new IMDNSBean.DataBean();
            imdnsBean.data = dataBean;
            // optString gives the opt fallback when server is absent, so a missing value is not
            // reported as an error.
            dataBean.server = dataJsonObject.optString("server");
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2IMDNSBean failed origin data: " + data);
        }
    }

    /**
     * Parses a status/data envelope and fills the flat fields of data into a
     * ModuleBean.DataEntity.
     */
    public static void parseModuleBean(String data, ModuleBean moduleBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            moduleBean.status = jsonObject.optInt("status");
            JsonObjectWrapper dataJsonObject = jsonObject.getJsonObject("data");
            ModuleBean.DataEntity dataEntity = new ModuleBean.DataEntity();
            moduleBean.data = dataEntity;
            fillObjectFields(dataJsonObject.toString(), dataEntity);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2ModuleBean failed origin data: " + data);
        }
    }

    /**
     * Parses a status/data envelope and fills the flat fields of data into a
     * MediaSourceBean.DataEntity.
     */
    public static void parseMediaSourceBean(String data, MediaSourceBean mediaSourceBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            mediaSourceBean.status = jsonObject.optInt("status");
            JsonObjectWrapper dataJsonObject = jsonObject.getJsonObject("data");
            MediaSourceBean.DataEntity dataEntity = new MediaSourceBean.DataEntity();
            mediaSourceBean.data = dataEntity;
            fillObjectFields(dataJsonObject.toString(), dataEntity);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2MediaSourceBean failed origin data: " + data);
        }
    }

    /**
     * Parses a status/data envelope. The inner DataEntity is the same type that fromJson also
     * fills directly when it is requested on its own.
     */
    public static void parsePlayerConfigBean(String data, PlayerConfigBean playerConfigBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            playerConfigBean.status = jsonObject.optInt("status");
            JsonObjectWrapper dataJsonObject = jsonObject.getJsonObject("data");
            PlayerConfigBean.DataEntity dataEntity = new PlayerConfigBean.DataEntity();
            playerConfigBean.data = dataEntity;
            fillObjectFields(dataJsonObject.toString(), dataEntity);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2PlayerConfigBean failed origin data: " + data);
        }
    }

    /**
     * Parses a status/data envelope and fills the flat fields of data into a
     * RefreshQRBean.DataEntity.
     */
    public static void parseRefreshQRBean(String data, RefreshQRBean refreshQRBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            refreshQRBean.status = jsonObject.optInt("status");
            JsonObjectWrapper dataJsonObject = jsonObject.getJsonObject("data");
            RefreshQRBean.DataEntity dataEntity = new RefreshQRBean.DataEntity();
            refreshQRBean.data = dataEntity;
            fillObjectFields(dataJsonObject.toString(), dataEntity);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2RefreshQRBean failed origin data: " + data);
        }
    }

    /**
     * Parses a status/data envelope and fills the flat fields of data into a
     * ShortUrlBean.DataEntity.
     */
    public static void parseShortUrlBean(String data, ShortUrlBean shortUrlBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            shortUrlBean.status = jsonObject.optInt("status");
            JsonObjectWrapper dataJsonObject = jsonObject.getJsonObject("data");
            ShortUrlBean.DataEntity dataEntity = new ShortUrlBean.DataEntity();
            shortUrlBean.data = dataEntity;
            fillObjectFields(dataJsonObject.toString(), dataEntity);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2ShortUrlBean failed origin data: " + data);
        }
    }

    /**
     * Unlike the envelope parsers, SwitchBean is read from the top-level object. Flat fields are
     * filled first. The three nested objects playTimeOut, invalidDev and CIBN_BK are then built
     * with explicit fallback values.
     */
    public static void parseSwitchBean(String data, SwitchBean switchBean) {
        try {
            // This runs first because the nested objects cannot be filled reflectively. Their
            // fields are of bean types, which fillObjectFields logs and skips.
            fillObjectFields(data, switchBean);
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);

            JsonObjectWrapper playTimeOutJson = jsonObject.getJsonObject("playTimeOut");
            SwitchBean.PlayTimeOutBean playTimeOutBean = new SwitchBean.PlayTimeOutBean();
            switchBean.playTimeOut = playTimeOutBean;
            // The second argument is the fallback when the key is absent. For example,
            // {"playTimeOut":{"enable":0}} gives enable 0 and timeOut 10.
            playTimeOutBean.enable = playTimeOutJson.optInt("enable", 1);
            playTimeOutBean.timeOut = playTimeOutJson.optInt("timeOut", 10);

            JsonObjectWrapper invalidDevJson = jsonObject.getJsonObject("invalidDev");
            SwitchBean.InvalidDevBean invalidDevBean = new SwitchBean.InvalidDevBean();
            switchBean.invalidDev = invalidDevBean;
            // Fallbacks here are st 0, interval 1 and invalidTime 24. For example,
            // {"invalidDev":{"st":1}} keeps interval 1 and invalidTime 24.
            invalidDevBean.st = invalidDevJson.optInt("st", 0);
            invalidDevBean.interval = invalidDevJson.optInt("interval", 1);
            invalidDevBean.invalidTime = invalidDevJson.optInt("invalidTime", 24);

            // CIBN_BK is read without explicit fallbacks. It comes last, so a failure here leaves
            // playTimeOut and invalidDev already set.
            JsonObjectWrapper cibnBkJson = jsonObject.getJsonObject("CIBN_BK");
            SwitchBean.CIBNCastControlBean cibnCastControlBean = new SwitchBean.CIBNCastControlBean();
            switchBean.CIBN_BK = cibnCastControlBean;
            cibnCastControlBean.enable = cibnBkJson.optInt("enable");
            cibnCastControlBean.url = cibnBkJson.optString("url");
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2SwitchBean failed origin data: " + data);
        }
    }

    /**
     * Parses status, then the makes array inside data. Each element becomes a MarkBean filled
     * reflectively and appended in order. An empty array leaves an empty list.
     */
    public static void parseWaterMarkBean(String data, WaterMarkBean waterMarkBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            waterMarkBean.status = jsonObject.optInt("status");
            JsonObjectWrapper dataJsonObject = jsonObject.getJsonObject("data");
            WaterMarkBean.DataEntity dataEntity = new WaterMarkBean.DataEntity();
            waterMarkBean.data = dataEntity;
            dataEntity.makes = new ArrayList<WaterMarkBean.DataEntity.MarkBean>();
            // The list was created before this lookup, so if makes is missing or bad, data.makes
            // is an empty list rather than null.
            JsonArrayWrapper makesJsonArray = dataJsonObject.getJsonArray("makes");
            for (int i = 0; i < makesJsonArray.length(); i++) {
                JsonObjectWrapper makesJson = makesJsonArray.getJsonObject(i);
                WaterMarkBean.DataEntity.MarkBean markBean = new WaterMarkBean.DataEntity.MarkBean();
                fillObjectFields(makesJson.toString(), markBean);
                dataEntity.makes.add(markBean);
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2WatermarkBean failed origin data: " + data);
        }
    }


    /**
     * Reads the top-level counters, then builds one DataBean per element of the data array. For
     * each element it fills the flat fields, then the sd object, the tpurl and tpurl2 string
     * arrays, the optional tpurlArr monitors and the subCreative object. An exception in any
     * element stops the loop. Earlier elements stay in adBean.data; the failing one is not added.
     */
    public static void parseADBean(String data, ADBean adBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            adBean.status = jsonObject.optInt("status");
            adBean.adrnum = jsonObject.optInt("adrnum");
            adBean.adtout = jsonObject.optInt("adtout");
            // The inner catch keeps a failure on spacetime from skipping the rest of the parse.
            // status, adrnum and adtout are already set by then.
            try {
                adBean.spacetime = jsonObject.optInt("spacetime");
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, "json2ADBean optInt spacetime:" + e);
            }
            // adBean.data is replaced with a new list before the loop. A re-used bean does not
            // keep entries from an earlier parse.
            JsonArrayWrapper dataJsonArray = jsonObject.getJsonArray("data");
            adBean.data = new ArrayList<>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JsonObjectWrapper dataJson = dataJsonArray.getJsonObject(i);
                ADBean.DataBean dataBean = new ADBean.DataBean();
                fillObjectFields(dataJson.toString(), dataBean);
                // The sd key holds an object, so only its ef value is copied into a fresh SdBean.
                JsonObjectWrapper sdObject = dataJson.getJsonObject("sd");
                dataBean.sd = new ADBean.DataBean.SdBean();
                dataBean.sd.ef = sdObject.optInt("ef");
                // These two lists are always created, so after a successful element they are
                // non-null even when the arrays are empty.
                dataBean.tpurl = new ArrayList<>();
                dataBean.tpurl2 = new ArrayList<>();
                JsonArrayWrapper tpurl = dataJson.getJsonArray("tpurl");
                JsonArrayWrapper tpurl2 = dataJson.getJsonArray("tpurl2");
                for (int j = 0; j < tpurl.length(); j++) {
                    dataBean.tpurl.add(tpurl.optString(j));
                }
                for (int j = 0; j < tpurl2.length(); j++) {
                    dataBean.tpurl2.add(tpurl2.optString(j));
                }
                // The assignment to JSONArray shows that JsonArrayWrapper is usable as a
                // JSONArray. tpurlArr is optional: when absent or empty, the field is left as the
                // bean initialised it.
                JSONArray tpurlArr = dataJson.getJsonArray("tpurlArr");
                if (tpurlArr != null && tpurlArr.length() > 0) {
                    dataBean.tpurlArr = new ArrayList<>();
                    int size = tpurlArr.length();
                    for (int j = 0; j < size; j++) {
                        ADBean.DataBean.CustomMonitorBean customMonitorBean = new ADBean.DataBean.CustomMonitorBean();
                        JSONObject tpurlArrJson = tpurlArr.getJSONObject(j);
                        // getDouble throws when time is missing or not numeric. The exception
                        // leaves this element unadded and ends the whole data loop. mtors, by
                        // contrast, is read with optJSONArray and may be absent.
                        customMonitorBean.time = tpurlArrJson.getDouble("time");
                        JSONArray mtorsJson = tpurlArrJson.optJSONArray("mtors");
                        if (mtorsJson != null && mtorsJson.length() > 0) {
                            customMonitorBean.mtors = new ArrayList<>();
                            int mtorsSize = mtorsJson.length();
                            for (int k = 0; k < mtorsSize; k++) {
                                customMonitorBean.mtors.add(mtorsJson.optString(k));
                            }
                        }
                        dataBean.tpurlArr.add(customMonitorBean);
                    }
                }

                // subCreative is filled reflectively for its flat fields. Its tpurl and tpurl2
                // arrays are then copied by hand, because list fields are skipped by
                // fillObjectFields.
                JsonObjectWrapper subCreativeObject = dataJson.getJsonObject("subCreative");
                ADBean.DataBean.SubCreativeBean subCreativeBean = new ADBean.DataBean.SubCreativeBean();
                fillObjectFields(subCreativeObject.toString(), subCreativeBean);
                dataBean.subCreative = subCreativeBean;
                JsonArrayWrapper subCreativeTpurlJson = subCreativeObject.getJsonArray("tpurl");
                JsonArrayWrapper subCreativeTpurl2Json = subCreativeObject.getJsonArray("tpurl2");
                // Unlike the top-level tpurl lists, these are only created when the array has
                // elements. With an empty array the field keeps its initial value, which may be
                // null.
                if (subCreativeTpurlJson.length() > 0) {
                    dataBean.subCreative.tpurl = new ArrayList<>();
                    for (int j = 0; j < subCreativeTpurlJson.length(); j++) {
                        dataBean.subCreative.tpurl.add(subCreativeTpurlJson.optString(j));
                    }
                }
                if (subCreativeTpurl2Json.length() > 0) {
                    dataBean.subCreative.tpurl2 = new ArrayList<>();
                    for (int j = 0; j < subCreativeTpurl2Json.length(); j++) {
                        dataBean.subCreative.tpurl2.add(subCreativeTpurl2Json.optString(j));
                    }
                }
                // The element is added only after all of its parts parsed, so adBean.data never
                // holds a half-built DataBean.
                adBean.data.add(dataBean);
            }
        } catch (Exception e) {
            // Logs the exception itself as well as the input, unlike most parse methods here,
            // which log only the input.
            SinkLog.w(LOG_TAG, e);
            SinkLog.w(LOG_TAG, "json2ADBean failed origin data: " + data);
        }
    }


    /**
     * Reads the top-level manifestVer, append and msgType. Each object in serviceInfos then
     * becomes a ServiceInfo filled reflectively and appended in array order.
     */
    public static void parseConferenceServiceInfo(String data, ConferenceServiceInfo conferenceServiceBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            conferenceServiceBean.manifestVer = jsonObject.optInt("manifestVer");
            conferenceServiceBean.append = jsonObject.optBoolean("append");
            conferenceServiceBean.msgType = jsonObject.optInt("msgType");

            JsonArrayWrapper jsonArray = jsonObject.getJsonArray("serviceInfos");
            conferenceServiceBean.serviceInfos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JsonObjectWrapper jsonObjectWrapper = jsonArray.getJsonObject(i);
                ConferenceServiceInfo.ServiceInfo serviceInfo = new ConferenceServiceInfo.ServiceInfo();
                fillObjectFields(jsonObjectWrapper.toString(), serviceInfo);
                conferenceServiceBean.serviceInfos.add(serviceInfo);
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2ConferenceServiceInfo failed origin data: " + data);
        }
    }

    /**
     * Fills the flat fields of the top-level object, then the nested aes object separately. The
     * first pass skips aes because its type is not one of the scalar types fillObjectFields
     * handles.
     */
    public static void parsePlayerInfoBean(String data, PlayerInfoBean playerInfoBean) {
        try {
            fillObjectFields(data, playerInfoBean);
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            // A failure here leaves the top-level fields filled and aes unset.
            JsonObjectWrapper aesJob = jsonObject.getJsonObject("aes");
            PlayerInfoBean.AesBean aesBean = new PlayerInfoBean.AesBean();
            playerInfoBean.aes = aesBean;
            fillObjectFields(aesJob.toString(), aesBean);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2PlayerInfoBean failed origin data: " + data);
        }
    }

    /**
     * Uses org.json directly rather than the wrappers. data is set only when the data object
     * exists and has at least one key, so an empty {} leaves data null.
     */
    private static void parseVipAuthResultBean(String data, VipAuthResultBean bean) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            bean.status = jsonObject.optInt("status");
            JSONObject jsonData = jsonObject.optJSONObject("data");
            // For example, {"status":200,"data":{}} sets status to 200 and nothing else.
            if (jsonData != null && jsonData.length() > 0) {
                VipAuthResultBean.VipAuthDataEntity data1 = new VipAuthResultBean.VipAuthDataEntity();
                bean.data = data1;
                data1.code = jsonData.optInt("code");
                data1.sign = jsonData.optString("sign");
                data1.stime = jsonData.optString("stime");
                JSONArray authInfo = jsonData.optJSONArray("authinfo");
                if (authInfo != null && authInfo.length() > 0) {
                    data1.authinfo = new ArrayList<>();
                    int length = authInfo.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject authInfoData = authInfo.optJSONObject(i);
                        VipAuthResultBean.VipAuthDataEntity.AuthInfo ai = new VipAuthResultBean.VipAuthDataEntity.AuthInfo();
                        // optJSONObject returns null for a non-object element, and toString on it
                        // throws. That ends parsing with authinfo holding only the earlier
                        // entries.
                        fillObjectFields(authInfoData.toString(), ai);
                        data1.authinfo.add(ai);
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
    }

    /**
     * Reads status, then a data array of objects. Each object becomes one DataEntity filled
     * reflectively, in order.
     */
    private static void parseVipResInfoBean(String data, VipResInfoBean bean) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            bean.status = jsonObject.optInt("status");
            JSONArray authInfo = jsonObject.optJSONArray("data");
            // A missing or empty array returns with data left unset, so callers see null rather
            // than an empty list.
            if (authInfo == null || authInfo.length() <= 0)
                return;
            bean.data = new ArrayList<>();
            int length = authInfo.length();
            for (int i = 0; i < length; i++) {
                JSONObject authInfoData = authInfo.optJSONObject(i);
                VipResInfoBean.DataEntity ai = new VipResInfoBean.DataEntity();
                fillObjectFields(authInfoData.toString(), ai);
                bean.data.add(ai);
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
    }

    /**
     * Standalone form of the serv_list step in parseAuthSDKBean, used when fromJson is asked for a
     * ServListEntity. The JSON here is the serv_list object itself, not the auth envelope.
     */
    public static void parseServListEntity(String data, AuthSDKBean.DataEntity.ServListEntity servListEntity) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            servListEntity.ver = jsonObject.optInt("ver");
            JsonArrayWrapper urlListJsons = jsonObject.getJsonArray("url_list");
            servListEntity.url_list = new ArrayList<>();
            for (int j = 0; j < urlListJsons.length(); j++) {
                JsonObjectWrapper urlListJson = urlListJsons.getJsonObject(j);
                AuthSDKBean.DataEntity.ServListEntity.UrlListEntity urlListEntity = new AuthSDKBean.DataEntity.ServListEntity.UrlListEntity();
                urlListEntity.name = urlListJson.optString("name");
                urlListEntity.url = urlListJson.optString("url");
                servListEntity.url_list.add(urlListEntity);
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2AuthSDKBeanServListEntity failed origin data: " + data);
        }
    }

    /**
     * Reads manifestVer, action and propertyId, then copies the value array into a String array of
     * the same length.
     */
    public static void parseReceiverPropertyBean(String data, ReceiverPropertyBean receiverPropertyBean) {
        try {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(data);
            receiverPropertyBean.manifestVer = jsonObject.optInt("manifestVer");
            receiverPropertyBean.action = jsonObject.optInt("action");
            receiverPropertyBean.propertyId = jsonObject.optString("propertyId");

            JsonArrayWrapper valueJsonArray = jsonObject.getJsonArray("value");
            // value is assigned only after the whole array is copied. An empty or missing array,
            // or a failure on any element, leaves the field at its previous value.
            if (valueJsonArray != null && valueJsonArray.length() > 0) {
                String[] value = new String[valueJsonArray.length()];
                for (int i = 0; i < valueJsonArray.length(); i++) {
                    value[i] = valueJsonArray.getString(i);
                }
                receiverPropertyBean.value = value;
            }
        } catch (Exception e) {
            // Failures are logged at info level here, whereas the other parse methods log at warn
            // level.
            SinkLog.i(LOG_TAG, "json2ReceiverPropertyBean failed origin data: " + data);
        }
    }

    /**
     * Appends the string form of each element of a top-level JSON array to the given list, without
     * clearing it first. Invalid input adds nothing.
     */
    public static void parseStringList(String data, List<String> list) {
        try {
            JsonArrayWrapper jsonArray = new JsonArrayWrapper(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString converts non-string elements to their text form. For example, [1,"a"]
                // appends "1" and "a".
                list.add(jsonArray.optString(i));
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "json2List failed origin data: " + data);
        }
    }

}
