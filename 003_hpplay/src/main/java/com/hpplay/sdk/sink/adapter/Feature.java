/*
 * Decides how the receiving side plays media and mirrored screens on the current device, along
 * with volume stream, wake-up, Bluetooth advertising and build-flavour switches. Many decision
 * methods use a fixed priority: first a value stored through Preference by the API, then an
 * override field of the cloud PlayerConfigBean.DataEntity, where 0 usually means no opinion, and
 * only then hard-coded checks on manufacturer, model, decoder name and API level read from
 * Session, FeatureProperty and DeviceProperties. Every member is static. Shared state is limited
 * to the cached reset-player setting, the cached B2B answer, the signal-source flag and the
 * ConfigControl flags written by updateCHFeature. Within a method the first matching rule returns,
 * so the order of checks decides which device gets which answer.
 */
package com.hpplay.sdk.sink.adapter;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.api.BleAdvertisePublishState;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.feature.PlayerconfigSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Constants;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.ReportHelper;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.decoder.Decoder;
import com.hpplay.sdk.sink.util.shell.ShellExecutor;

import java.lang.reflect.Method;
import java.util.List;

public class Feature {
	private static final String TAG = "Feature";
	/**
	 * Results of getMirrorLowlatencyType: DEPEND_SURFACE (0) is the fall-through result when no
	 * rule forces ON (1) or OFF (2). The Preference and cloud values are mapped onto these numbers
	 * rather than returned raw.
	 */
	public static final int LOWLATENCY_TYPE_DEPEND_SURFACE = 0;
	public static final int LOWLATENCY_TYPE_ON = 1;
	public static final int LOWLATENCY_TYPE_OFF = 2;

	/**
	 * Results of getPTSUnit: 0 for microseconds and 1 for milliseconds. The cloud mpu field uses a
	 * different numbering and is translated in that method.
	 */
	private static final int PTS_UNIT_US = 0;
	private static final int PTS_UNIT_MS = 1;
	/**
	 * Build flavours compared with BuildConfigSupport.getFeatureProduct(). isSdkFree,
	 * getConferenceType, isReverseControlEnable, isPlayListEnable and isPreemptRestrictedEnable
	 * branch on these numbers, so renumbering them changes what each flavour may do.
	 */
	public static final int PRODUCT_PUBLIC = 0;
	public static final int PRODUCT_BUSINESS = 1;
	public static final int PRODUCT_CONFERENCE_GENERAL = 2;
	public static final int PRODUCT_CONFERENCE_BAIDU = 3;
	public static final int PRODUCT_BASIC = 4;
	public static final int PRODUCT_ADVANCED = 5;
	public static final int PRODUCT_HOTEL = 6;
	public static final int PRODUCT_CONFERENCE = 7;

	public static final String SDK_AMLOGIC = "amlogic";
	public static final String SDK_CHANGHONG = "changhong";
	public static final String SDK_FENGXING = "fengxing";
	public static final String SDK_HENANYOUXIAN = "henanyouxian";
	public static final String SDK_HISENSE = "hisense";
	public static final String SDK_HISI = "hisi";
	public static final String SDK_HUASHU = "huashu";
	public static final String SDK_JYD = "jyd";
	public static final String SDK_KONKA = "konka";
	public static final String SDK_LEBOAPK = "leboapk";
	public static final String SDK_LETV = "letv";
	public static final String SDK_M202 = "m202";
	public static final String SDK_MI = "mi";
	public static final String SDK_MIEX = "miex";
	public static final String SDK_PPTV = "PPTV";
	public static final String SDK_REPORTTEST = "reporttest";
	public static final String SDK_SKYWORTHBOX = "skyworthbox";
	public static final String SDK_TCL = "tcl";
	public static final String SDK_TCL1968 = "tcl968";
	public static final String SDK_YOUKU = "youku";
	public static final String SDK_YUNCE = "yunce";
	public static final String SDK_YUNOS = "yunos";
	public static final String SDK_ZTE = "zte";

	public static final String APK_GUANFANG = "guanfang";
	public static final String APK_TCL = "tcl";
	public static final String APK_PPTV = "pptv";
	public static final String APK_HUALU = "hualu";
	public static final String APK_MGTV = "mgtv";
	public static final String APK_ZTEPRO = "ztepro";
	public static final String APK_GIMI = "GIMI";
	public static final String APK_XIAOMI = "xiaomi";
	public static final String APK_PPTVBOX = "pptvbox";
	public static final String APK_GUANGQU = "guangqu";
	public static final String APK_JINSHANJINMEI = "jinshanjinmei";
	public static final String APK_JCG_H3 = "jcgleboh3";
	public static final String APK_SHUMASHIXUN = "shumashixun";
	// MANUFACTURER
	public static final String MANUFACTURER_AMLOGIC = "amlogic";
	/**
	 * Vendor, model and product strings that the device checks below compare with Session or
	 * DeviceProperties values. Most comparisons use equalsIgnoreCase, but some use equals,
	 * contains or startsWith, so changing the case or spelling of a value can change which devices
	 * match.
	 */
	public static final String MANUFACTURER_HISI = "Hisilicon";
	public static final String MANUFACTURER_MTK = "mtk";
	public static final String MANUFACTURER_CHANGHONG = "changhong";
	public static final String MANUFACTURER_LETV = "letv";
	public static final String MANUFACTURER_RK = "rockchip";
	public static final String MANUFACTURER_TELECHIPS = "telechips";
	public static final String MANUFACTURER_OPPO = "oppo";
	public static final String MANUFACTURER_HAIER = "haier";
	public static final String MANUFACTURER_HAIER_962 = "HRA962";
	public static final String MANUFACTURER_HUAWEI = "huawei";
	public static final String MANUFACTURER_MID = "mid";
	public static final String MANUFACTURER_SHARP = "sharp";
	public static final String MANUFACTURER_DOMY = "DomyBox";
	public static final String MANUFACTURER_DOMYBOX = "sunniwell";

	public static final String MANUFACTURER_SKYWORTH = "skyworthdigital";
	public static final String MANUFACTURER_SKYWORTHRT = "skyworthdigitalrt";
	public static final String MANUFACTURER_MBX = "MBX";
	public static final String MANUFACTURER_PHICOMM = "phicomm";
	public static final String MANUFACTURER_CHUANGWEI_I71S="i71S";
	public static final String MANUFACTURER_CHUANGWEI_Q2001="Q2001";

	public static final String MANUFACTURER_XIAOMI = "xiaomi";
	public static final String MANUFACTURER_AW = "allwinner";
	
	public static final String MANUFACTURER_HISENSE = "hisense";
    public static final String MANUFACTURER_QUALCOMM = "qualcomm";
	public static final String  MANUFACTURER_V31103 = "V31103";
	public static final String MANUFACTURER_FIBERHOME = "Fiberhome";
	public static final String MANUFACTURER_FFALCON = "ffalcon";
	public static final String MANUFACTURER_SONY = "Sony";
	public static final String MANUFACTURER_WHALEY_TECHNOLOGUY = "Whaley Technology Co.,Ltd";
	public static final String MODEL_LETV_MAX4_70 = "Letv Max4-70";
	public static final String MODEL_KONKA_551 = "Konka Android TV 551";
	/**
	 * Despite their prefix, MANUFACTURER_MS01K, MANUFACTURER_MS01KS and MANUFACTURER_V31103 are
	 * compared against the model string in getMirrorLowlatencyType and isMirrorReconfigure, not
	 * against the manufacturer.
	 */
	public static final String MANUFACTURER_MS01K = "MS01K";

	public static final String MANUFACTURER_SKYWORTH_ONLY = "Skyworth";
	public static final String MANUFACTURER_MS01KS = "MS01KS";
	public static final String MANUFACTURER_FENGMI ="fengmi";

	public static final String MANUFACTURER_TMALL ="tmall";

	public static final String PRODUCT_CHENGZI = "OBE_";
	public static final String PRODUCT_PETREL_FVD_P1 = "petrel_fvd_p1";
	public static final int NORMAL = 0;

	public static final int AUDIO_SECRET_NONSUPPORT = 0;
	public static final int AUDIO_SECRET_HISISUPPORT = 1;
	public static final int AUDIO_SECRET_MIC = 2;
	public static final int REDIRECT_OTHER_APP_NOT_SUPPORT = 0;

	public static final String MODEL_JMGO = "JmGO";
	public static final String MODEL_JMGO_J6 = "JmGO_J6";
	public static final String MODEL_JMGO_Q6 = "JmGO_Q6";
	public static final String MODEL_JMGO_Q8 = "JmGO_Q8";
	public static final String MODEL_JMGO_M201 = "m201";


	public static final String MODEL_LB_DongleAM = "LB_DongleAM";
	public static final String MODEL_RK3568 = "rk3568_r";
	public static final String MODEL_RK312X = "rk312x";
	public static final String MANUFACTURER_BMW ="BMW";
	public static final String MODEL_BMW_RSE22_EXT = "bmw_rse22_ext";
	// MANUFACTURER_HONOR
	public static final String MANUFACTURER_HONOR = "HONOR";

	public static final String PRODUCT_PUPPY = "puppy";
	public static final String PRODUCT_HACHI = "hachi";
	public static final String MODEL_IDEATV_K82 = "ideatv K82";
	public static final String MODEL_MOLLY = "molly";
	public static final String MODEL_TX6 = "TX6";
	public static final String MODEL_DM4036 = "DM4036";
	public static final String MODEL_DB2116 = "DB2116";

	public static final String MODEL_KONKA_V811 = "KONKA Android TV V811";
	public static final String MODEL_KONKA_648 = "Konka Android TV 648";

	public static final String MODEL_KONKA_9632 = "Konka Android TV 9632";

    public static final String MODEL_SKYWORTH_9R49_E368W = "Skyworth 9R49 E368W";
	public static final String MODEL_SKYWORTH_HI3751 = "Skyworth Hi3751V60064bit";
	public static final String MODEL_TCL_M7642 = "tcl_m7642";

	public static final String PRODUCT_CVTE_R34A5 = "r34a5";
	
	public static final String MODEL_DB = "DB";
	public static final String MODEL_F215U = "F215U";

	public static final String MODE_XGIMI_TV = "XGIMI TV";
	public static final String MODEL_XGIMI = "XGIMI";
	public static final String MODEL_XGIMI_MOVIN = "MOVIN";

	public static final String MANUFACTURER_PPTV = "pptv";
	public static final String MODEL_PPTV_BOX = "PPBOX";
	public static final String MODEL_DM = "DM";
	public static final String MODEL_BP2353X = "BP2353X";
	public static final String PRODUCT_XSHUAI_UFO = "XShuaiUFO";

	public static final String MODEL_HiTV_M1 = "HiTV-M1";
	public static final String MODEL_HZ32E35A = "HZ32E35A";
	public static final String MODEL_WTV55K1J = "WTV55K1J";

	public static final String MODEL_L65EA_BOP111A_S = "L65EA-BOP111A-S";
	public static final String MODEL_EI65S2A = "EI65S2A";
	public static final String MANUFACTURER_SAMSUNG = "Samsung";
	public static final String MODEL_55E3F_MAX = "55E3F-MAX";
	public static final String MODEL_58PUF7593_T3 = "58PUF7593_T3";
	public static final String MODEL_58PUF7664_T3 = "58PUF7664_T3";
	public static final String MODEL_65SUMTCCA_B = "Lcd_65sumtcca_b";
	public static final String MODEL_SUFOC470A = "LCD_xxSUFOC470A";
	public static final String MODEL_SUFOC5A = "LCD_xxSUFOC5A";
	//MI
	public static final String MODEL_MiBOX3_PRO = "MiBOX3_PRO";
	public static final String MODEL_MiBOX3S = "MiBOX3S";
	public static final String MODEL_MiTV4X = "MiTV4X";
	public static final String MODEL_MiTV4_ANSM0 = "MiTV4-ANSM0";
	public static final String MODEL_MiTV_ASTP0 = "MiTV-ASTP0";
	public static final String MODEL_MiTV_MFZP0 = "MiTV-MFZP0";
	public static final String MODEL_BAOFENG_TV = "BAOFENG_TV";
	public static final String MODEL_TMALL_MAGICBOX_T17 = "MagicBox_T17";
	
	/**
	 * Values returned by getConferenceType. 0 stands for a build that is not a conference flavour,
	 * and setGovernor and isTeleControlEable test for that 0.
	 */
	public static final int  CONFERENCE_GENERAL = 1;
	public static final int  CONFERENCE_BAIDU = 2;
	/**
	 * Cast-forbidden states. getForbiddenDes returns a localized message only for
	 * FORBIDDEN_HISENSE_SCAN and FORBIDDEN_HISENSE_PHONE, and an empty string for the others.
	 */
	public static final int FORBIDDEN_CAST_ALLOW = 0;
	public static final int FORBIDDEN_HISENSE_SCAN = 1;
	public static final int FORBIDDEN_HISENSE_PHONE = 2;
	public static final int FORBIDDEN_CAST_NOT_READY = 3;
    public static final int FORBIDDEN_HISENSE_BOOT_NAVIGATION = 4;
	public static final String MODEL_LETVX60 = "LeTVX60";

	/**
	 *Q3051 model
	 */
	public static final String MODEL_Q3051 = "Q3051";

	public static final String  MODEL_TIANJI = "ic421";
	public static final String MANUFACTURER_TCL = "tcl";
	public static final String MODE_MS918_H8800S_UDM = "TCL-CN-MS918-H8800S-UDM";
	public static final String MODE_MS848C_P8 = "TCL-CN-MS848C-P8";
    public static final String MODE_LETV_X4_40 = "X4-40";

	/**
	 * Reports the ConfigControl.IS_STICKY flag exactly as ConfigControl holds it; no device logic
	 * is applied here.
	 */
	public static  boolean isSticky(){
		return ConfigControl.IS_STICKY;
	}

