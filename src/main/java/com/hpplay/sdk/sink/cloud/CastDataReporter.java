/*
 * Static helpers that turn player and cast events for photo, audio and video into
 * CloudDataReporter calls. Each method returns on null parameters and then branches on castType.
 * Type 1 goes to the push reports and type 2 to the mirror reports, which the log text calls url
 * and mirror. Other values are dropped everywhere except reportPhotoEnd. Mirror reports also carry
 * a vuuid derived from sourceUid and a roomId taken from YoumeEntrance only when plugin is 1.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.custom.CustomRequestHandler;
import com.hpplay.sdk.sink.middleware.MiddlewareManager;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils2;

public class CastDataReporter {
  private static final String logTag = "CastDataReport";
  
  /**
   * type is passed through unchanged to both reports. The push receive report also takes the
   * vuuid, unlike most push branches here.
   */
  public static void reportCastReceiver(OutParameters parameters, int type) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportCastReceiver url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushReceive(parameters, vuuid, type);
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportCastReceiver mirror " + parameters.mimeType);
      String roomId = "";
      // roomId stays empty unless plugin is 1. The same rule applies to every mirror branch below.
      if (parameters.plugin == 1)
        roomId = YoumeEntrance.getInstance().getRoomID(); 
      CloudDataReporter.getInstance().reportMirrorReceive(parameters, vuuid, roomId, type);
    } 
  }
  
  /**
   * Start and end times come from MiddlewareManager by sessionID and are read before branching. A
   * photo has no duration or position, so the push end report gets -1 for those and for the buffer
   * and exit values.
   */
  public static void reportPhotoEnd(OutParameters parameters) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    int startTime = MiddlewareManager.getInstance().getStartTime(parameters.sessionID);
    int endTime = MiddlewareManager.getInstance().getEndTime(parameters.sessionID);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportPhotoEnd url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushEnd(parameters, -1L, -1L, startTime, endTime, -1, -1, -1);
      return;
    } 
    // There is no castType 2 check here. Every type other than 1, including unknown ones, is
    // reported as a mirror end with -1 width and height and an empty resolution.
    SinkLog.i("CastDataReport", "reportPhotoEnd mirror " + parameters.mimeType);
    String roomId = "";
    if (parameters.plugin == 1)
      roomId = YoumeEntrance.getInstance().getRoomID(); 
    CloudDataReporter.getInstance().reportMirrorEnd(parameters, -1, -1, "", -1L, -1L, startTime, endTime, vuuid, roomId);
  }
  
  /**
   * Uses fixed error codes, one for push and one for mirror, instead of a caller-supplied code.
   * The mirror frame rate is sent as -1.
   */
  public static void reportPhotoFailed(OutParameters parameters) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportPhotoFailed url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushError(parameters, "100103200");
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportPhotoFailed mirror " + parameters.mimeType);
      String roomId = "";
      if (parameters.plugin == 1)
        roomId = YoumeEntrance.getInstance().getRoomID(); 
      CloudDataReporter.getInstance().reportMirrorError(parameters, -1, "100102200", vuuid, roomId);
    } 
  }
  
  /**
   * Photo success carries an empty resolution. For mirror it sends -1 in place of the stored
   * maximum frame rate that audio and video report.
   */
  public static void reportPhotoSuccess(OutParameters parameters) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportPhotoSuccess url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushSuccess(parameters, "");
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportPhotoSuccess mirror " + parameters.mimeType);
      String roomId = "";
      if (parameters.plugin == 1)
        roomId = YoumeEntrance.getInstance().getRoomID(); 
      CloudDataReporter.getInstance().reportMirrorSuccess(parameters, -1, "", vuuid, roomId);
    } 
  }
  
  /**
   * Differs from reportPhotoEnd in two ways: it passes 0 rather than -1 for push duration and
   * position, and it drops castType values other than 1 and 2.
   */
  public static void reportAudioEnd(OutParameters parameters) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    int startTime = MiddlewareManager.getInstance().getStartTime(parameters.sessionID);
    int endTime = MiddlewareManager.getInstance().getEndTime(parameters.sessionID);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportAudioEnd url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushEnd(parameters, 0L, 0L, startTime, endTime, -1, -1, -1);
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportAudioEnd mirror " + parameters.mimeType);
      String roomId = "";
      if (parameters.plugin == 1)
        roomId = YoumeEntrance.getInstance().getRoomID(); 
      CloudDataReporter.getInstance().reportMirrorEnd(parameters, -1, -1, "", -1L, -1L, startTime, endTime, vuuid, roomId);
    } 
  }
  
  /**
   * errorCode is forwarded unchanged. The mirror report also carries the maximum frame rate stored
   * in SinkPreferences.
   */
  public static void reportAudioFailed(OutParameters parameters, String errorCode) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportAudioFailed url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushError(parameters, errorCode);
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportAudioFailed mirror " + parameters.mimeType);
      String roomId = "";
      if (parameters.plugin == 1)
        roomId = YoumeEntrance.getInstance().getRoomID(); 
      CloudDataReporter.getInstance().reportMirrorError(parameters, SinkPreferences.getMaxFps(), errorCode, vuuid, roomId);
    } 
  }
  
  /**
   * Works like reportPhotoSuccess, except that mirror success reports the stored maximum frame
   * rate.
   */
  public static void reportAudioSuccess(OutParameters parameters) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportAudioSuccess url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushSuccess(parameters, "");
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportAudioSuccess mirror " + parameters.mimeType);
      String roomId = "";
      if (parameters.plugin == 1)
        roomId = YoumeEntrance.getInstance().getRoomID(); 
      CloudDataReporter.getInstance().reportMirrorSuccess(parameters, 
          SinkPreferences.getMaxFps(), "", vuuid, roomId);
    } 
  }
  
  /**
   * The push end report takes duration, position, buffer stats and exitType. The mirror end report
   * takes size, resolution, duration and position, and drops bufferCount, bufferTime and exitType.
   * Only the mirror branch notifies CustomRequestHandler.
   */
  public static void reportVideoEnd(OutParameters parameters, int width, int height, String resolution, long duration, long position, int bufferCount, int bufferTime, int exitType) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    int startTime = MiddlewareManager.getInstance().getStartTime(parameters.sessionID);
    int endTime = MiddlewareManager.getInstance().getEndTime(parameters.sessionID);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportVideoEnd url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushEnd(parameters, duration, position, startTime, endTime, bufferCount, bufferTime, exitType);
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportVideoEnd mirror " + parameters.mimeType);
      String roomId = "";
      if (parameters.plugin == 1)
        roomId = YoumeEntrance.getInstance().getRoomID(); 
      CloudDataReporter.getInstance().reportMirrorEnd(parameters, width, height, resolution, duration, position, startTime, endTime, vuuid, roomId);
      CustomRequestHandler.getInstance().onVideoEnd(parameters);
    } 
  }
  
  /**
   * For callers without buffering stats; passes -1 for bufferCount and bufferTime.
   */
  public static void reportVideoEndSimple(OutParameters parameters, int width, int height, String resolution, long duration, long position, int exitType) {
    reportVideoEnd(parameters, width, height, resolution, duration, position, -1, -1, exitType);
  }
  
  /**
   * Init and dispatch reports need no roomId. Only the mirror variants take the vuuid.
   */
  public static void reportPlayerInit(OutParameters parameters) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportPlayerInit url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushPlayerInit(parameters);
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportPlayerInit mirror " + parameters.mimeType);
      CloudDataReporter.getInstance().reportMirrorPlayerInit(parameters, vuuid);
    } 
  }
  
  public static void reportPlayerDispatch(OutParameters parameters) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportPlayerDispatch url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushDispatch(parameters);
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportPlayerDispatch mirror " + parameters.mimeType);
      CloudDataReporter.getInstance().reportMirrorDispatch(parameters, vuuid);
    } 
  }
  
  public static void reportVideoSuccess(OutParameters parameters, int width, int height) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportVideoSuccess url " + parameters.mimeType);
      // Resolution is sent as width*height, for example 1920*1080. The same string goes to the
      // mirror report.
      CloudDataReporter.getInstance().reportPushSuccess(parameters, width + "*" + height);
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportVideoSuccess mirror " + parameters.mimeType);
      String roomId = "";
      if (parameters.plugin == 1)
        roomId = YoumeEntrance.getInstance().getRoomID(); 
      CloudDataReporter.getInstance().reportMirrorSuccess(parameters, 
          
          SinkPreferences.getMaxFps(), width + "*" + height, vuuid, roomId);
      // Called after the mirror success report. Push success never reaches CustomRequestHandler.
      CustomRequestHandler.getInstance().onVideoSuccess(parameters);
    } 
  }
  
  /**
   * Same routing as reportAudioFailed, with the caller's errorCode sent unchanged.
   */
  public static void reportVideoFailed(OutParameters parameters, String errorCode) {
    if (parameters == null)
      return; 
    String vuuid = SinkUtils2.getVuuid(parameters.sourceUid);
    if (parameters.castType == 1) {
      SinkLog.i("CastDataReport", "reportVideoFailed url " + parameters.mimeType);
      CloudDataReporter.getInstance().reportPushError(parameters, errorCode);
      return;
    } 
    if (parameters.castType == 2) {
      SinkLog.i("CastDataReport", "reportVideoFailed mirror " + parameters.mimeType);
      String roomId = "";
      if (parameters.plugin == 1)
        roomId = YoumeEntrance.getInstance().getRoomID(); 
      CloudDataReporter.getInstance().reportMirrorError(parameters, SinkPreferences.getMaxFps(), errorCode, vuuid, roomId);
    } 
  }
}