	/**
	 * Cloud mft 1 forces 1 and mft 2 forces 0. A value of 0, any other value or a null entity
	 * falls through to one device rule: matching manufacturer, a lowercased decoder name with the
	 * Constants.CODEC_HISI prefix, a fixed ro.product.device value and exactly API 24 give 0.
	 * Every other device gets 1.
	 */
	public static int getMirrorFluencyType(PlayerConfigBean.DataEntity playerConfigDataEntity) {
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.mft){
				case 0:
					break;
				case 1:
					return 1;
				case 2:
					return 0;
			}
		}
		if (MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& Session.getInstance().getAVCName().toLowerCase().startsWith(Constants.CODEC_HISI)
				&& "Hi3751v551".equals(FeatureProperty.getProperty("ro.product.device")) && Build.VERSION.SDK_INT == 24) {
			SinkLog.i(TAG, "getMirrorFluencyType 0");
			return 0;
		}
		SinkLog.i(TAG, "getMirrorFluencyType 1");
		return 1;
	}

	// Smooth mode of the mirror player, set by api or by cloud config
	public static int getMirrorSmoothMode(PlayerConfigBean.DataEntity playerConfigDataEntity) {
		// -1 marks the smooth_mode preference as unset. Any other stored value, even one outside 0
		// and 1, is returned unchanged and beats the cloud config.
		int smoothMode = Preference.getInstance().getInt("smooth_mode", -1);
		if(smoothMode != -1){
			SinkLog.i(TAG, "getMirrorSmoothMode by api smoothMode:"+smoothMode);
		} else if(playerConfigDataEntity != null){
			// Cloud msm 2 selects mode 1. Values 0, 1 or anything else select 0, so the cloud can
			// turn smoothing on but never produces a third mode.
			switch (playerConfigDataEntity.msm){
				case 2:
					smoothMode = 1;
					break;
				default:
					smoothMode = 0;
					break;
			}
		} else{
			smoothMode = 0;
		}
		return smoothMode;
	}

	/**
	 * Lag checking stays on unless Preference disables it or cloud mlc is 2. mlc 0 and 1 both keep
	 * it on, and a null entity or an unknown mlc also means on.
	 */
	public static boolean getlagCheck(PlayerConfigBean.DataEntity playerConfigDataEntity){
		if(Preference.getInstance().disableLagCheck()){
			return false;
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.mlc){
				case 0:
					return true;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		return true;
	}

	/**
	 * Three layers decide. First the low_latency_1 preference: 0 gives OFF and 1 gives ON. Next
	 * cloud mllt: 1 gives DEPEND_SURFACE, 2 gives ON, 3 gives OFF and 0 means no opinion. Last
	 * comes a chain of device rules where the first match returns. When nothing matches, API 28
	 * and above gets OFF and older releases get DEPEND_SURFACE.
	 */
	public static int getMirrorLowlatencyType(Context context, PlayerConfigBean.DataEntity playerConfigDataEntity) {
		int low_latency_1 = Preference.getInstance().getInt("low_latency_1", -1);
		switch (low_latency_1){
			case 0:
				SinkLog.i(TAG, "getMirrorLowlatencyType OFF by api");
				return 2;
			case 1:
				SinkLog.i(TAG, "getMirrorLowlatencyType ON by api");
				return 1;
			default:
				if(playerConfigDataEntity != null){
					switch (playerConfigDataEntity.mllt){
						case 0:
							break;
						case 1:
							return 0;
						case 2:
							return 1;
						case 3:
							return 2;
					}
				}
				if (isLeBoDongleAM()) {
					return LOWLATENCY_TYPE_ON;
				}
				// The surface type is read once and used twice. Type 5 forces OFF before any
				// device rule runs. Type 2 forces ON only after every device rule below has had
				// the chance to return OFF.
				int mSurfaceType = Preference.getInstance().getInt("key_surface_type", 0);
				if (mSurfaceType == 5) {
					return LOWLATENCY_TYPE_OFF;
				}
				if ("TPV".equalsIgnoreCase(Session.getInstance().getManufacturer())
						&&  "PH1M_HK_9970A".equalsIgnoreCase(DeviceProperties.getProduct())) {
					SinkLog.i(TAG, "getMirrorLowlatencyType, PH1M_HK_9970A, close low latency ");
					return LOWLATENCY_TYPE_OFF;
				}
				if (isTCLMS848CDevice(context)) {
					SinkLog.i(TAG, "getMirrorLowlatencyType,isTCLMS848CDevice off");
					return LOWLATENCY_TYPE_OFF;
				}
				if ("KONKA Android TV V810".equals(Session.getInstance().getModel())) {
					return LOWLATENCY_TYPE_OFF;
				}
				// The decoder name is lowercased once so the startsWith checks against the codec
				// constants below all see the same form. The equalsIgnoreCase checks would match
				// either way.
				String codecName = Session.getInstance().getAVCName().toLowerCase();
				if(isChangHongMstar648Machine()){
					SinkLog.i(TAG, "getMirrorLowlatencyType is ChangHongMstar648Machine on");
					return LOWLATENCY_TYPE_ON;
				}
				// Inside this manufacturer branch, a failed first test falls to isMTK9652emec. If
				// neither matches, evaluation continues with the generic rules below instead of
				// returning.
				if (MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
					String hisiSupport = FeatureProperty.getProperty("ro.his.tv.hisifopi_support");
					if (codecName.startsWith(Constants.CODEC_HISI) && Build.VERSION.SDK_INT >= 21
							&& Build.VERSION.SDK_INT <= 23 && "1".equals(hisiSupport)) {
						SinkLog.i(TAG, "getMirrorLowlatencyType hisi cpu support on");
						return LOWLATENCY_TYPE_ON;
					} else if (isMTK9652emec()) {
						SinkLog.i(TAG, "getMirrorLowlatencyType mtk9652 lowlatency off");
						return LOWLATENCY_TYPE_OFF;
					}
				}
				String model = Session.getInstance().getModel();
				String manufacturer = Session.getInstance().getManufacturer();
				SinkLog.i(TAG, "getMirrorLowlatencyType "
						+" codecName : "+codecName+" " + " version: "+Build.VERSION.SDK_INT
						+"  model: "+model+"  m: "+manufacturer);
				// This is one if/else-if chain, so only the first matching branch runs. The last
				// branch checks the CODEC_MSTAR prefix and returns OFF only when the ro.cvte.model
				// property contains MSD658. Without that it falls through to the next group of
				// rules.
				if(MANUFACTURER_MS01K.equalsIgnoreCase(model)
						|| MANUFACTURER_MS01KS.equalsIgnoreCase(model)
						|| MANUFACTURER_V31103.equalsIgnoreCase(model)){
					SinkLog.i(TAG, "getMirrorLowlatencyType is " + model);
					return LOWLATENCY_TYPE_ON;
				}else if(codecName.equalsIgnoreCase(Constants.CODEC_MTK)
						&& MANUFACTURER_SONY.equalsIgnoreCase(manufacturer)){
					SinkLog.i(TAG, "getMirrorLowlatencyType is " + model );
					return LOWLATENCY_TYPE_OFF;
				}else if(codecName.equalsIgnoreCase(Constants.CODEC_RK)
						&& MANUFACTURER_RK.equalsIgnoreCase(manufacturer)
						&& MODEL_RK3568.equalsIgnoreCase(model)){
					SinkLog.i(TAG, "getMirrorLowlatencyType is " + model );
					return LOWLATENCY_TYPE_OFF;
				}else if (codecName.startsWith(Constants.CODEC_HISI) && Build.VERSION.SDK_INT < 26) {
					SinkLog.i(TAG, "getMirrorLowlatencyType is hisi ver < 26 off");
					return LOWLATENCY_TYPE_OFF;
				}else if(isMiTVMFZP0Device()){
					SinkLog.i(TAG, "getMirrorLowlatencyType xiaomi MiTV-MFZP0 off");
					return LOWLATENCY_TYPE_OFF;
				}else if(isChangHong638()){
					SinkLog.i(TAG, "getMirrorLowlatencyType changhong 638 on");
					return LOWLATENCY_TYPE_ON;
				}else if (codecName.startsWith(Constants.CODEC_MSTAR)) {
					String versionName = FeatureProperty.getProperty("ro.cvte.model");
					if (versionName != null && versionName.contains("MSD658")) {
						SinkLog.i(TAG, "getMirrorLowlatencyType cvte658 need off");
						return LOWLATENCY_TYPE_OFF;
					}
				}
				if(isTCLX32A0Device(context)){
					SinkLog.i(TAG, "getMirrorLowlatencyType,is TCL x32A0 device");
					return LOWLATENCY_TYPE_OFF;
				} else if(codecName.startsWith(Constants.CODEC_AMLOGIC) && Build.VERSION.SDK_INT >= 29){
					SinkLog.i(TAG, "getMirrorLowlatencyType is amlogic >=29 off");
					return LOWLATENCY_TYPE_OFF;
				}else if(isOPPOTV() && model.equalsIgnoreCase("OPPOCNM950")){
					SinkLog.i(TAG, "getMirrorLowlatencyType oppo CNM950 off");
					return LOWLATENCY_TYPE_OFF;
				}else if (model.equals(MODEL_KONKA_9632)) {
					SinkLog.i(TAG, "Konka Android TV 9632 off");
					return LOWLATENCY_TYPE_OFF;
				}
				// Reached only when no device rule returned. Surface type 2 and isSamsungRotation
				// both prefer ON over the API-level default below.
				if (mSurfaceType == 2){
					return LOWLATENCY_TYPE_ON;
				}
				if (Feature.isSamsungRotation()) {
					return LOWLATENCY_TYPE_ON;
				}
				// Example: a device on API 29 that matched nothing above gets OFF (2). The same
				// device on API 26 gets DEPEND_SURFACE (0).
				if (Build.VERSION.SDK_INT >= 28) {
					SinkLog.i(TAG, "android >=28 off");
					return LOWLATENCY_TYPE_OFF;
				}
		}
        return LOWLATENCY_TYPE_DEPEND_SURFACE;
	}
	/**
	 * Whether the mirror player should be reconfigured.
	 */
	public static boolean isMirrorReconfigure(Context cx, PlayerConfigBean.DataEntity playerConfigDataEntity) {

		// isConfigResetPlayerByAPI is a cached copy of the resetPlayerWhenMirror_int preference
		// and is refreshed only by updateConfigResetPlayerByAPI, so a preference change takes
		// effect here only after that call. 1 forces true, 2 forces false, and anything else
		// defers to the cloud mr field and then to the device rules.
		switch (isConfigResetPlayerByAPI){
			case 1:
				SinkLog.i(TAG, "isMirrorReconfigure reset open by api ");
				return true;
			case 2:
				SinkLog.i(TAG, "isMirrorReconfigure reset close by api ");
				return false;
			default:
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.mr){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		// From here on the first matching rule returns. A model caught by an earlier true rule
		// never reaches a later false rule, so inserting a check changes the outcome for every
		// device below it.
		if (Channel.isApp18660()) {
			return true;
		}
		String codecName = Session.getInstance().getAVCName();
		String model = Session.getInstance().getModel();
		// A missing decoder name gives true, which makes reconfiguring the default when the
		// decoder cannot be identified.
		if (TextUtils.isEmpty(codecName)) {
            SinkLog.i(TAG, "isMirrorReconfigure name is empty");
            return true;
        } else {
        	SinkLog.i(TAG, "isMirrorReconfigure "
					+" name : "+codecName+" " + " version: "+Build.VERSION.SDK_INT
					+"  model: "+model+"  m: "+Session.getInstance().getManufacturer());
		}
		codecName = codecName.toLowerCase();
        if ((codecName.startsWith(Constants.CODEC_MTK) || codecName.startsWith(Constants.CODEC_MSTAR) &&
                Build.VERSION.SDK_INT <= 19) && MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
			return true;
		}
        if (codecName.startsWith(Constants.CODEC_MSTAR) &&
                MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& MODEL_55E3F_MAX.equalsIgnoreCase(model)
                && Build.VERSION.SDK_INT == 28) {
            SinkLog.i(TAG, "isMirrorReconfigure: Hisense 55E3F-MAX device mirror reconfigure");
            return true;
        }
		if (codecName.equalsIgnoreCase(Constants.CODEC_AMLOGIC_AWESOME) &&
                Build.VERSION.SDK_INT < 21) {
			return true;
		}
		if ((codecName.startsWith(Constants.CODEC_HISI) &&
				(Build.VERSION.SDK_INT < 24 || (MANUFACTURER_CHANGHONG.equalsIgnoreCase(Session.getInstance().getManufacturer())
						&& Build.VERSION.SDK_INT == 26)))) {
			return true;
		}

		if(codecName.startsWith(Constants.CODEC_REALTEK) && Build.VERSION.SDK_INT == 22 && model.equalsIgnoreCase("Konka Android TV 2852")){
			return true;
		}
		if (codecName.startsWith(Constants.CODEC_AMLOGIC)
				&& (MODEL_MiBOX3S.equalsIgnoreCase(model)
				|| "MIBOX3".equalsIgnoreCase(model)
				|| "MiTV4A".equalsIgnoreCase(model)
				|| "MiBOX4".equalsIgnoreCase(model)
				|| "MiBOX4C".equalsIgnoreCase(model)
				|| "AOSP on p331".equalsIgnoreCase(model)
				|| "MiTV4-ANSM0".equalsIgnoreCase(model)
				|| "ct2000".equalsIgnoreCase(model)
				|| MANUFACTURER_V31103.equalsIgnoreCase(model))) {
			SinkLog.i(TAG, "isMirrorReconfigure,true");
			return true;
		}

		if(MODEL_TCL_M7642.equalsIgnoreCase(model)){
			SinkLog.i(TAG, "isMirrorReconfigure,tcl m7642 rotate device");
			return true;
		}

		if("17tv 55i2".equalsIgnoreCase(model)) {
			return true;
		}

		if ("Q3051".equalsIgnoreCase(model)) {
			return false;
		}

		if (isChangHongZlm97gi()) {
			return true;
		}
		if (isCEOMaxHub()) {
			return true;
		}

		if ("zx2100".equalsIgnoreCase(model) && "ZHAOXIN".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
			return true;
		}
		// These false rules apply only to devices not already caught by the true rules above. The
		// final prefix list also gives false, and any other decoder gets the closing true.
		if ((codecName.startsWith(Constants.CODEC_MSTAR)) && MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& Build.VERSION.SDK_INT >= 21){
			return false;
		}
		if ((codecName.startsWith(Constants.CODEC_MSTAR)) && !TextUtils.isEmpty(Session.getInstance().getManufacturer())
				&& Session.getInstance().getManufacturer().toLowerCase().startsWith("changhong")
				&& Build.VERSION.SDK_INT >= 21){
			return false;
		}
		// The client type comes from Session and needs the context. Only an exact match with
		// MODE_MS848C_P8 on a CODEC_MSTAR-prefixed decoder skips reconfiguring here.
		String clientType = Session.getInstance().getClientType(cx);
		if ((codecName.startsWith(Constants.CODEC_MSTAR) && !TextUtils.isEmpty(clientType)
				&& TextUtils.equals(clientType, MODE_MS848C_P8))){
			return false;
		}
		if ((codecName.startsWith(Constants.CODEC_AMLOGIC)
				|| codecName.startsWith(Constants.CODEC_HANTRO)
				|| codecName.startsWith(Constants.CODEC_ACTION)
				|| codecName.startsWith(Constants.CODEC_QCOM)
				|| codecName.startsWith(Constants.CODEC_REALTEK)
				|| codecName.startsWith(Constants.CODEC_HISI))) {
			return false;
		}
		return true;
	}

	/**
	 * Uses exactly the same condition as isSamsungRotation. Any change to that method also changes
	 * which devices play ads through this path.
	 */
	public static boolean playAdByIjk() {
		return isSamsungRotation();
	}

	/**
	 * True only on exactly API 29, with a decoder name starting with Constants.CODEC_C2_SEC and a
	 * manufacturer equal to MANUFACTURER_SAMSUNG. The prefix test is case-sensitive here.
	 * getMirrorLowlatencyType, isDropMirrorFrame and getFirstFrameOptimizeType also consult this
	 * result.
	 */
	public static boolean isSamsungRotation() {
		String codecName = Session.getInstance().getAVCName();
		SinkLog.i(TAG, "isSamsungRotation Build.VERSION.SDK_INT:"
				+ Build.VERSION.SDK_INT + ", codecName:" + codecName
				+ ", manufacturer:" + Session.getInstance().getManufacturer());
		if (Build.VERSION.SDK_INT == 29
				&& codecName.startsWith(Constants.CODEC_C2_SEC)
				&& MANUFACTURER_SAMSUNG.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
			SinkLog.i(TAG, "isSamsungRotation");
		    return true;
		}
		return false;
	}

	public static boolean isMiBOX3Pro() {
		if(MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& MODEL_MiBOX3_PRO.equalsIgnoreCase(Session.getInstance().getModel())){
			SinkLog.i(TAG, "isMiBOX3Pro");
			return true;
		}
		return false;
	}

	/**
	 * 0 until updateConfigResetPlayerByAPI copies the preference in. 1 forces reconfiguring, 2
	 * forbids it, and other values leave the choice to isMirrorReconfigure's later rules.
	 */
	private static int isConfigResetPlayerByAPI = 0;

	/**
	 * Must be called after the resetPlayerWhenMirror_int preference changes, or
	 * isMirrorReconfigure keeps using the old value. A missing preference resets the cache to 0.
	 */
	public static void updateConfigResetPlayerByAPI() {
		isConfigResetPlayerByAPI = Preference.getInstance().getInt(
				"resetPlayerWhenMirror_int", 0);
	}

	/**
	 * Applies the feature_ch preference to the global ConfigControl flags and to report logging. 1
	 * turns both vendor flags and logging on, and any other value turns all three off.
	 * changeCHPreemptModel acts only after this call has set VENDOR_PREEMPT_SYNC.
	 */
	public static void updateCHFeature() {
		int switchState = Preference.getInstance().getInt("feature_ch", 0);
		if (switchState == 1) {
			ConfigControl.VENDOR_FEATURE_ENABLED = true;
			ConfigControl.VENDOR_PREEMPT_SYNC = true;
			ReportHelper.enableLog();
		} else {
			ConfigControl.VENDOR_FEATURE_ENABLED = false;
			ConfigControl.VENDOR_PREEMPT_SYNC = false;
			ReportHelper.disableLog();
		}
	}
	
	/*
	 * Should drop the mirror picture.
	 */
	public static boolean isDropMirrorFrame(PlayerConfigBean.DataEntity playerConfigDataEntity) {
		// Cloud md 1 forces dropping and md 2 forces keeping. Without a cloud choice frames are
		// dropped by default, including when the decoder name is empty. Only the listed model,
		// decoder and isSamsungRotation matches keep every frame.
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.md){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		String codecName = Session.getInstance().getAVCName();
		String model = Session.getInstance().getModel();
		if (TextUtils.isEmpty(codecName)) {
            SinkLog.i(TAG, "isDropMirrorFrame name is empty");
            return true;
        } else if (MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& "HZ55U8AC".equals(model)
        && codecName.toLowerCase().startsWith(Constants.CODEC_HISI)) {
			return false;
		} else if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& codecName.toLowerCase().startsWith(Constants.CODEC_MTK)) {
			return false;
		}else if(MODEL_Q3051.equalsIgnoreCase(model)){
			return false;
		} else if(Feature.isSamsungRotation()){
			return false;
		}
        return true;
	}
	
	/*
	 *  First frame optimization types
	 */
	private static final int FIRST_FRAME_OPTIMIZE_UNSUPPORT = 0;
	/**
	 * Cloud mffo maps to these values minus one. Example: mffo 2 gives IDR (1) and mffo 4 gives
	 * IDR_EOS2 (3). mffo 0 or an unknown value falls through to the device rules.
	 */
	private static final int FIRST_FRAME_OPTIMIZE_IDR = 1;
	private static final int FIRST_FRAME_OPTIMIZE_IDR_EOS1 = 2;
	private static final int FIRST_FRAME_OPTIMIZE_IDR_EOS2 = 3;

	public static int getFirstFrameOptimizeType(Context context, PlayerConfigBean.DataEntity playerConfigDataEntity) {
		// Rotate plan 2 disables the optimization before the cloud config is read, so no cloud
		// value can turn it back on for that plan.
		if (2 == Preference.getInstance().getRotatePlan()) {
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		}
		if(playerConfigDataEntity != null){
			SinkLog.i(TAG, "getFirstFrameOptimizeType "+playerConfigDataEntity.mffo);
			switch (playerConfigDataEntity.mffo){
				case 0:
					break;
				case 1:
					return 0;
				case 2:
					return 1;
				case 3:
					return 2;
				case 4:
					return 3;
			}
		}

		// Device rules run in order and the first match returns. A device that passes all of them
		// gets FIRST_FRAME_OPTIMIZE_IDR_EOS2 (3). Below API 19 the answer is always unsupported.
		if (Build.VERSION.SDK_INT < 19) {
			SinkLog.i(TAG, "getFirstFrameOptimizeType under 19 non support");
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		}
		String codecName = Session.getInstance().getAVCName();
		if (Constants.CODEC_GK.equalsIgnoreCase(codecName)) {
			SinkLog.i(TAG, "getFirstFrameOptimizeType CODEC_GK non support");
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		}
		if (Constants.CODEC_AMLOGIC_AWESOME.equalsIgnoreCase(codecName) && Build.VERSION.SDK_INT == 19) {
			SinkLog.i(TAG, "getFirstFrameOptimizeType CODEC_AMLOGIC_AWESOME 19 non support");
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		} else if ("rk30board".equalsIgnoreCase(FeatureProperty.getCachedProperty("ro.hardware"))
				&& Build.VERSION.SDK_INT == 19) {
			SinkLog.i(TAG, "getFirstFrameOptimizeType rk30board 19 non support");
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		} else if (Constants.CODEC_RK.equalsIgnoreCase(codecName) && Build.VERSION.SDK_INT < 20) {
			SinkLog.i(TAG, "getFirstFrameOptimizeType rk decoder < 20 non support");
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		}
		if (isLeBoDongleAM()) {
			SinkLog.i(TAG, "getFirstFrameOptimizeType,lebo dongle am,FIRST_FRAME_OPTIMIZE_IDR");
			return FIRST_FRAME_OPTIMIZE_IDR;
		}
		String model = Session.getInstance().getModel();
		if("AOSP on p34a5".equalsIgnoreCase(model)){
			SinkLog.i(TAG, "getFirstFrameOptimizeType, AOSP on p34a5,FIRST_FRAME_OPTIMIZE_UNSUPPORT");
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		} else if (MODEL_MiBOX3S.equals(model) && MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& Build.VERSION.SDK_INT == 23){
			SinkLog.i(TAG, "getFirstFrameOptimizeType MiBOX3S 23 FIRST_FRAME_OPTIMIZE_IDR_EOS1");
			return FIRST_FRAME_OPTIMIZE_IDR_EOS1;
		} else if("MBOX".equalsIgnoreCase(model)
				&& Constants.CODEC_ALLWINNER.equalsIgnoreCase(codecName)
				&& Build.VERSION.SDK_INT == 28){
			SinkLog.i(TAG, "T9SMINI(MBOX) CODEC_AMLOGIC_AWESOME 28 no support");
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		}else if (Constants.CODEC_ALLWINNER.equalsIgnoreCase(codecName)
				&& MANUFACTURER_SKYWORTHRT.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
			SinkLog.i(TAG, "getFirstFrameOptimizeType CODEC_ALLWINNER non support");
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		} else if (MODEL_Q3051.equalsIgnoreCase(model)) {
			SinkLog.i(TAG, "getFirstFrameOptimizeType MODEL_Q3051 non support");
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		}
		// On exactly API 24 with a CODEC_HISI-prefixed decoder, two model and product pairs are
		// excluded. Other models with that decoder continue to the later rules and usually end
		// with IDR_EOS2.
		if (codecName.toLowerCase().startsWith(Constants.CODEC_HISI) && Build.VERSION.SDK_INT == 24){
			if(MODEL_58PUF7664_T3.equalsIgnoreCase(model) && "Hi3751V620_64_TPV_EBONY_7364".equalsIgnoreCase(DeviceProperties.getProduct())){
				SinkLog.i(TAG, "getFirstFrameOptimizeType Hi3751V620_64_TPV_EBONY_7364 non support");
				return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
			}
			if(MODEL_58PUF7593_T3.equalsIgnoreCase(model) && "Hi3751V620_64_TPV_EBONY_7593".equalsIgnoreCase(DeviceProperties.getProduct())){
				SinkLog.i(TAG, "getFirstFrameOptimizeType Hi3751V620_64_TPV_EBONY_7593 non support");
				return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
			}
		}
		if (isChangHong638()) {
			SinkLog.i(TAG, "getFirstFrameOptimizeType chanhong 638 FIRST_FRAME_OPTIMIZE_IDR");
			return FIRST_FRAME_OPTIMIZE_IDR;
		}
		// The null check keeps isTCLMT9652Device from receiving a null context. Callers that pass
		// no context simply skip this rule.
		if (context != null && isTCLMT9652Device(context)) {
			SinkLog.i(TAG, "getFirstFrameOptimizeType,tcl MT9652 device");
			return FIRST_FRAME_OPTIMIZE_IDR_EOS1;
		}
		if (Feature.isSamsungRotation()) {
			return FIRST_FRAME_OPTIMIZE_UNSUPPORT;
		}
		return FIRST_FRAME_OPTIMIZE_IDR_EOS2;
	}

	/**
	 *  Whether to flush the MediaCodec cache before flushing the decoder
	 */
	public static boolean isFlushMediaCodecCache(PlayerConfigBean.DataEntity playerConfigDataEntity) {
		// Cloud mfc decides first. Without it the cache is flushed only below API 19, and every
		// newer release gets false.
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.mfc){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		if (Build.VERSION.SDK_INT >= 19) {
			return false;
		}
		return true;
	}

	/**
	 * PTS unit
	 */
	public static int getPTSUnit(OutParameters outParameters, PlayerConfigBean.DataEntity playerConfigDataEntity) {
		if( outParameters!= null && outParameters.protocol == 103 && outParameters.mimeType == 102){
		}
		// Cloud mpu 1 selects milliseconds and mpu 2 selects microseconds. Otherwise microseconds
		// is the default. Milliseconds is chosen only for a CODEC_ALLWINNER-prefixed decoder,
		// either on the two listed models of one manufacturer or on any device below API 24.
		// Example: that decoder on API 22 gives 1, and on API 28 with an unlisted model gives 0.
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.mpu){
				case 0:
					break;
				case 1:
					return PTS_UNIT_MS;
				case 2:
					return PTS_UNIT_US;
			}
		}
		String codecName = Session.getInstance().getAVCName();
		String model = Session.getInstance().getModel();
		if (TextUtils.isEmpty(codecName)) {
			return PTS_UNIT_US;
		}
		if(MODEL_Q3051.equals(model)) {
			return PTS_UNIT_US;
		}
		// allwinner decoders below api 24 and the hisense PX boxes use ms
		if ((codecName.toLowerCase().startsWith(Constants.CODEC_ALLWINNER)
				&&("PX600".equals(model) || "PX510".equals(model))
				&& MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer()))
				|| (codecName.toLowerCase().startsWith(Constants.CODEC_ALLWINNER) && Build.VERSION.SDK_INT < 24)) {
			return PTS_UNIT_MS;
		}
		return PTS_UNIT_US;
	}

	/**
	 *  Whether the protected Activity is on
	 */
	public static boolean protectedEnable(Context context) {
		// Reads the airplay_service_protected system setting with default 0. Only a stored 1
		// counts as enabled, so a missing setting means disabled.
		if (Settings.System.getInt(context.getContentResolver(), "airplay_service_protected", 0) == 1) {
			SinkLog.i(TAG, "protectedEnable");
			return true;
		}
		return false;
	}
	
	/**
	 * Whether SPS/PPS are fed as a separate frame or twice
	 */
	
	private static final int PPS_SPS_NOT_AS_FRAME = 0;
	/**
	 * Values returned by isPpsspsAsFrame. The cloud fields ps and ms use 1 to 3 for these and 0
	 * for no opinion.
	 */
	private static final int PPS_SPS_AS_FRAME = 1;
	private static final int PPS_SPS_USE_TWICE = 2;
	/**
	 * outParameters must not be null, because playerChoice and castType are read from it.
	 * playerChoice 2 reads cloud ps and 3 reads cloud ms. Values 1 to 3 map to results 0 to 2. A
	 * 0, an unknown value or another player choice falls through to the device rules. Example:
	 * playerChoice 3 with ms = 3 returns PPS_SPS_USE_TWICE.
	 */
	public static int isPpsspsAsFrame(OutParameters outParameters, PlayerConfigBean.DataEntity playerConfigDataEntity) {
		String model = Session.getInstance().getModel();
		if(playerConfigDataEntity != null){
			int result = PPS_SPS_NOT_AS_FRAME;
			switch (outParameters.playerChoice){
				case 2:
					result = playerConfigDataEntity.ps;
					break;
				case 3:
					result = playerConfigDataEntity.ms;
					break;
			}
			switch (result){
				case 1:
					return PPS_SPS_NOT_AS_FRAME;
				case 2:
					return PPS_SPS_AS_FRAME;
				case 3:
					return PPS_SPS_USE_TWICE;
			}
		}
		// Device rules: two ro.product.device values and isCEOMaxHub feed the parameter sets
		// twice. castType 2 with protocol 3 on one model feeds them as a frame. Every other device
		// keeps PPS_SPS_NOT_AS_FRAME.
		String versionName = FeatureProperty.getProperty("ro.product.device");
		if ("MTK5507".equalsIgnoreCase(versionName) || "MTK5508".equalsIgnoreCase(versionName)) {
			return PPS_SPS_USE_TWICE;
		}
		if(isCEOMaxHub()){
			return PPS_SPS_USE_TWICE;
		}
		if(outParameters.castType == 2 && "MagicBox1s_Plus".equalsIgnoreCase(model)
				&& outParameters.protocol == 3){
			return PPS_SPS_AS_FRAME;
		}
		return PPS_SPS_NOT_AS_FRAME;
	}

	/**
	 * At most one wake-up path runs, chosen by manufacturer. Any other device is left untouched.
	 * Both paths can block the caller for up to a few seconds while they poll.
	 */
	public static void tryWakeUpOnTV() {
		SinkLog.i(TAG, "tryWakeUpOnTV");
		if (isHonorTV()) {
			tryWakeUpDeviceOnHonorTV();
		} else if (isOPPOTV()) {
			tryWakeUpDeviceOnOppoTV();
		}
	}

	public static boolean isHonorTV() {
		return MANUFACTURER_HONOR.equalsIgnoreCase(Session.getInstance().getManufacturer());
	}

	@SuppressLint("InvalidWakeLockTag")
	private static void tryWakeUpDeviceOnHonorTV() {
		// Ends the dream state first, then takes a dim screen wake lock with
		// ACQUIRE_CAUSES_WAKEUP, which turns the screen on at acquire time. The 1000 ms timeout
		// bounds the lock, which is then released. Failures are only logged.
		if (isHonorTV()) {
			tryWakeUpDevice();
			try {
				PowerManager pm = (PowerManager) Session.getInstance().mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
				mWakeLock.acquire(1000);
				if (mWakeLock != null) {
					mWakeLock.release();
				}
			} catch (Exception e) {
				SinkLog.w(TAG, e);
			}
		}
	}

	/**
	 * Reaches the dream manager through reflection: ServiceManager.checkService("dreams") returns
	 * the binder, and IDreamManager.Stub.asInterface wraps it. If a screensaver is dreaming, it is
	 * asked to awaken, and its components are then polled against running services. Any reflection
	 * or service failure is logged and swallowed, leaving the device as it was.
	 */
	private static void tryWakeUpDevice() {
		try {
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Method service = serviceManager.getMethod("checkService", String.class);
			service.setAccessible(true);
			IBinder dream = (IBinder) service.invoke(null, "dreams");
			Method asInterface = Class.forName("android.service.dreams.IDreamManager$Stub").getDeclaredMethod("asInterface", IBinder.class);
			Object dreamObj = asInterface.invoke(null, dream);
			if (dreamObj != null && (Boolean) dreamObj.getClass().getDeclaredMethod("isDreaming").invoke(dreamObj)) {
				SinkLog.i(TAG, "tryWakeUpDevice,isDreaming");
				dreamObj.getClass().getDeclaredMethod("awaken").invoke(dreamObj);
				SinkLog.i(TAG, "tryWakeUpDevice,awakenMethod");
				ComponentName[] names = (ComponentName[]) dreamObj.getClass().getDeclaredMethod("getDreamComponents").invoke(dreamObj);
				boolean isDreamServiceRunning = isDreamServiceRunning(names);
				int index = 0;
				// Each pass re-checks and then sleeps 50 ms, for at most 40 passes, so the caller
				// waits about two seconds at most. A dream service that stops is noticed within
				// one pass.
				while (isDreamServiceRunning && index < 40) {
					index++;
					isDreamServiceRunning = isDreamServiceRunning(names);
					Thread.sleep(50);
				}
			}
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
	}

	public static boolean isOPPOTV() {
		 return MANUFACTURER_OPPO.equalsIgnoreCase(Session.getInstance().getManufacturer());
	}

	@SuppressLint("InvalidWakeLockTag")
	private static void tryWakeUpDeviceOnOppoTV() {
		if (isOPPOTV()) {
			tryWakeUpDevice();
			try {
				// isInteractive needs API 20, so on older releases only the dream wake-up above
				// happens.
				if (Build.VERSION.SDK_INT >= 20) {
					PowerManager pm = (PowerManager) Session.getInstance().mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
					boolean isScreenOn = pm.isInteractive();
					PowerManager.WakeLock wakeLock = null;
					// The full wake lock with the wakeup flag is taken only while the screen is
					// off. It times out after 500 ms. isInteractive is then polled every 100 ms
					// for at most 10 passes, about one second, before the lock is released.
					if (!isScreenOn) {
						wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
						wakeLock.acquire(500);
						int index = 0;
						while (!isScreenOn && index < 10) {
							index++;
							Thread.sleep(100);
							isScreenOn = pm.isInteractive();
						}
					}
					if (wakeLock != null) {
						wakeLock.release();
					}
				}
			} catch (Exception e) {
				SinkLog.w(TAG, "tryWakeUpDevice PowerManager :" + e);
			}
		}
	}

	/**
	 * A null or empty component list means not running. Otherwise every service from
	 * getRunningServices, with no count limit, is compared with every dream component by package
	 * and class name, and the first exact match returns true.
	 */
	private static boolean isDreamServiceRunning(ComponentName[] names) {
		if (names != null && names.length > 0) {
			ActivityManager am =
					(ActivityManager) Session.getInstance().mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
			if (runningServices.size() > 0) {
				for (ActivityManager.RunningServiceInfo next : runningServices) {
					for (ComponentName component : names) {
						if ((component.getPackageName().equals(next.service.getPackageName()))
								&& (component.getClassName().equals(next.service.getClassName()))) {
							SinkLog.i(TAG, "dream service is running");
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Volume stream types
	 */
	public static final int VOLUME_MUSIC = 1;
	public static final int VOLUME_SYSTEM = 2;
	public static final int VOLUME_ALL = 3;

	/**
	 * A non-zero prefer_volume_type preference is returned as it is, even outside 1 to 3. Cloud vt
	 * 1 to 3 is returned directly. After that, device rules run and the first match wins. Nearly
	 * every listed device gets VOLUME_MUSIC, isSharpSUFOC5A gets VOLUME_SYSTEM, and an unmatched
	 * device gets VOLUME_ALL.
	 */
	public static int getVolumeType(Context context, PlayerConfigBean.DataEntity playerConfigDataEntity) {
		int verType = Preference.getInstance().getInt("prefer_volume_type", 0);
		if(verType != 0){
			SinkLog.i(TAG, "getVolumeType api set VolumeType:"+verType);
			return verType;
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.vt){
				case 0:
					break;
				case 1:
					return 1;
				case 2:
					return 2;
				case 3:
					return 3;
			}
		}

		if (Channel.isApp18660()) {
			return VOLUME_MUSIC;
		}
		if (isLeBoDongleAM()) {
			return VOLUME_MUSIC;
		}
		String model = Session.getInstance().getModel();
		SinkLog.i(TAG, "getVolumeType  model:" + model +" mf:"+Session.getInstance().getManufacturer());
		 // MODEL_MiTV4X is tested before the broader manufacturer-prefix rule below. Moving it
		 // later would give that model VOLUME_MUSIC instead of VOLUME_ALL.
		 if (MODEL_MiTV4X.equalsIgnoreCase(model)) {
			 SinkLog.i(TAG, "getVolumeType, MiTV4X device");
			 return VOLUME_ALL;
		 } else if (!TextUtils.isEmpty(Session.getInstance().getManufacturer())
				 && Session.getInstance().getManufacturer().toLowerCase().startsWith("xiaomi")) {
			 return VOLUME_MUSIC;
		} else if (isTCLDevice(context)) {
			return VOLUME_MUSIC;
		} else if (!TextUtils.isEmpty(Session.getInstance().getManufacturer())
				&& Session.getInstance().getManufacturer().toLowerCase().startsWith("changhong")) {
			return VOLUME_MUSIC;
		} else if (isLETV()) {
			return VOLUME_MUSIC;
		} else if ("tmall".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
			return VOLUME_MUSIC;
		} else if ("q201".equalsIgnoreCase(model)) {
			return VOLUME_MUSIC;
		} else if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) &&
				Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_SKYWORTH)
				 && ("q2001".equalsIgnoreCase(model) || "MA001".equalsIgnoreCase(model) || "Q0101".equalsIgnoreCase(model))) {
			return VOLUME_MUSIC;
		} else if (!TextUtils.isEmpty(Session.getInstance().getManufacturer()) &&
				Session.getInstance().getManufacturer().toLowerCase().startsWith(MANUFACTURER_AW) &&
				"INPHIC_I9H".equalsIgnoreCase(model)) {
			return VOLUME_MUSIC;
		} else if ("mibox3s".equalsIgnoreCase(model)) {
			return VOLUME_MUSIC;
		} else if("we30c".equalsIgnoreCase(model)){
			return VOLUME_MUSIC;
		} else if("LC-xxBEL7H".equalsIgnoreCase(model)||"65OLED873_96".equalsIgnoreCase(model)){
			return VOLUME_MUSIC;
		} else if(model.contains(MODEL_BAOFENG_TV)){
			return VOLUME_MUSIC;
		} else if("MiTV3S-43".equalsIgnoreCase(model)){
			return VOLUME_MUSIC;
		} else if(MODEL_EI65S2A.equalsIgnoreCase(model) || MODEL_L65EA_BOP111A_S.equalsIgnoreCase(model)){
			return VOLUME_MUSIC;
		} else if (MANUFACTURER_SONY.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
			return VOLUME_MUSIC;
		} else if (Session.getInstance().getManufacturer().contains(MANUFACTURER_HAIER)
			|| Session.getInstance().getManufacturer().contains(MANUFACTURER_HAIER_962)) {
			return VOLUME_MUSIC;
		} else if (MODE_XGIMI_TV.toLowerCase().equalsIgnoreCase(model)
			|| "Xgimi".toLowerCase().equalsIgnoreCase(DeviceProperties.getBrand())) {
			return VOLUME_MUSIC;
		} else if (MODEL_KONKA_V811.toLowerCase().equalsIgnoreCase(model)
			|| MODEL_KONKA_551.toLowerCase().equalsIgnoreCase(model)) {

			return VOLUME_MUSIC;
		} else if (MANUFACTURER_TELECHIPS.equals(Session.getInstance().getManufacturer())) {
			return VOLUME_MUSIC;
		} else if ("KONKA Android TV V810".equalsIgnoreCase(model)) {
			return VOLUME_MUSIC;
		} else if ("r34a5".equalsIgnoreCase(FeatureProperty.getProperty("ro.build.product"))) {
			SinkLog.i(TAG, "cetv r34a5 voulume use volume_music");
			return VOLUME_MUSIC;
		} else if (isHisiDongle()) {
		 	return VOLUME_MUSIC;
		} else if (Session.getInstance().getAVCName().toLowerCase().startsWith(Constants.CODEC_HISI)
			&& Session.getInstance().getManufacturer() != null
			&& Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_HUAWEI)) {
		 	return VOLUME_MUSIC;
		} else if (Session.getInstance().getManufacturer() != null
			&& Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_PPTV)) {
			return VOLUME_MUSIC;
		} else if (isChengZi()){
			return VOLUME_MUSIC;
		} else if (Session.getInstance().getManufacturer() != null
				&& Session.getInstance().getManufacturer().toLowerCase().contains("fengmi")) {
			return VOLUME_MUSIC;
		} else if (isSharpSUFOC5A()){
			// This is the only rule that yields VOLUME_SYSTEM. Because the chain is ordered, a
			// device matched by an earlier rule gets VOLUME_MUSIC instead.
			return VOLUME_SYSTEM;
		}else if (isOPPOTV()) {
			return VOLUME_MUSIC;
		} else {
		 	return VOLUME_ALL;
		}
	}

	/**
	 * use surface`s viewSize for mirror,if return false,use video size
	 */

	public static boolean isUseViewSize() {
		String model = Session.getInstance().getModel();
		// True only when the lowercased manufacturer contains MANUFACTURER_QUALCOMM and the model
		// equals MODEL_TIANJI exactly. All other devices use the video size.
		if (Session.getInstance().getManufacturer() != null && Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_QUALCOMM) && (model != null && model.equals(MODEL_TIANJI))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMiTV4ANSM0Device() {
		if(MODEL_MiTV4_ANSM0.equalsIgnoreCase(Session.getInstance().getModel())){
			SinkLog.i(TAG, "isMiTV4ANSM0Device");
			return true;
		}
		return false;
	}

	public static boolean isMiTVMFZP0Device() {
		String model = Session.getInstance().getModel();
		if(MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& MODEL_MiTV_MFZP0.equalsIgnoreCase(model)){
			return true;
		}
		return false;
	}

	/**
	 * Each of these three checks needs isSharpDevice and then compares the model,
	 * case-insensitively, with one constant.
	 */
	public static boolean isSharpSUFOC5A() {
		String model = Session.getInstance().getModel();
		return isSharpDevice() && (model.equalsIgnoreCase(MODEL_SUFOC5A));
	}

	public static boolean isSharp65SUMTCCA_B() {
		String model = Session.getInstance().getModel();
		return isSharpDevice() && (model.equalsIgnoreCase(MODEL_65SUMTCCA_B));
	}

	public static boolean isSharpSUFOC470A() {
		String model = Session.getInstance().getModel();
		return isSharpDevice() && (model.equalsIgnoreCase(MODEL_SUFOC470A));
	}

	/**
	 * True only for the PRODUCT_PUBLIC build flavour (0).
	 */
	public static boolean isSdkFree() {
		return BuildConfigSupport.getFeatureProduct() == PRODUCT_PUBLIC;
	}

	/**
	 * PRODUCT_CONFERENCE_GENERAL maps to CONFERENCE_GENERAL and PRODUCT_CONFERENCE_BAIDU maps to
	 * CONFERENCE_BAIDU. Every other flavour, PRODUCT_CONFERENCE included, gives 0.
	 */
	public static int getConferenceType(){
		int type = 0;
		switch (BuildConfigSupport.getFeatureProduct()){
			case PRODUCT_CONFERENCE_GENERAL:
				type = CONFERENCE_GENERAL;
				break;
			case PRODUCT_CONFERENCE_BAIDU:
				type = CONFERENCE_BAIDU;
				break;
		}
		return type;
	}

	/**
	 * Disabled for the PRODUCT_BASIC, PRODUCT_CONFERENCE_BAIDU and PRODUCT_HOTEL flavours and
	 * enabled for every other flavour.
	 */
	public static boolean isReverseControlEnable() {
		//hotel basic
		boolean isReverseControl = BuildConfigSupport.getFeatureProduct() != PRODUCT_BASIC && BuildConfigSupport.getFeatureProduct() != PRODUCT_CONFERENCE_BAIDU
				&& BuildConfigSupport.getFeatureProduct() != PRODUCT_HOTEL;
		SinkLog.i(TAG, "isReverseControlEnable :" + isReverseControl);
		return isReverseControl;
	}
	
	/**
	 * Only the PRODUCT_BASIC flavour turns the play list off. The result also sets the sixth digit
	 * of getFeatureNetCast.
	 */
	public static boolean isPlayListEnable() {
		boolean isReverseControl = BuildConfigSupport.getFeatureProduct() != PRODUCT_BASIC;
		SinkLog.i(TAG, "isPlayListEnable :" + isReverseControl);
		return isReverseControl;
	}

	public static boolean isPreemptRestrictedEnable() {
		return BuildConfigSupport.getFeatureProduct() != PRODUCT_BASIC;
	}


	/**
	 * Builds a ten-digit flag string from the fixed prefix 11100 followed by digits for play list,
	 * a constant 1, wr state, cast-space state and IM monitor. getCastSpaceState returns
	 * getWrState and isSupportImMonitor is always true, so digits eight and nine are always equal
	 * and the last is always 1. Example: play list on with wr_switch 1 gives 1110011111. A
	 * PRODUCT_BASIC build without wr support gives 1110001001.
	 */
	public static String getFeatureNetCast() {
		StringBuilder builder = new StringBuilder("11100");
		String switchStr = (isPlayListEnable() ? "1" : "0") + "1" + getWrState() + getCastSpaceState() + (isSupportImMonitor() ? "1" : "0");
		builder.append(switchStr);
		return builder.toString();
	}

	/**
	 * Lower resolution is chosen for one exact client type, for isGIMICC or isXKSAST devices, and
	 * for one model. The model test uses case-sensitive equals.
	 */
	public static boolean isUseLowerPix(Context context) {
		String clientType = Session.getInstance().getClientType(context);
		if (TextUtils.equals(clientType, MODE_MS918_H8800S_UDM)) {
			SinkLog.i(TAG, "isUserLowerPix tcl " + clientType);
			return true;
		}
		if (isGIMICC() || isXKSAST()) {
			return true;
		}
		if (Session.getInstance().getModel().equals(MANUFACTURER_CHUANGWEI_I71S)) {
			SinkLog.i(TAG, "assembleInParameters i71S use 1280*720");
			return true;
		}
		return false;
	}

	/**
	 * Returns 60 for isGIMICC or isLeBoDongle devices, 30 for isCEOMaxHub or one model, and 0 when
	 * no rule matches. If a device fits both groups, the 60 rule wins because it is tested first.
	 */
	public static int getMaxFps() {
		int maxFps = 0;
		if (isGIMICC() || isLeBoDongle()) {
			maxFps = 60;
		} else if (isCEOMaxHub() || Session.getInstance().getModel().equalsIgnoreCase(MODEL_SKYWORTH_HI3751)) {
			maxFps = 30;
		}
		return  maxFps;
	}

	/**
	 * Writes the mstar.render.planar system property only on isGIMICC devices. Throwable is caught
	 * as well as Exception, so even errors raised by the property call are logged instead of
	 * reaching the caller.
	 */
	public static void setMstarRenderModel(int model) {
		if (isGIMICC()) {
			SinkLog.i(TAG, "setMstarRenderModel " + model);
			try {
				DeviceUtils.setSystemProperty("mstar.render.planar", model);
			} catch (Exception e) {
				SinkLog.w(TAG, e);
			} catch (Throwable e) {
				SinkLog.w(TAG, e);
			}
		}
	}
	
	/**
	 * Is Change Hisense Screen Save Dream State
	 */
	public static boolean isHisenseSceenSaveDreaming(Context context) {
		// Checked only on isHisense devices. The dream_state setting is read with default -1, so
		// only a stored 1 counts as dreaming; a missing setting or a read failure gives false.
		boolean isDreaming = false;
		if (isHisense()) {
			try {
				int value = Settings.System.getInt(context.getContentResolver(), "dream_state", -1);
				SinkLog.i(TAG, "isHisenseSceenSaveDreaming value: " + value);
				isDreaming = (value == 1);
			} catch (Exception e) {
				SinkLog.w(TAG, e);
			}
		}
		return isDreaming;
	}
	
	/**
	 * Is hisense to support Rotate
	 */
	public static boolean isHisenseRotate() {
		// Requires an isHisense device whose ro.his.rotation_support property is exactly 1. An
		// empty or different value gives false.
		if (isHisense()) {
			String hisenseRotate = FeatureProperty.getProperty("ro.his.rotation_support");
			return !TextUtils.isEmpty(hisenseRotate) && hisenseRotate.equals("1");
		}
		return false;
	}

	public static boolean isTweenAnimation() {
		return MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer());
	}
	/**
	 *  Whether the system player to play in loop
	 */
	public static boolean isSystemPlayerLooping(PlayerConfigBean.DataEntity playerConfigDataEntity) {
		// Looping is on by default. Cloud spl 1 or 2 decides first. Otherwise three listed models,
		// compared case-insensitively, turn it off.
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.spl){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}

		String model = Session.getInstance().getModel();
		
		if ("M330".equalsIgnoreCase(model)) {
			return false;
		}
		if ("ZIDOO_X6 Pro".equalsIgnoreCase(model)) {
			return false;
		}
		if("BRAVIA 4K GB ATV3".equalsIgnoreCase(model)){
			return false;
		}
		SinkLog.i(TAG, "isSystemPlayerLooping model:" + model);
		return true;
	}

	public static boolean isLETVX60Device() {
		if (MODEL_LETVX60.equalsIgnoreCase(Session.getInstance().getModel())) {
			SinkLog.i(TAG, "LeTVX60 device");
			return true;
		}
		return false;
	}
	/**
	 * Compares Session.mAppId with one fixed app id. A null id gives false, because
	 * equalsIgnoreCase returns false for null.
	 */
	public static boolean isTCLAppID() {
		if ("10614".equalsIgnoreCase(Session.getInstance().mAppId)) {
			SinkLog.i(TAG, "isTCLAppID,is tcl appID");
			return true;
		}
		return false;
	}

	/**
	 * A device counts when its manufacturer contains MANUFACTURER_TCL, its model contains that
	 * string or ffalcon, or its model equals the listed string. Otherwise a non-empty client type
	 * from Session decides, which is why the context is needed.
	 */
	public static boolean isTCLDevice(Context context) {
		String model = Session.getInstance().getModel();
		if (TextUtils.isEmpty(Session.getInstance().getManufacturer())
				|| ((!Session.getInstance().getManufacturer().toLowerCase().contains(MANUFACTURER_TCL) )
				&& !model.toLowerCase().contains("ffalcon"))) {
			if (TextUtils.isEmpty(model) || ((!model.toLowerCase().contains(MANUFACTURER_TCL) )
					&& !model.toLowerCase().contains("ffalcon")) && !"UO-CN-T920-T1".equalsIgnoreCase(model)) {
				String clientType = Session.getInstance().getClientType(context);

				if (!TextUtils.isEmpty(clientType)) {
					SinkLog.i(TAG, "isTCLDevice clientType:" + clientType);
					return true;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Firmware-tag checks read the cached RO_BUILD_FIRMWARETAG property, lowercase it and test one
	 * prefix; a missing tag gives false. This method, is551Machine and isChangHongZlm97gi also
	 * require isChangHong. isChangHong628 repeats that manufacturer test inline, while
	 * isChangHong638 and isMstar648Machine test the tag alone.
	 */
	public static boolean isCHMTK5510Machine(){
		if(isChangHong()){
			String changhongName = FeatureProperty.getCachedProperty("RO_BUILD_FIRMWARETAG");
			if(changhongName != null && changhongName.toLowerCase().startsWith("zlm75his")){
				SinkLog.i(TAG, "changhong mtk5510" );
				return true;
			}
		}
		return false;
	}
	
	public static boolean is551Machine(){
		if(isChangHong()){
			String changhongName = FeatureProperty.getCachedProperty("RO_BUILD_FIRMWARETAG");
			if(changhongName != null && changhongName.toLowerCase().startsWith("zlh74gi")){
				SinkLog.i(TAG, "changhong hisi551" );
				return true;
			}
		}
		return false;
	}

	private static boolean isMstar648Machine(){
		String changhongName = FeatureProperty.getCachedProperty("RO_BUILD_FIRMWARETAG");
		if(changhongName != null && changhongName.toLowerCase().startsWith("zls73gih")){
			return true;
		}
		return false;
	}

	/**
	 * Adds a manufacturer prefix test and an API level below 21 on top of the isMstar648Machine
	 * tag test. getMirrorLowlatencyType returns ON when this matches.
	 */
	public static boolean isChangHongMstar648Machine(){
		if(!TextUtils.isEmpty(Session.getInstance().getManufacturer())
				&& Session.getInstance().getManufacturer().toLowerCase().startsWith("changhong")
				&& Build.VERSION.SDK_INT < 21 && isMstar648Machine()){
			return true;
		}
		return false;
	}

	public static boolean isMTK9652emec(){
		return ("MTK9652".equalsIgnoreCase(FeatureProperty.getProperty("ro.product.series")));
	}

	public static boolean isTmallMagicBoxT17(){
		if(!TextUtils.isEmpty(Session.getInstance().getManufacturer())
			&& MANUFACTURER_TMALL.equalsIgnoreCase((Session.getInstance().getManufacturer()))
				&& MODEL_TMALL_MAGICBOX_T17.equalsIgnoreCase(Session.getInstance().getModel())){
			return true;
		}
		return false;
	}

	public static boolean isChangHong628(){
		if(!TextUtils.isEmpty(Session.getInstance().getManufacturer())
				&& Session.getInstance().getManufacturer().toLowerCase().startsWith("changhong")){
			String changhongName628 = FeatureProperty.getCachedProperty("RO_BUILD_FIRMWARETAG");
			if(changhongName628 != null && changhongName628.toLowerCase().startsWith("zls59gi")){
				return true;
			}
		}
		return false;
	}

	public static boolean isChangHongZlm97gi() {
		if (isChangHong()) {
			String changhongName = FeatureProperty.getCachedProperty("RO_BUILD_FIRMWARETAG");
			if (changhongName != null && changhongName.toLowerCase().startsWith("zlm97gi")) {
				SinkLog.i(TAG, "changhong zlm97gi");
				return true;
			}
		}
		return false;
	}

	public static boolean isLETV() {
		if(MANUFACTURER_LETV.equalsIgnoreCase(Session.getInstance().getManufacturer())){
			SinkLog.i(TAG, "isLETV true");
			return true;
		}
		return false;
	}

	/**
	 * On isChangHong devices, music playback is delayed while the foreground package name contains
	 * one of the four listed names. A lookup failure is logged and gives false.
	 */
	public static boolean isMusicPlayDelay(Context context) {
		if (isChangHong()) {
			try {
				String taskName = DeviceUtils.getActivePackageName(context);
				if (taskName != null && (taskName.contains("com.changhong.mmp.imageplayer")
						|| taskName.contains("com.changhong.tvos.dtv")
						|| taskName.contains("com.changhong.tvap.atv.activity")
					|| taskName.contains("com.changhong.mmp.fileexplorer") )) {
					SinkLog.i(TAG, "isMusicPlayDelay delay:" + taskName);
					return true;
				}
			} catch (Exception e) {
				SinkLog.w(TAG, e);
			}
		}
		return false;
	}

	public static boolean isChangHong(){
		return !TextUtils.isEmpty(Session.getInstance().getManufacturer())
				&& Session.getInstance().getManufacturer().toLowerCase().startsWith("changhong");
	}

	public static boolean isChangHong638(){
		boolean is638 = false;
		String changhongName638 = FeatureProperty.getCachedProperty("RO_BUILD_FIRMWARETAG");
		if(changhongName638 != null && changhongName638.toLowerCase().startsWith("zls58gi")){
			SinkLog.i(TAG, "isChangHong638");
			is638 = true;
		}
		return is638;
	}
	
	/**
	 * Syncs the preempt mode with the system push authorization setting.
	 * 
	 * @param context
	 */
	public static void changeCHPreemptModel(Context context) {
		// Does nothing unless updateCHFeature has set VENDOR_PREEMPT_SYNC. Settings.System.getInt
		// without a default throws when the setting is missing, which lands in the catch and
		// leaves both preemptMode preferences unchanged. A stored 1 writes 2 to both the cloud and
		// local keys, a stored 0 writes 0, and any other value changes nothing.
		if (ConfigControl.VENDOR_PREEMPT_SYNC) {
			int mPushAuthorization = 0;
			try {
				mPushAuthorization = Settings.System.getInt(
						context.getContentResolver(), "persist.push_authorization");
				if (mPushAuthorization == 1) {
					SinkLog.i(TAG, "changeCHPreemptModel open");
					Preference.getInstance().putInt("preemptMode_cloud", 2);
					Preference.getInstance().putInt("preemptMode_local", 2);
				} else if (mPushAuthorization == 0) {
					SinkLog.i(TAG, "changeCHPreemptModel close");
					Preference.getInstance().putInt("preemptMode_cloud", 0);
					Preference.getInstance().putInt("preemptMode_local", 0);
				}
			} catch (Exception e) {
				SinkLog.w(TAG, e);
			}
		}
	}

	/**
	 * Returns the lock switch state from the callback, 0 when no callback is set.
	 */
	public static int getHisenseLockSwitch() {
		SinkLog.i(TAG, "getHisenseLockSwitch");
		if (Session.getInstance().mLockSwitchCallback != null) {
			return Session.getInstance().mLockSwitchCallback.onLockSwitch();
		}
		return 0;
	}

	public static boolean isHisense() {
		// Three independent ways to match: the manufacturer equals MANUFACTURER_HISENSE, the brand
		// equals one fixed value while the vidaa version property is non-empty, or the
		// is_hisense_system preference is 1.
		return MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())
				|| ("Panasonic".equals(DeviceProperties.getBrand()) && !TextUtils.isEmpty(FeatureProperty.getProperty("ro.product.vidaa.version")))
				|| Preference.getInstance().getInt("is_hisense_system", 0) == 1;
	}

	/**
	 * Overwrites the flag that was seeded from isHisense when the class was loaded. The comparison
	 * only skips writing an equal value.
	 */
	public static void setHisenseSource(boolean isHisenseSource) {
		SinkLog.i(TAG, "setHisense status:" + isHisenseSource);
		if (FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE != isHisenseSource) {
			FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE = isHisenseSource;
		}
	}
	
	/**
	 * Set once during class initialization by calling isHisense, so it holds whatever Session and
	 * Preference reported at that moment. Afterwards only setHisenseSource changes it.
	 */
	public static boolean FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE = isHisense();
	
	/**
	 * The cases share no fall-through: SCAN and PHONE each load their own resource string. Every
	 * other state, FORBIDDEN_CAST_ALLOW included, returns an empty string.
	 */
	public static String getForbiddenDes(int forbiddenState) {
		String value = "";
		switch (forbiddenState) {
			case FORBIDDEN_HISENSE_SCAN:
				value = Resource.getString("hisense_forbidden_toast");
				break;
			case FORBIDDEN_HISENSE_PHONE:
				value = Resource.getString("hisense_forbidden_toast_2");
		}
		return value;
	}

	/**
	 * Only isHisense devices are checked. The sys.tvbox.state property must equal 1 exactly.
	 */
	public static boolean isTVBox() {
		if (isHisense()) {
			String tvBoxStatus = DeviceUtil.getProperty("sys.tvbox.state");
			SinkLog.i(TAG, "isTVBox tvBoxStatus:" + tvBoxStatus);
			if ("1".equals(tvBoxStatus)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only isHisense devices are checked. The fake-standby property must equal true, ignoring
	 * case.
	 */
	public static boolean isFakeStandbyMode() {
		if (isHisense()) {
			String tvFakeStandbyMode = DeviceUtil.getProperty("sys.wifi.fake_standby.mode");
			SinkLog.i(TAG, "isFakeStandbyMode fakeStandbyMode:" + tvFakeStandbyMode);
			return "true".equalsIgnoreCase(tvFakeStandbyMode);
		}
		return false;
	}

	/**
	 * @return send advertisements time out
	 */
	public static int sendAdvertisementsTimeout(){
		int timeoutSeconds = 3;// default timeout: 3s
		String codecName = Session.getInstance().getAVCName();
		String model = Session.getInstance().getModel();
		SinkLog.i(TAG,"isSendAdvertisement");
		// One exact decoder, manufacturer and model combination is fixed at 15 seconds. Otherwise
		// a positive dlna_interval preference is used, and zero or a negative value keeps 3.
		// Example: dlna_interval 10 gives 10, and dlna_interval 0 gives 3.
		if(Constants.CODEC_ALLWINNER.equalsIgnoreCase(codecName)
				&& MANUFACTURER_SKYWORTHRT.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& MANUFACTURER_CHUANGWEI_Q2001.equals(model)){
			SinkLog.i(TAG,"isSendAdvertisement Q2001 send ssdp Advertisement every 15s");
			timeoutSeconds = 15;
		}else{
			int pref = Preference.getInstance().getInt("dlna_interval", 3);
			if(pref > 0)
				timeoutSeconds = pref;
		}
		return timeoutSeconds;
	}

	/**
	 * Both the model and this app's own package name must match exactly, compared
	 * case-sensitively.
	 */
	public static boolean isEvizen(Context context) {
		String pkgName = context.getPackageName();
		String model = Session.getInstance().getModel();
		SinkLog.i(TAG, "isEvizen packageName:" + pkgName + " model:" + model);
		return "PPR03A".equals(model) && "com.evizen.projection".equals(pkgName);
	}

	private static int isHisenseB2B = -1;//-1: unknown  0: not hisense b2b  1: is hisense b2b

	/**
	 * The properties are read only on the first call. The answer is cached in isHisenseB2B and
	 * returned from then on, so later property changes are not seen. B2B means hotel_menu_mode is
	 * 1 and the multiscreen switch is either off, in any case, or empty.
	 */
	public static boolean isHisenseB2B(Context context) {
		if (isHisenseB2B == 1) {
			return true;
		} else if (isHisenseB2B == 0) {
			return false;
		}
		boolean isB2B = false;
		String value = FeatureProperty.getProperty("persist.sys.hotel_menu_mode");
		String castValue = FeatureProperty.getProperty("persist.B2B.multiscreen.switch");
		if ("1".equals(value) && "off".equalsIgnoreCase(castValue)) {
			isB2B = true;
		} else if ("1".equals(value) && TextUtils.isEmpty(castValue)) {
			isB2B = true;
		}
		SinkLog.i(TAG, "persist.sys.hotel_menu_mode: " + value);
		SinkLog.i(TAG, "persist.B2B.multiscreen.switch: " + castValue);
		SinkLog.i(TAG, "isB2B: " + isB2B);

		isHisenseB2B = isB2B ? 1 : 0;
		return isB2B;
	}


	/**
	 * Any non-empty ro.B2B.product.name property counts, and it is read again on every call.
	 */
	public static boolean isHisenseShangxian() {
		String value = FeatureProperty.getProperty("ro.B2B.product.name");
		boolean ret = !TextUtils.isEmpty(value);
		SinkLog.i(TAG, "isHisenseShangxian ret: " + ret);
		return ret;
	}

	/**
	 * isGIMICC devices always set the frame rate, even when cloud mfr is 2. For other devices,
	 * cloud mfr 1 turns it on and everything else leaves it off.
	 */
	public static boolean isSetFrameRate(final PlayerConfigBean.DataEntity playerConfigDataEntity) {
		if(isGIMICC()){
			return true;
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.mfr){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		return false;
	}

	/**
	 * Requires isGIMI and an xgimi.product.name property whose lowercase form contains bennet.
	 */
	public static boolean isGIMICC() {
		if (isGIMI()) {
			String value = FeatureProperty.getProperty("xgimi.product.name");
			SinkLog.i(TAG, "isGIMICC " + value);
			if (!TextUtils.isEmpty(value) && value.toLowerCase().contains("bennet")) {
				return true;
			}
		}
		return false;
	}

	private static String getHardwareVersionId(){
		return FeatureProperty.getCachedProperty("ro.hardware.version_id");
	}
	/**
	 * return true if the box is amlogic t972 solution
	 */
	public static boolean isAmlogicT972(){
		// The chip checks read the manufacturer from DeviceProperties rather than Session. When
		// ro.hardware.version_id is empty, the model string decides instead; when it is set, only
		// the property is compared.
		if (!(MANUFACTURER_AMLOGIC.equalsIgnoreCase(DeviceProperties.getManufacturer()))) {
			return false;
		}
		String value = getHardwareVersionId();
		if (TextUtils.isEmpty(value)) {
			return "x32a0".equalsIgnoreCase(DeviceProperties.getModel());
		} else {
			return "t972".equalsIgnoreCase(value);
		}
	}

	/**
	 * return true if the box is amlogic t963 solution
	 */
	public static boolean isAmlogicT963(){
		if (!(MANUFACTURER_AMLOGIC.equalsIgnoreCase(DeviceProperties.getManufacturer()))) {
			return false;
		}
		String value = getHardwareVersionId();
		if (TextUtils.isEmpty(value)) {
			return "ak30a5".equalsIgnoreCase(DeviceProperties.getModel());
		} else {
			return "t963".equalsIgnoreCase(value);
		}
	}

	public static boolean isAmlogicAstpo(){
		String codecName = Session.getInstance().getAVCName();
		String manufacturer = Session.getInstance().getManufacturer();
		String model = Session.getInstance().getModel();
		SinkLog.i(TAG, "isAmlogicAstpo codecName:" + codecName );
		SinkLog.i(TAG, "isAmlogicAstpo manufacturer:" + manufacturer );
		SinkLog.i(TAG, "isAmlogicAstpo model:" + model );
		// Every condition is required: exactly API 28, non-empty values, the MANUFACTURER_XIAOMI
		// manufacturer, a CODEC_AMLOGIC prefix on the lowercased decoder name and the
		// MODEL_MiTV_ASTP0 model.
		if (Build.VERSION.SDK_INT == 28 && !TextUtils.isEmpty(manufacturer)
				&& !TextUtils.isEmpty(codecName) && !TextUtils.isEmpty(model) && manufacturer.equalsIgnoreCase(MANUFACTURER_XIAOMI)
				&& codecName.toLowerCase().startsWith(Constants.CODEC_AMLOGIC) && model.equalsIgnoreCase(MODEL_MiTV_ASTP0) ) {
			SinkLog.i(TAG, "isAmlogicAstpo true");
			return true;
		}
		SinkLog.i(TAG, "isAmlogicAstpo false");
		return false;
	}

	/**
	 * return true if the box is MiBOX3S
	 */
	public static boolean isMiBOX3S(){
		if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& MODEL_MiBOX3S.equalsIgnoreCase(Session.getInstance().getModel())) {
			SinkLog.i(TAG, "isMiBOX3S");
			return true;
		}
		return false;
	}

	public static boolean isMemc(final PlayerConfigBean.DataEntity playerConfigDataEntity ){

		// A locally stored player-config JSON comes first. When its frameInsertType is not
		// FRAME_INSERT_DEFAULT, only FRAME_INSERT_OPEN gives true. Next, cloud memc 1 or 2
		// decides, and last come the chip and model checks. The JSON is parsed again on every
		// call, and an empty string or a null parse result moves on to the cloud value.
		String playerConfigStr = Preference.getInstance().getString("player_config_obj_json_str",null);
		SinkLog.i(TAG, "isMemc,playerConfigStr:"+playerConfigStr);
		if(!TextUtils.isEmpty(playerConfigStr)){
			PlayerconfigSetting playerconfigSetting = PlayerconfigSetting.formJson(playerConfigStr);
			if(playerconfigSetting != null && playerconfigSetting.frameInsertType != PlayerconfigSetting.FRAME_INSERT_DEFAULT){
				if(playerconfigSetting.frameInsertType == PlayerconfigSetting.FRAME_INSERT_OPEN)
					return true;
				else
					return false;
			}
		}

		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.memc){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}

		if (isAmlogicT972() || isAmlogicT963()
				|| isAmlogicAstpo()
				|| isMiBOX3S()) {
			return true;
		}
		return false;
	}

	/**
	 * All three are required: a manufacturer containing softwinner, a decoder name equal to
	 * CODEC_ALLWINNER ignoring case, and exactly API 19.
	 */
	public static boolean isXKSAST(){
		String codecName = Session.getInstance().getAVCName();
		String manufacturer = Session.getInstance().getManufacturer();
		if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("softwinner")
				&& Constants.CODEC_ALLWINNER.equalsIgnoreCase(codecName)
				&& Build.VERSION.SDK_INT == 19) {
			return true;
		}
		return false;
	}

	public static boolean isNewGIMI(Context context) {
		// returns false if the maximum music volume is not 100
		if (context == null) {
			SinkLog.w(TAG, "isNewGIMI,value is null");
			return false;
		}
		String value = Session.getInstance().getModel();
		// Uses the same model test as isGIMI. A device counts as new only when AudioManager
		// reports a maximum music volume of exactly 100.
		if (!TextUtils.isEmpty(value)
				&& (value.toUpperCase().contains("XGIMI") || value.toUpperCase().contains("MOVIN"))) {
			AudioManager audioManager = (AudioManager) context.getApplicationContext().
					getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				if (maxVolume == 100) {
					SinkLog.i(TAG, "isNewGIMI true,max volume is 100");
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Case-insensitive substring test on the model, done by uppercasing it; either XGIMI or MOVIN
	 * matches. isGIMICC, isXgimi368 and isXgimiFHD all build on this test.
	 */
	public static boolean isGIMI(){
		String value = Session.getInstance().getModel();
		if (!TextUtils.isEmpty(value)
				&& (value.toUpperCase().contains("XGIMI") || value.toUpperCase().contains("MOVIN"))) {
			SinkLog.i(TAG, "isGIMI true");
			return true;
		}
		return false;
	}

	public static boolean isXgimi368(Context context){
		if (isGIMI()) {
			String productName = DeviceProperties.getSystemProperty(context, "ro.product.device");
			if (!TextUtils.isEmpty(productName) && productName.equalsIgnoreCase("rat_charm")) {
				SinkLog.i(TAG,"is Xgimi 368 device");
				return true;
			}
		}
		return false;
	}

	public static boolean isXgimiFHD(Context context){
		if (isGIMI()) {
			String productName = DeviceProperties.getSystemProperty(context, "ro.xgimi.product.name");
			if (!TextUtils.isEmpty(productName) && productName.equalsIgnoreCase("aosp_spiderman_p_fhd")) {
				SinkLog.i(TAG,"is Xgimi FHD device");
				return true;
			}
		}
		return false;
	}

	public static boolean isCEOMaxHub(){
		String model = Session.getInstance().getModel();
		return MANUFACTURER_MTK.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& "mt5861".equalsIgnoreCase(model);
	}

	/**
	 * Also requires ConfigControl.IS_APK_BUILD. The null test on the decoder name comes first, so
	 * the prefix test never runs on null.
	 */
	public static boolean isCEOHuaweiMaxHub() {
		return Session.getInstance().getAVCName() != null &&
				Session.getInstance().getAVCName().toLowerCase().startsWith(Constants.CODEC_HISI)
				&& MANUFACTURER_HUAWEI.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& "IdeaHub".equalsIgnoreCase(Session.getInstance().getModel()) && ConfigControl.IS_APK_BUILD;
	}

	/**
	 * True for isPuppyProduct, for one manufacturer and model pair, or for MODEL_BMW_RSE22_EXT
	 * regardless of manufacturer.
	 */
	public static boolean isFullScreenEnable(){
		return isPuppyProduct()
				|| (MANUFACTURER_MID.equalsIgnoreCase(Session.getInstance().getManufacturer()) && MODEL_F215U.equalsIgnoreCase(Session.getInstance().getModel()))
				|| (MODEL_BMW_RSE22_EXT.equalsIgnoreCase(Session.getInstance().getModel()));
	}

	/**
	 * The PRODUCT_PUPPY test is case-sensitive on the product string. The PRODUCT_HACHI tests
	 * lowercase the product, manufacturer and model first, and any one of them matching is enough.
	 */
	public static boolean isPuppyProduct() {
		String model = Session.getInstance().getModel();
		if(DeviceProperties.getProduct().contains(PRODUCT_PUPPY)){
			return true;
		}
		if(DeviceProperties.getProduct().toLowerCase().contains(PRODUCT_HACHI)
				|| (Session.getInstance().getManufacturer().toLowerCase().contains(PRODUCT_HACHI))
				|| (model.toLowerCase().contains(PRODUCT_HACHI))){
			SinkLog.i(TAG, "isPuppyProduct return true");
			return true;
		}
		return false;
	}

	/**
	 * Returns 1 for one model and product pair, compared case-insensitively, and -1 for every
	 * other device.
	 */
	public static int getDisplayMode() {
		String model = Session.getInstance().getModel();
		if (model.equalsIgnoreCase(MODEL_BP2353X)
				&& DeviceProperties.getProduct().equalsIgnoreCase(PRODUCT_XSHUAI_UFO)) {
			return 1;
		}
		return -1;
	}
	/**
	 * Case-sensitive prefix test of the product string against PRODUCT_CHENGZI. getVolumeType uses
	 * it to choose VOLUME_MUSIC.
	 */
	public static boolean isChengZi(){
		return DeviceProperties.getProduct().startsWith(PRODUCT_CHENGZI);
	}

	/**
	 * if true show mirror monitor view
	 *
	 * @return true to show the monitor view
	 */
	public static boolean isMirrorMonitorViewEnable() {
		// isPuppyProduct devices never show the monitor view. Other devices follow the
		// show_mirror_monitor preference, which defaults to false.
		return !isPuppyProduct() ? Preference.getInstance().getBoolean("show_mirror_monitor", false) : false;
	}
	/**
	 * Only cloud pmpeg4 1 enables it. A 0, a 2, any other value or a null entity all give false,
	 * the same test isSupportMpeg4 makes.
	 */
	public static boolean isSupportMpeg4Codec(final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.pmpeg4){
				case 0:
					break;
				case 1:
					return true;
			}
		}
		return false;
	}
	public static boolean isSupportAv1Codec(final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.pav1){
				case 0:
					break;
				case 1:
					return true;
			}
		}
		return false;
	}
	/**
	 * A positive cloud pfd replaces the caller's value, and zero or a negative value keeps it.
	 * Example: pfd 0 with dropFrame 5 returns 5. The timeout and buffer getters below follow the
	 * same rule, each with its own field.
	 */
	public static int getDropFrame(int dropFrame,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.pfd > 0){
			return playerConfigDataEntity.pfd;
		}
		return dropFrame;
	}
	/**
	 * Same shape as the codec switches above: only pms 1 enables it, and everything else, null
	 * included, gives false.
	 */
	public static boolean isSupportMediacodecSync(final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.pms){
				case 0:
					break;
				case 1:
					return true;
			}
		}
		return false;
	}
	/**
	 * Returns cloud pit when positive, otherwise the caller's inputTimeout. The following timeout
	 * getters differ only in the field they read.
	 */
	public static long getCodecInputTimeout(long inputTimeout,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.pit > 0){
			return playerConfigDataEntity.pit;
		}
		return inputTimeout;
	}
	public static long getCodecSyncInputTimeout(long syncInputTimeout,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.psit > 0){
			return playerConfigDataEntity.psit;
		}
		return syncInputTimeout;
	}
	public static long getCodecOutputTimeout(long outputTimeout,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.pot > 0){
			return playerConfigDataEntity.pot;
		}
		return outputTimeout;
	}
	public static long getCodecSyncOutputTimeout(long syncOutputTimeout,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.psot > 0){
			return playerConfigDataEntity.psot;
		}
		return syncOutputTimeout;
	}
	public static long getCodecWaitInputConnectTimeout(long waitInputConnectTimeout,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.pto > 0){
			return playerConfigDataEntity.pto;
		}
		return waitInputConnectTimeout;
	}
	public static long getCodecRwTimeout(long waitInputConnectTimeout,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.prwto > 0){
			return playerConfigDataEntity.prwto;
		}
		return waitInputConnectTimeout;
	}
	public static long getCodecSTimeout(long waitSTimeout,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.psto > 0){
			return playerConfigDataEntity.psto;
		}
		return waitSTimeout;
	}
	public static long getCodecConnectTimeout(long connectTimeout,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.pcto > 0){
			return playerConfigDataEntity.pcto;
		}
		return connectTimeout;
	}
	public static long getCodecListenTimeout(long listenTimeout,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.plto > 0){
			return playerConfigDataEntity.plto;
		}
		return listenTimeout;
	}
	/**
	 * On by default. Cloud ptn 2 is the only way to turn it off.
	 */
	public static boolean isSupportTcpNodelay(final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.ptn){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		return true;
	}
	/**
	 * A caller value of 1 enables the feature before the cloud is consulted. Otherwise cloud phm 1
	 * enables it, phm 2 disables it, and the default is off.
	 */
	public static boolean isSupportHttpMultiple(int multiple,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(multiple == 1){
			SinkLog.i(TAG, "isSupportHttpMultiple multiple: "+multiple);
			return true;
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.phm){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		return false;
	}
	public static long getCodecSendBufferSize(long size,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.psbs > 0){
			return playerConfigDataEntity.psbs;
		}
		return size;
	}
	public static long getCodecRecvBufferSize(long size,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.prbs > 0){
			return playerConfigDataEntity.prbs;
		}
		return size;
	}
	/**
	 * A caller value of 0 disables reconnecting regardless of cloud prc. Otherwise prc 2 disables
	 * it, and every other value keeps it on.
	 */
	public static boolean isSupportReconnect(int reconnect,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(reconnect == 0){
			SinkLog.i(TAG, "isSupportReconnect reconnect: "+reconnect);
			return false;
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.prc){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		return true;
	}
	/**
	 * Same rule as isSupportReconnect, using the caller's reconnectStreamed value and the cloud
	 * prcs field.
	 */
	public static boolean isSupportReconnectStreamed(int reconnectStreamed,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(reconnectStreamed == 0){
			SinkLog.i(TAG, "isSupportReconnectStreamed reconnectStreamed: "+reconnectStreamed);
			return false;
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.prcs){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		return true;
	}
	/**
	 * Without a positive cloud prst, the default is 800 * 1000 = 800000.
	 */
	public static long getRestartTimeout(final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.prst > 0){
			return playerConfigDataEntity.prst;
		}
		return 800 * 1000;
	}
	/**
	 * Three restarts by default when cloud prsn is not positive.
	 */
	public static int getRestartNumbers(final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null && playerConfigDataEntity.prsn > 0){
			return playerConfigDataEntity.prsn;
		}
		return 3;
	}
	/**
	 * Cloud psat 1, 2 and 3 map to 0, 1 and 2. A 0 or any other value returns the caller's avType.
	 * Example: psat 3 returns 2 whatever avType was passed in.
	 */
	public static int getSyncAvType(int avType,final PlayerConfigBean.DataEntity playerConfigDataEntity ){
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.psat){
				case 0:
					break;
				case 1:
					avType =  0;
					break;
				case 2:
					avType =  1;
					break;
				case 3:
					avType =  2;
					break;
			}
		}
		return avType;
	}

	/**
	 * No play URL gives false. Next, the user's videoDecoder choice (2 soft, 1 hard) beats cloud
	 * ph, which beats the device exclusions. A device with none of these gets hardware decoding.
	 */
	public static boolean isSupportHardwareCodec(OutParameters outParameters,final PlayerConfigBean.DataEntity playerConfigDataEntity){
		if (outParameters == null || outParameters.getPlayUrl() == null) {
			return false;
		}
		switch (outParameters.videoDecoder){
			case 2:
				SinkLog.i(TAG, "isSupportHardwareCodec user choose soft");
				return false;
			case 1:
				SinkLog.i(TAG, "isSupportHardwareCodec user choose hard");
				return true;
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.ph){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		if(isHisiDongle()){
			return false;
		}
		if (MANUFACTURER_DOMYBOX.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& MODEL_DB2116.equalsIgnoreCase(Session.getInstance().getModel())
				&& Build.VERSION.SDK_INT == 19) {
			SinkLog.i(TAG, "isSupportHardwareCodec,DB2116 box use ijk soft decode");
			return false;
		}

		String model = Session.getInstance().getModel();
		// This exclusion depends on the content: only that model playing a URL that contains the
		// listed host string is sent to software decoding.
		if (MANUFACTURER_HISENSE.equalsIgnoreCase(Session.getInstance().getManufacturer())
			&& "Vision_TV".equalsIgnoreCase(model)
			&& outParameters.getPlayUrl().contains("xfanread.com")) {
			SinkLog.i(TAG, "xfanread Vision_TV");
			return false;
		}
		SinkLog.i(TAG, "isSupportHardwareCodec=true model=" + model);
		return true;
	}
	/**
	 * No play URL or isLeBoDongleAM gives false before cloud peas is read. Otherwise peas 2
	 * disables accurate seeking and the default is on.
	 */
	public static boolean isSupportAccurateSeek(OutParameters outParameters,final PlayerConfigBean.DataEntity playerConfigDataEntity){
		if (outParameters == null || outParameters.getPlayUrl() == null) {
			return false;
		}else if(Feature.isLeBoDongleAM()){
			return false;
		}
		if (playerConfigDataEntity != null) {
			switch (playerConfigDataEntity.peas) {
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		return true;
	}
	/**
	 * Priority order: the user's videoDecoder choice, then the ijkplayer_h265_mediacodec
	 * preference, then cloud ph2, then the listed models and client type, then isHisiDongle, then
	 * the decoder probe, and last the API-level fallback.
	 */
	public static boolean isSupportHevcHardwareCodec(Context context,OutParameters outParameters,final PlayerConfigBean.DataEntity playerConfigDataEntity) {
		if (outParameters == null || outParameters.getPlayUrl() == null) {
			return false;
		}
		switch (outParameters.videoDecoder){
			case 2:
				SinkLog.i(TAG, "isSupportHevcHardwareCodec user choose soft");
				return false;
			case 1:
				SinkLog.i(TAG, "isSupportHevcHardwareCodec user choose hard");
				return true;
		}

		// 1 forces hardware HEVC and 2 forbids it. A 0 or any other value continues to the cloud
		// and device checks; the 0 branch below only logs.
		int mh265Value = Preference.getInstance().getInt("ijkplayer_h265_mediacodec", 0);
		if (mh265Value == 1) {
			SinkLog.i(TAG, "force enable h265 mediacodec");
			return true;
		} else if (mh265Value == 2) {
			SinkLog.i(TAG, "force disable h265 mediacodec");
			return false;
		}
		if (mh265Value == 0) {
			SinkLog.i(TAG, "auto probe h265 mediacodec");
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.ph2){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}

		String model = Session.getInstance().getModel();
		//konka h265直接走硬解
		if (!TextUtils.isEmpty(model) && model.startsWith("Konka Android TV")) {
			return true;
		}
		//pptv h265直接走硬解
		if (Session.getInstance().getManufacturer() != null
				&& Session.getInstance().getManufacturer().toLowerCase().startsWith("pptv")) {
			return true;
		}
		if ("MiTV4A".equals(model) || "MiTV-ANSP0".equals(model)) {
			return true;
		}
		String clientType = Session.getInstance().getClientType(context);

		if (clientType != null && clientType.equalsIgnoreCase(Feature.MODE_MS848C_P8)) {
			return true;
		}
		if (isHisiDongle()) {
			return false;
		}

		// A session decoder that reports HEVC support wins. Otherwise the API level decides.
		Decoder decoder = Session.getInstance().getDecoder();
		if (decoder.isSupportHevc()) {
			SinkLog.i(TAG, "isSupportHevcHardwareCodec");
			return true;
		}
		// API 21 and below gives true. Newer releases give false unless the model equals
		// MODE_LETV_X4_40 or MODE_XGIMI_TV exactly. Example: API 28, probe false, unlisted model
		// gives false.
		boolean isSupport = Build.VERSION.SDK_INT <= 21;
		if (model.equals(MODE_LETV_X4_40)) {
			isSupport = true;
		}
		if (model.equals(MODE_XGIMI_TV)) {
			isSupport = true;
		}
		SinkLog.i(TAG, "isSupportHevcHardwareCodec=" + isSupport + " model=" + model);
		return isSupport;
	}
	/**
	 * Enabled only by cloud pvp8 1 or by one exact model and manufacturer pair.
	 * isSupportVp9HardwareCodec below applies the same rule with cloud pvp9.
	 */
	public static boolean isSupportVp8HardwareCodec(Context context,OutParameters outParameters,final PlayerConfigBean.DataEntity playerConfigDataEntity){
		if (outParameters == null || outParameters.getPlayUrl() == null) {
			return false;
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.pvp8){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		String model = Session.getInstance().getModel();
		String manufacturer = Session.getInstance().getManufacturer();
		if("UTUNRK".equalsIgnoreCase(model) && "cvt".equalsIgnoreCase(manufacturer)){
			SinkLog.i(TAG, "isSupportVp8HardwareCodec");
			return true;
		}
		return false;
	}
	public static boolean isSupportVp9HardwareCodec(Context context,OutParameters outParameters,final PlayerConfigBean.DataEntity playerConfigDataEntity){
		if (outParameters == null || outParameters.getPlayUrl() == null) {
			return false;
		}
		if(playerConfigDataEntity != null){
			switch (playerConfigDataEntity.pvp9){
				case 0:
					break;
				case 1:
					return true;
				case 2:
					return false;
			}
		}
		String model = Session.getInstance().getModel();
		String manufacturer = Session.getInstance().getManufacturer();
		if("UTUNRK".equalsIgnoreCase(model) && "cvt".equalsIgnoreCase(manufacturer)){
			SinkLog.i(TAG, "isSupportVp9HardwareCodec");
			return true;
		}
		return false;
	}
	/**
	 * Returns false only for the listed models at the exact API level each rule names: six models
	 * on API 22, one on API 21, and any model whose uppercase form contains MODEL_PPTV_BOX on API
	 * 19. A listed model on any other API level still gets true.
	 */
	public static boolean isSupportMediaCodecList() {
		if (Build.VERSION.SDK_INT == 22) {
			if (MODEL_MiBOX3_PRO.equalsIgnoreCase(Session.getInstance().getModel())) {
				SinkLog.i(TAG, "isSupportMediaCodecList: MiBOX3_PRO ignore");
				return false;
			}
			if ("DM4036".equalsIgnoreCase(Session.getInstance().getModel())) {
				SinkLog.i(TAG, "isSupportMediaCodecList: DM4036 ignore");
				return false;
			}
			if (MODEL_LETV_MAX4_70.equalsIgnoreCase(Session.getInstance().getModel())) {
				SinkLog.i(TAG, "isSupportMediaCodecList: Letv Max4-70 ignore");
				return false;
			}

			if (MODEL_SKYWORTH_9R49_E368W.equalsIgnoreCase(Session.getInstance().getModel())) {
				SinkLog.i(TAG, "isSupportMediaCodecList: Skyworth 9R49 E368W ignore");
				return false;
			}

			if (MODEL_HiTV_M1.equalsIgnoreCase(Session.getInstance().getModel())) {
				SinkLog.i(TAG, "isSupportMediaCodecList: HiTV-M1 ignore");
				return false;
			}

			if (MODEL_RK312X.equalsIgnoreCase(Session.getInstance().getModel())) {
				SinkLog.i(TAG, "isSupportMediaCodecList: rk312x ignore");
				return false;
			}
		}

		if (Build.VERSION.SDK_INT == 21
				&& MODEL_WTV55K1J.equalsIgnoreCase(Session.getInstance().getModel())) {
			SinkLog.i(TAG, "isSupportMediaCodecList: WTV55K1J ignore");
			return false;
		}

		if (Build.VERSION.SDK_INT == 19 && !TextUtils.isEmpty(Session.getInstance().getModel())
				&& Session.getInstance().getModel().toUpperCase().contains(MODEL_PPTV_BOX)) {
			SinkLog.i(TAG, "isSupportMediaCodecList: PPBOX ignore");
			return false;
		}
		return true;
	}

	/**
	 * Needs isHisense and a model ending with S7E. The suffix test is case-sensitive.
	 */
	public static boolean isHideHisenseAnimation() {
		return isHisense() && Session.getInstance().getModel().endsWith("S7E");
	}

	public static boolean isNeedOpenValueAnimator(){
		return false;
	}

	/**
	 * Only MANUFACTURER_AW devices whose model is MODEL_TX6 or MODEL_MOLLY, ignoring case.
	 * setGovernor depends on this check.
	 */
	public static boolean isAllwinnerGpuAvailable() {
		if (MANUFACTURER_AW.equalsIgnoreCase(Session.getInstance().getManufacturer())) {
			String model = Session.getInstance().getModel();
			return (model.equalsIgnoreCase(MODEL_TX6) || model.equalsIgnoreCase(MODEL_MOLLY));
		}
		return false;
	}

	/**
	 * Acts only on conference builds running on an isAllwinnerGpuAvailable device. Type 100
	 * selects the performance governor and 102 selects simple_ondemand. Any other type returns
	 * without writing. The chosen name is echoed into the devfreq GPU governor file through
	 * ShellExecutor.
	 */
	public static void setGovernor(final int type) {
		if (getConferenceType() == 0) { // Does not support
			return;
		}
		if (!isAllwinnerGpuAvailable()) { // Does not support
			return;
		}
		String value;
		if (100 == type) {
			value = "performance";
		} else if (102 == type) {
			value = "simple_ondemand";
		} else {
			return;
		}
		SinkLog.i(TAG, "setGovernor type :"+type);
		String command = "echo " + value + " > /sys/class/devfreq/gpu/governor ";
		SinkLog.i(TAG, "setGovernor: " + command);
		ShellExecutor.execute(command);
	}

	public static boolean isSharpDevice() {
		return Feature.MANUFACTURER_SHARP.equalsIgnoreCase(Session.getInstance().getManufacturer());
	}
	public static boolean isSharpLCDDevice() {
		if (isSharpDevice()) {
			String model = Session.getInstance().getModel();
			if (!TextUtils.isEmpty(model) && (model.equalsIgnoreCase("LCD-xxBEL7A-C")
					|| model.equalsIgnoreCase("LCD_50UFOCZQ48A"))) {
				SinkLog.i(TAG, "isSharpLCDDevice");
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs both the exact model and app id 16963 from Session. isLeBoDongle, getVolumeType and
	 * the hardware-codec decisions consult it.
	 */
	public static boolean isHisiDongle(){
		if("Hi3798MV310".equals(Session.getInstance().getModel()) &&
				"16963".equalsIgnoreCase(Session.getInstance().mAppId)){
			SinkLog.i(TAG, "isHisiDongle");
			return true;
		}
		return false;
	}

	/**
	 * True when either dongle check matches. getMaxFps and isTeleControlEable use it.
	 */
	public static boolean isLeBoDongle(){
		if(isHisiDongle() || isLeBoDongleAM()){
			SinkLog.i(TAG, "isLeBoDongle");
			return true;
		}
		return false;
	}

	public static boolean isLeBoDongleAM(){
		if(MODEL_LB_DongleAM.equalsIgnoreCase(Session.getInstance().getModel())){
			SinkLog.i(TAG, "isLeBoDongleAM");
			return true;
		}
		return false;
	}

	public static boolean isPopMirrorEnable() {
		return Preference.getInstance().getInt("prefer_pop_mode", 0) == 1;

	}

	/**
	 * Compares the cached ro.factory.name property with a fixed name, ignoring case.
	 */
	public static boolean isZaogeDevice(){
		String company = FeatureProperty.getCachedProperty("ro.factory.name");
		return "Sunniwell".equalsIgnoreCase(company);
	}

	public static boolean isLIVIQ() {
		return "LinQi".equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& "LIVIQ HMD870".equalsIgnoreCase(Session.getInstance().getModel());
	}

	/**
	 * Matches by manufacturer, or by a case-sensitive model prefix of MODEL_DB or MODEL_DM, so any
	 * model starting with either prefix counts.
	 */
	public static boolean isDomyBox() {
		return MANUFACTURER_DOMY.equalsIgnoreCase(Session.getInstance().getManufacturer())
				|| (!TextUtils.isEmpty(Session.getInstance().getModel()) &&
				(Session.getInstance().getModel().startsWith(MODEL_DB) || Session.getInstance().getModel().startsWith(MODEL_DM)));
	}

	public static boolean isDongRuan() {
		return "MSM8996 for arm64".equals(Session.getInstance().getModel())
				&& "QUALCOMM".equals(Session.getInstance().getManufacturer());
	}

	/**
	 * Needs a context for isTCLDevice, then compares DeviceProperties.getManufacturer with one
	 * fixed string. isTCLMT9652Device uses the same pattern with a different string.
	 */
	public static boolean isTCLMS848CDevice(Context context) {
		if(context != null && isTCLDevice(context)){
			if("m7221".equalsIgnoreCase(DeviceProperties.getManufacturer())){
				SinkLog.i(TAG, "isTCLMS848CDevice");
				return true;
			}
		}
		return false;
	}

	public static boolean isTCLMT9652Device(Context context) {
		if(context != null && isTCLDevice(context)){
			if("m7642".equalsIgnoreCase(DeviceProperties.getManufacturer())){
				SinkLog.i(TAG, "isTCLMT9652Device");
				return true;
			}
		}
		return false;
	}

	public static boolean isTCLX32A0Device(Context context){
		if(context != null && isTCLDevice(context)){
			String model = Session.getInstance().getModel();
			if(!TextUtils.isEmpty(model) && model.equalsIgnoreCase("x32a0")){
				SinkLog.i(TAG, "isTCLX32A0Device");
				return true;
			}
		}
		return false;
	}

	/**
	 * Requires API 16 or newer and a positive DeviceUtils.isMediaCodecSupported answer.
	 */
	public static boolean isSupportMirror(){
		final boolean supported = (Build.VERSION.SDK_INT >= 16 && DeviceUtils.isMediaCodecSupported() );
		return supported;
	}
	public static boolean isHuaRenYunTong(){
		return "QUALCOMM".equals(Session.getInstance().getManufacturer())
				&& "MSM8996 for arm64".equals(Session.getInstance().getModel());
	}
	/**
	 * support service menu animation
	 */
	public static boolean isSupportMenuAnimation() {
		// Menu animation is on unless the device is isHisense, isLIVIQ, or matches one exact
		// manufacturer and product pair.
		return !isHisense() && !isLIVIQ() && !("ChangHong".equals(Session.getInstance().getManufacturer()) && "hisi551_SEC".equals(DeviceProperties.getProduct()));
	}

	/*
	 * mirror mode audio and video sync, disabled by default
	 */
	public static int getMirrorAudioVideoSync() {
		// Reads the mirror_sync_flog preference. Only 1 enables sync, and every other value gives
		// 0.
		int flag = Preference.getInstance().getInt("mirror_sync_flog", 0);
		switch (flag) {
			case 1:
				SinkLog.i(TAG, "getMirrorAudioVideoSync ENABLE");
				return 1;
			case 0:
				SinkLog.i(TAG, "getMirrorAudioVideoSync DISABLE");
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * Loads a vendor TV input manager class by reflection, gets its instance with the context and
	 * returns its current input source. -1 means the class or a call was missing or failed, and
	 * the exception is logged.
	 */
	public static int getPhilipsSourceType(Context context){
		int state = -1;
		try {
			Class<?> tvInputMgr = Class.forName("com.tpv.tv.tvmanager.tpvtvinputmgr.TpvTvInputMgr");
			Method method = tvInputMgr.getMethod("getInstance", Context.class);
			Object mgr = method.invoke(tvInputMgr, context);
			Method getCurInputSource = tvInputMgr.getMethod("getCurInputSource");
			int currentSource = (Integer) getCurInputSource.invoke(mgr);
			state = currentSource;

		} catch (Exception e) {
			SinkLog.W(TAG, "getCurInputSource " + e);
		}
		return state;
	}

	/**
	 * Matches when the lowercased product contains PRODUCT_PETREL_FVD_P1. A null product gives
	 * false.
	 */
	public static boolean isSetAudioFocusTransient() {
		if (DeviceProperties.getProduct() != null &&
				DeviceProperties.getProduct().toLowerCase().contains(PRODUCT_PETREL_FVD_P1)) {
			SinkLog.W(TAG, "isSetAudioFocusGainTransient return true");
			return true;
		}
		return false;

	}

	public static boolean keepPlayerWhenStop(){
		return false;
	}
	/**
	 * The agreement is shown only while the open_service_agree preference is true and
	 * agreed_service is still false.
	 */
	public static boolean showAgreement(){
		boolean openService = Preference.getInstance().getBoolean(
				"open_service_agree", false);
		boolean agreedService = Preference.getInstance().getBoolean(
				"agreed_service", false);
		return openService && !agreedService;
	}

	public static boolean isSupportProxy(String videoUrl) {
		if (!TextUtils.isEmpty(videoUrl)) {
			if (videoUrl.startsWith("rtsp://") || videoUrl.startsWith("rtmp://") ||videoUrl.contains(".m3u8")) {
				return false;
			}
			return true;
		}
		return false;
	}

	//ble set enable
	public static boolean checkPublishBlePermission(Context context) {
		// checkCallingOrSelfPermission returns 0 for PackageManager.PERMISSION_GRANTED. Publishing
		// needs both Bluetooth permissions, while checkBrowserBlePermission also needs coarse
		// location.
		if (context.checkCallingOrSelfPermission("android.permission.BLUETOOTH") == 0
				&& context.checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN") == 0) {
			return true;
		}
		return false;
	}

	public static boolean checkBrowserBlePermission(Context context) {
		if (context.checkCallingOrSelfPermission("android.permission.BLUETOOTH") == 0
				&& context.checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN") == 0
				&& context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The device state is always computed but is returned only when the publish_bluetooth
	 * preference is true. Otherwise the answer is BLE_ADVERTISE_NOT_SET_ENABLE, whatever the
	 * hardware supports.
	 */
	public static BleAdvertisePublishState isPublishBlueToothEnable(Context context) {
		BleAdvertisePublishState state = isDevicePublishBlueToothEnable(context);
		if (Preference.getInstance().getBoolean("publish_bluetooth", false)) {
			return state;
		}
		return BleAdvertisePublishState.BLE_ADVERTISE_NOT_SET_ENABLE;
	}

	/**
	 * Returns 1 only on API 21 or newer, with the browse permissions granted and the
	 * browse_bluetooth preference set. Every other case gives 0.
	 */
	public static int isBrowserBlueToothEnable(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
				checkBrowserBlePermission(context) &&
				Preference.getInstance().getBoolean("browse_bluetooth", false)) {
			return 1;
		}
		return 0;
	}

	@SuppressLint("MissingPermission")
	public static BleAdvertisePublishState isDevicePublishBlueToothEnable(Context context) {
		// Checks run in order and the first failure decides: API below 21, missing permissions, no
		// BluetoothManager or no adapter, adapter disabled, then no multiple-advertisement
		// support. Any exception during these queries maps to BLE_ADVERTISE_UNKNOWN_ERROR.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BleAdvertisePublishState publishState;
			if (!checkPublishBlePermission(context)) {
				publishState = BleAdvertisePublishState.BLE_ADVERTISE_PERMISSION_DENIED;
			} else {
				try {
					BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
					if (mBluetoothManager == null) {
						publishState = BleAdvertisePublishState.BLE_ADVERTISE_NO_SUPPORT_BT_DEVICE;
					} else {
						BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
						if (mBluetoothAdapter == null) {
							publishState = BleAdvertisePublishState.BLE_ADVERTISE_NO_SUPPORT_BT_DEVICE;
						} else if (!mBluetoothAdapter.isEnabled()) {
							publishState = BleAdvertisePublishState.BLE_ADVERTISE_BT_TURNED_OFF;
						} else if (!mBluetoothAdapter.isMultipleAdvertisementSupported()) {
							publishState = BleAdvertisePublishState.BLE_ADVERTISE_NO_SUPPORT_BLE_DEVICE;
						} else {
							publishState = BleAdvertisePublishState.BLE_ADVERTISE_SUPPORTED;
						}
					}
				} catch (Exception e) {
					publishState = BleAdvertisePublishState.BLE_ADVERTISE_UNKNOWN_ERROR;
				}
			}
			return publishState;
		} else {
			return BleAdvertisePublishState.BLE_ADVERTISE_NO_SUPPORT_ANDROID_SDK_LOWER;
		}
	}

	/**
	 * Every model except MODEL_IDEATV_K82, compared case-insensitively, sets coordinates.
	 */
	public static boolean isSetCoordinate(){
		return !MODEL_IDEATV_K82.equalsIgnoreCase(Session.getInstance().getModel());
	}

	public static boolean isClickInTouchScreen(){
		return Feature.MANUFACTURER_BMW.equalsIgnoreCase(Session.getInstance().getManufacturer());
	}


	/**
	 * Below API 23 this returns 0 without asking the decoder. Otherwise the session decoder is
	 * asked for its video/avc instance limit, once for the log and once for the returned value.
	 */
	public static int getAvcMaxSupportInstances() {
		if (Build.VERSION.SDK_INT >= 23) {
			Decoder decoder = Session.getInstance().getDecoder();
			SinkLog.i(TAG, "getAvcMaxSupportInstances " + decoder.getMaxSupportedInstances("video/avc"));
			return decoder.getMaxSupportedInstances("video/avc");
		}
		return 0;
	}

	/**
	 * Every channel except the one Channel.isApp16372 identifies reports the installed app list.
	 */
	public static boolean isReportInstallAppList() {
		return !Channel.isApp16372();
	}



	/**
	 * Needs API 19 or newer and a non-zero wr feature flag in the build configuration. getWrState
	 * and, through it, getFeatureNetCast depend on this.
	 */
	public static boolean isSupportWr() {
		if (Build.VERSION.SDK_INT < 19) {
			SinkLog.w(TAG, "isSupportWr not support  wr < api 19");
			return false;
		}
		if (BuildConfigSupport.getFeatureWr() == 0) {
			SinkLog.w(TAG, "isSupportWr  wr is delete when build");
			return false;
		}
		return true;
	}

	public static int getMirrorSecureState() {
		return 1;
	}

	/**
	 * An unsupported build always gives 0, regardless of wr_switch. A supported build uses the
	 * wr_switch preference and defaults to 1 when it is unset. getCastSpaceState returns this same
	 * value.
	 */
	public static int getWrState() {
		int wrSwitch = 1;//feature is default open
		if (!isSupportWr()) {
			wrSwitch = 0;
		} else {
			wrSwitch = Preference.getInstance().getInt("wr_switch", wrSwitch);
			SinkLog.i(TAG, "getWrState wrSwitch:" + wrSwitch);
		}
		return wrSwitch;
	}

	public static int getCastSpaceState() {
		return getWrState();
	}

	/**
	 * Requires a non-conference build (type 0), plus an APK build, a TP build or an isLeBoDongle
	 * device.
	 */
	public static boolean isTeleControlEable() {
		if (getConferenceType() == 0 && (ConfigControl.IS_APK_BUILD ||
				ConfigControl.IS_TP_BUILD || isLeBoDongle())) {
			return true;
		}
		return false;
	}

	/**
	 * Exact membership test of the given app id against the fixed list. A null id gives false,
	 * because each comparison calls equals on the literal.
	 */
	public static boolean isByteDanceSource(String mAppId) {
		SinkLog.i(TAG, "isByteDanceSource :" + mAppId);
		return "20590".equals(mAppId) || "20589".equals(mAppId) || "20588".equals(mAppId)
				|| "20587".equals(mAppId) || "11372".equals(mAppId) || "11373".equals(mAppId)
				|| "10121".equals(mAppId) || "20586".equals(mAppId) || "19258".equals(mAppId)
				|| "19019".equals(mAppId) || "19018".equals(mAppId) || "19016".equals(mAppId)
				|| "15826".equals(mAppId) || "15825".equals(mAppId) || "15824".equals(mAppId)
				|| "15823".equals(mAppId) || "15822".equals(mAppId) || "14979".equals(mAppId)
				|| "10463".equals(mAppId) || "11370".equals(mAppId) || "10112".equals(mAppId)
				|| "10462".equals(mAppId) || "13974".equals(mAppId) || "13904".equals(mAppId)
				|| "13903".equals(mAppId) || "13673".equals(mAppId) || "10707".equals(mAppId)
				|| "13578".equals(mAppId) || "13577".equals(mAppId) || "13571".equals(mAppId)
				|| "11371".equals(mAppId) || "13642".equals(mAppId) || "13643".equals(mAppId)
				|| "13645".equals(mAppId) || "16496".equals(mAppId) || "16986".equals(mAppId)
				|| "17098".equals(mAppId) || "17099".equals(mAppId);
	}

	/**
	 * Exact membership test of Session.mAppId against four fixed ids.
	 */
	public static boolean isByteDanceSink() {
		String mAppId = Session.getInstance().mAppId;
		if ("13277".equals(mAppId) ||
				"19887".equals(mAppId) ||
				"19893".equals(mAppId) ||
				"19894".equals(mAppId)) {
			return true;
		}
		return false;
	}

	/**
	 * True only on exactly API 19 with the MANUFACTURER_MTK manufacturer and one model, compared
	 * case-insensitively.
	 */
	public static boolean disableSoftDecode() {
		String model = Session.getInstance().getModel();
		return (Build.VERSION.SDK_INT == 19 && MANUFACTURER_MTK.equalsIgnoreCase(Session.getInstance().getManufacturer())
				&& "VIDAA_TV".equalsIgnoreCase(model));
	}
	/**
	 * Both the favorite and history switches read a build-configuration flag and count only the
	 * value 1 as enabled.
	 */
	public static boolean isSupportFavoriteDevice(){
		return (BuildConfigSupport.getFeatureFavoriteSink() == 1);
	}

	public static boolean isSupportHistoryDevice(){
		return (BuildConfigSupport.getFeatureHistorySink() == 1);
	}

	/**
	 * Requires API 16 or newer. Decoder names starting with CODEC_HISI or CODEC_RK, tested
	 * case-sensitively here, are excluded, while an empty decoder name is treated as supported.
	 */
	public static boolean isSupportTrackInfo() {
		String codecName;
		boolean canGetTrackInfo = false;
		if (Build.VERSION.SDK_INT >= 16) {
			codecName = Session.getInstance().getAVCName();
			if (!TextUtils.isEmpty(codecName) && (codecName.startsWith(Constants.CODEC_HISI)
					|| codecName.startsWith(Constants.CODEC_RK))) {
				SinkLog.i(TAG, "isSupportTrackInfo false codecName:" + codecName);
			} else {
				canGetTrackInfo = true;
			}
		}
		return canGetTrackInfo;
	}

	public static boolean isSupportImMonitor(){
		return true;
	}

	public static boolean isSupportMpeg4(final PlayerConfigBean.DataEntity playerConfigDataEntity){
		return playerConfigDataEntity != null && playerConfigDataEntity.pmpeg4 == 1;
	}

	/**
	 * Matches a manufacturer containing MANUFACTURER_SONY, ignoring case, so longer manufacturer
	 * strings that include it also count.
	 */
	public static boolean isSonyManufacturer() {
		String manufacturer = Session.getInstance().getManufacturer();
		if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains(MANUFACTURER_SONY.toLowerCase())) {
			SinkLog.i(TAG, "isSonyManufacturer manufacturer:" + manufacturer);
			return true;
		}
		return false;
	}

	/**
	 * Needs a model containing MODEL_JMGO, ignoring case, and exactly API 28.
	 */
	public static boolean isJmGODetectScreenOnOff() {
		String model = Session.getInstance().getModel();
		if (!TextUtils.isEmpty(model) && model.toLowerCase().contains(MODEL_JMGO.toLowerCase())
				&& Build.VERSION.SDK_INT == 28) {
			SinkLog.i(TAG, "isJmGODetectScreenOnOff model:" + model);
			return true;
		}
		return false;
	}

	/**
	 * Screen on and off detection is enabled for either of the two device groups matched above.
	 */
	public static boolean isDetectScreenOnOff() {
		return isSonyManufacturer() || isJmGODetectScreenOnOff();
	}
}
