package com.tortetec.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.util.Map;
import java.util.TreeMap;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VideoInterface;
import org.videolan.libvlc.VlcEngine;

/**
 * NVTKitModel 類別定義了與設備相關且需要 UI 操作的函式
 */
public class NVTKitModel {
	
    private static String TAG = "NVTKitModel";

    /*** 初始化成功 */
    public final static int INIT_SUCCESS = 0;
    /*** 無法連線至設備*/
    public final static int INIT_FAIL_CONNECTION_FAIL = 1;
    /*** 此設備目前不支援 NVTKitSDK 所提供的功能 */
    public final static int INIT_FAIL_BAD_COMMAND = 2;
    /*** 未識別的設備 */
    public final static int INIT_FAIL_UNKNOWN_DEVICE = 3;
    /*** 操作模式：拍照 */
    public final static int MODE_PHOTO = 0;
    /*** 操作模式：錄影 */
    public final static int MODE_MOVIE = 1;
    /*** 操作模式：回放 */
    public final static int MODE_PLAYBACK = 2;
    /*** NVTKitSDK 的版本號碼   */
    private static String sdk_version = "1.4.1";
    /*** 供裝置連線時保留  */
    private static boolean isTvFormat = false;
    /*** 供裝置連線時保留 */
    private static boolean isSupGsensor = false;
    /*** 設備是否可用心跳確認 */
    private static boolean isHeartbeatAble = false;
    /*** APP 線程功能是否可用 */
    private static boolean isSocketHeartbeatAble = false;
    /*** 供裝置連線時保留  */
    private static boolean isValid = true;
    /*** 供裝置連線時保留  */
    public static boolean isHeartbeat = true;
    /*** 供裝置連線時保留  */
    private static int state = INIT_FAIL_CONNECTION_FAIL;

    /*** VLC 引擎  */
   	private static VlcEngine mVlcEngine;
	private static Handler eventHandler;
	Context mContext;

    /***
     * 取得 NVTKitModel 的初始化狀態。共有 {@link #INIT_SUCCESS}、{@link #INIT_FAIL_CONNECTION_FAIL}、{@link #INIT_FAIL_BAD_COMMAND} 和 {@link #INIT_FAIL_UNKNOWN_DEVICE} 四種狀態。初始狀態默認為 {@link #INIT_FAIL_CONNECTION_FAIL}。
     * @return 回覆 NVTKitModel 之初始的狀態，應該為 {@link #INIT_SUCCESS}、{@link #INIT_FAIL_CONNECTION_FAIL}、{@link #INIT_FAIL_BAD_COMMAND}、{@link #INIT_FAIL_UNKNOWN_DEVICE} 中的任一值。
     */
    public static int getInitState(){
    	return com.tortetec.nvtkit.NVTKitModel.getInitState();
    }
    
    /***
     * 直接將網路上的影片 URL 轉成 Stream，並讓播放器（Player）進行播放
     * @param path 影片的 URL
     * @param context
     * @param videoInterface
     * @param eventHandler
     * @param surfHolder
     * @param srcSurface
     */
    public static void videoPlayForFile(String path, Context context, VideoInterface videoInterface, Handler eventHandler, SurfaceHolder surfHolder, SurfaceView srcSurface){
    	mVlcEngine = new VlcEngine(context);
		VlcEngine.createPlayer(path, surfHolder, false, eventHandler, srcSurface);
    }
    
  /***
   * 釋放掉視訊轉換的緩衝區
   */
    public static void releasePlayer(){
    	org.videolan.libvlc.VlcEngine.releasePlayer();
    }
    
  /***
   * 停止影片串流的播放
   */
    public static void videoStop(){
    	if(mVlcEngine!=null){
	    		MediaPlayer mPlayer = mVlcEngine.getMediaPlayer();
				if(mPlayer != null)
					mPlayer.stop();
	    		VlcEngine.isPlay=false;
    	}
    }
  
  /***
   * 釋放掉 {@link VlcEngine}
   */
    public static void releaseNVTKitModel(){
    	VlcEngine.releasePlayer();
    	mVlcEngine = null;
    }
  
  /***
   * 查詢目前視訊的位置
   * @return 回覆目前視訊的位置（ms），否則回覆 <b>-1.0</b>
   */
    public static float videoQryCurtime(){
    	if(mVlcEngine!=null && mVlcEngine.getMediaPlayer()!=null){
			return mVlcEngine.getMediaPlayer().getTime();
    	}
		else
			return -1f;
    }
  
  /***
   * 設定視訊位置（單位為 ms）
   * @param time 要設定的位置，單位為 ms
   */
    public static void videoSetPosition(long time){
    	MediaPlayer mediaPlayer = mVlcEngine!=null ? mVlcEngine.getMediaPlayer() : null;
    	if(mediaPlayer!=null)
    		mediaPlayer.setTime(time);
    }
  
  /***
   * 設定目前影片的播放速度
   * @param speed 要設定的播放速度
   */
    public static void videoSetSpeed(int speed){
    	MediaPlayer mediaPlayer = mVlcEngine!=null ? mVlcEngine.getMediaPlayer() : null;
    	if(mediaPlayer!=null)
    		mediaPlayer.setRate(speed);
    }
  /***
   * 查詢目前影片的長度
* @return 回覆目前視訊的總長度，否則回覆 <b>-1.0</b>
   */
    public static float videoQryLenth(){
    	if(mVlcEngine!=null && mVlcEngine.getMediaPlayer()!=null){
			return mVlcEngine.getMediaPlayer().getLength();
    	}
		else
			return -1f;
    }
  
  /***
   * 查詢目前影片是否正在播放
   * @return 回覆目前影片是否正在播放
   */
    public static boolean videoQryisPlaying(){
      	MediaPlayer mediaPlayer = mVlcEngine!=null ? mVlcEngine.getMediaPlayer() : null;
    	return mediaPlayer!=null && mediaPlayer.isPlaying();
    }
  
  /***
   * 查詢目前播放引擎是否已空白
   * 
   * @return 回覆目前播放引擎是否已空白
   */
    public static boolean isVideoEngineNull(){
    	MediaPlayer mediaPlayer = mVlcEngine!=null ? mVlcEngine.getMediaPlayer() : null;
    	return mediaPlayer==null;
    }
  
  /***
   * 暫停目前的影片播放。
   */
    public static void videoPause(){
    	MediaPlayer mediaPlayer = mVlcEngine!=null ? mVlcEngine.getMediaPlayer() : null;
    	if(mediaPlayer!=null)
    		mediaPlayer.pause();
    }
  /***
   * 回復目前的影片播放。
   */
    public static void videoResumePlay(){
	    	MediaPlayer mediaPlayer = mVlcEngine!=null ? mVlcEngine.getMediaPlayer() : null;
	    	if(mediaPlayer!=null)
	    		mediaPlayer.play();
    }
  
  /***
   * 停止目前的影片播放。
   */
    public static void videoStopPlay(){
    	if (mVlcEngine != null && mVlcEngine.getMediaPlayer() != null)
    		mVlcEngine.getMediaPlayer().stop();
    }

  /***
   * 將設備的操作模式變更為 mode （ {@link #MODE_PHOTO}、 {@link #MODE_MOVIE}、 {@link #MODE_PLAYBACK} ）
   * @param mode 要變更的模式 
   * @return 回覆狀態碼，值為 <b>0</b> 代表成功，否則代表執行失敗
   */
    public static String changeMode(int mode){
    	return CameraApi.setCameraMode(mode);
    }
  
  /***
   * 進行拍照工作
   * @return 回覆拍下的照片資訊
   */
    public static Map takePhoto(){
    	return CameraApi.takePhoto();
    	
    }
  	
  /***
   * 錄影中進行拍照
   * @return 回覆設備的回覆內容
   */
    public static String takePictureOnRecord(){
    	return CameraApi.takePictureOnRecord();
    }
  		
  /***
   * 向設備發送開始進行錄影的指令
   * @return 回覆狀態碼，<b>0</b> 代表成功，否則代表失敗
   */
    public static String recordStart(){
    	return CameraApi.setRecording("1");
    }
  
  /***
  * 向設備發送停止進行錄影的指令
  * @return 回覆狀態碼，<b>0</b> 代表成功，否則代表失敗
  */
    public static String recordStop(){
    	return CameraApi.setRecording("0");
    }
  		
  /***
   * 查詢設備中相機錄影相關的資訊
   * @return 回覆錄影相關的資訊
   */
    public static ParseResult qryDeviceRecSizeList(){
    	return CameraApi.getRecSizeList();
    }
  		
  /***
   * 取得設備的狀態
   * @return 回覆設備的狀態
   */
    public static Map qryDeviceStatus(){
    	return CameraApi.getDeviceStatusMap();
    }
  
  /***
   * 取得設備電池的狀態
   * @return 回覆設備電池的狀態
   */
    public static String qryBatteryStatus(){
    	return CameraApi.getBatteryStatus();
    }
  
  /***
   * 取得設備錄影剩餘的時間
   * @return 回覆設備剩餘的錄影時間
   */
    public static String qryMaxRecSec(){
    	return CameraApi.getMaxRecSec();
    }
  
  /***
   * 取得設備拍照剩餘的空間
   * @return 回覆設備的回覆內容
   */
    public static String qryMaxPhotoNum(){
    	return CameraApi.getMaxPhotoNum();
    }

    /***
     * 設置錄影的曝光值（EV）
   * @param ev 要設置的曝光值
   * @return 回覆狀態碼，<b>0</b> 代表成功，否則代表失敗
     */
    public static String setMovieEV(String ev){
    	return CameraApi.setMovieEV(ev);
    }

  /***
   * 取得設備中檔案的資訊
   * @return 回覆設備中檔案的資訊
   */
    public static ParseResult getFileList(){
    	return CameraApi.getFileList();
    }
  
  /***
   * 從設備中根據檔案的 URL 刪除指定的檔案
   * @param url 要刪除檔案的 URL
   * @return 回覆狀態碼，<b>0</b> 代表成功，否則代表失敗
   */
    public static String delFileFromUrl(String url){
    	return CameraApi.deleteFile(url);
    }
  
  /***
   * 刪除設備中所有的檔案
   * @return 回覆狀態碼，<b>0</b> 代表成功，否則代表失敗
   */
    public static String delAllDeviceFile(){
    	return CameraApi.deleteAllFiles();
    }
  
  /***
   * 取得設備的 SSID
   * @return 回覆設備的回覆內容
   */
    public static Map qrySSID(){
    	return CameraApi.getWifiSettings();
    }
  
  /***
   * 設置設備的 SSID 
   * @param ssid SSID
   * @return 回覆設備的回覆內容
   */
    public static String netSetSSID(String ssid){
    	return CameraApi.setSSID(ssid);
    }
  
  /***
   * 設置設備的密碼
   * @param password 密碼
   * @return 回覆設備的回覆內容
   */
    public static String netSetPassword(String password){
    	return CameraApi.setPassword(password);
    }
  		
  /***
   * 設置設備錄影時是否打開移動偵測
   * @param isOpen 是否打開移動偵測
   * @return 回覆設備的回覆內容
   */
    public static String setMovieMotionDet(boolean isOpen){
    	return CameraApi.setMovieMotionDet(isOpen);
    }

    /***
     *  設置設備錄影時是否开启录音
     * @param isOpen 是否开启录音
     * @return 回覆設備的回覆內容
     */
      public static String setMovieAudio(boolean isOpen){
    	return CameraApi.setMovieAudio(isOpen);
      }

  /***
   * 設置設備錄影時是否顯示日期時間
   * @param isOpen 是否顯示日期時間
   * @return 回覆設備的回覆內容
   */
    public static String setMovieDTOSD(boolean isOpen){
    	return CameraApi.setMovieDTOSD(isOpen);
    }
  		
  /***
   * 設置設備錄影時是否開啟 WDR
   * @param isOpen 是否開啟 WDR
   * @return 回覆設備的回覆內容
   */
    public static String setMovieWDR(boolean isOpen){
    	return CameraApi.setMovieWDR(isOpen);
    }
  
  /***
   * 設置設備關閉的時間
   * @param time 關閉的時間
   * @return 回覆設備的回覆內容
   */
    public static String setPowerOffTime(String time){
    	return CameraApi.setPowerOffTime(time);

	}
  
  /***
   * 設置設備循環錄影的時間
   * @param time 錄影的時間
   * @return 回覆設備的回覆內容
   */
    public static String setMovieCyclicRec(String time){

    	return CameraApi.setMovieCyclicRec(time);
    }
  
  /***
   * 設置設備影片錄影的尺寸
   * @param imgSize 錄影的尺寸
   * @return 回覆設備的回覆內容
   */
    public static String setMovieRecordSize(String imgSize){
    	return CameraApi.setMovieRecordSize(imgSize);
    }
  
  /***
   * 設置設備照片的尺寸
   * @param imgSize 照片的尺寸
   * @return 回覆設備的回覆內容
   */
    public static String setPhotoSize(String imgSize){
    	return CameraApi.setPhotoSize(imgSize);
    }
  
  /***
   * 設置設備 G-Sensor 的靈敏度
   * @param sensitivity 靈敏度
   * @return 回覆設備的回覆內容
   */
    public static String setMovieGSensorSens(String sensitivity){
    	return CameraApi.setMovieGSensorSens(sensitivity);
    }
  
  /***
   * 設置 TV 格式
   * @param format TV 格式
   * @return 回覆設備的回覆內容
   */
    public static String setTVFormat(String format){
    	return CameraApi.setTVFormat(format);
    }
  
  /***
   * 設置設備的系統重置
   * @return 回覆設備的回覆內容
   */
    public static String devSysReset(){
    	return CameraApi.resetSystem();
    }
  
  /***
   * 格式化設備的儲存空間
   * @param type 格式化類型
   * @return 回覆設備的回覆內容
   */
    public static String devFormatStorage(String type){
    	return CameraApi.formatStorage(type);
    }
  		
  /***
  * 設置當相機連線時設備是否進入錄影模式
  * @param isOn 是否進入錄影模式
  * @return 回覆設備的回覆內容
  */
    public static String setMovieRecOnConnect(boolean isOn){
    	return CameraApi.setMovieRecOnConnect(isOn);
    }
  		
  /***
  * 取得設備的剩餘空間
  * @return 回覆設備的回覆內容
 */
    public static String qryDiskSpace(){
    	return CameraApi.getDiskFreeSpace();
    }
  		
  /***
 * 取得設備的 Firmware 版本號碼
 * @return 回覆設備的回覆內容
  */
    public static String qryFWVersion(){
    	return CameraApi.getFWVersion();
    }
  		
  /***
 * 取得設備記憶卡的狀態
 * @return 回覆設備的回覆內容
 */
    public static String qryCardStatus(){
    	return CameraApi.getCardStatus();
    }

  		
  /***
 * 停止 WiFi 事件偵聽
 */
    public static void stopWifiEventListener(){
    	Log.e("WifiEvent", "stop eventHandler");

    }
  		
  /***
 * 移除 WiFi 事件偵聽
 */
    public static void removeWifiEventListener(){
    	Log.e("WifiEvent", "remove eventHandler");
    	CameraApi.resetHeartbeatFlag();
    }
  		
  /***
 * 設置設備的系統日期
 * @param year 年
 * @param month 月
 * @param day 日
 * @return 回覆設備的回覆內容
 */
    public static String setMovieDate(String year, String month, String day){
    	return CameraApi.setDate(year, month, day);
    }
  
  /***
 * 設置設備的系統時間
	 * @param hour 時
	 * @param minute 分
	 * @param second 秒
 * @return 回覆設備的回覆內容
 */
    public static String setMovieTime(String hour, String minute, String second){
    	return CameraApi.setTime(hour, minute, second);
    }
  
  /***
 * 設置設備的操作語言
	 * @param language 要設置的語言代碼
 * @return 回覆設備的回覆內容
 */
    public static String setDeviceLanguage(String language){
    	return CameraApi.setLanguage(language);
    }
  		
  /***
 * 取得設備目前的錄影時間
 * @return 回覆設備的回覆內容
 */
    public static String qryRecTime(){
    	return CameraApi.getRecTime();
    }
  
  /***
 * 取得設備影片檔案的資訊
 * @param str_url 設備影片檔案的 URL
 * @return 回覆設備的回覆內容
 */
    public static String getFileInfoFromUrl(String str_url){
    	return CameraApi.getFileInfo(str_url);
    	
    }
  		
  /***
 * 重連網路
 */
    public static void netReConnect(){
    	CameraApi.reconnectWifi();
    }
  		
  /***
 * 移除網路中最後一台連線的設備
 * @return 回覆設備的回覆內容
 */
    public static String netRemoveLast(){
    	return CameraApi.removeLastUser();
    }
  		
  /***
 * 設置並回覆資訊
 * @param str_url 要請求的 URL
 * @return 回覆對應輸入網址的網路回覆內容
 */
    public static String customFunctionForCommand(String str_url){
    	return CameraApi.fetchBody(str_url);
    	
    }
  		
  /***
 * 取得設備目前所設定功能之參數的名稱與索引值的對應表
 * @return 回覆設備目前所設定功能之參數的名稱與索引值的對應表
 */
    public static TreeMap qryMenuItemList(){
    	return CameraApi.getMenuOptions();
    }
  		
  /***
 * 向設備發送心跳封包
 * @return 回覆心跳封包的回應
 */
    public static String devHeartBeat(){
    	return CameraApi.queryHeartBeat();
    }
  
  /***
 * 保存設備所有的設置
 * @return 回覆狀態碼，值為 <b>0</b> 代表成功，否則表異常	
 */
    public static String devSaveAllSettings(){
    	return CameraApi.saveAllSettings();
    }

   
  /***
 * 取得設備韌體更新的路徑
 * @return 回覆目前韌體更新的路徑
 */
    public static String devQryFWUploadURL(){
    	return CameraApi.getFWUploadURL();
    }
  
  /***
 * 執行設備韌體更新
 * @return 回覆狀態碼，值為 <b>0</b> 代表成功，否則表異常
 */
    public static String devExeFWUpdate(){
    	return CameraApi.startFWUpdate();
    }
  		
  /***
 * 查詢設備的 TVOut 功能
 * @return 回覆設備的回覆內容
 */
    public static String qryDeviceCapForTVOut(){
    	return CameraApi.getTvOutCapability();
    }
  		
  /***
 * 抓取設備的全螢幕影像
 * @param str_url 設備的 URL
 * @return 回覆設備的全螢幕影像
 */
    public static Bitmap getScreenImageFromURL(String str_url){
    	return CameraApi.downloadScreenImage(str_url);
    }
  
  /***
 * 抓取設備的縮圖
	 * @param str_url 設備的 URL
 * @return 回覆設備的縮圖
 */
    public static Bitmap getThumbnailImageFromURL(String str_url){
    	return CameraApi.downloadThumbnail(str_url);
    	
    }
  		
  /***
 * 取得所使用之 NVTKitSDK 的版號
 * @return 回覆所使用之 NVTKitSDK 的版號。
 */
    public static String getVersion(){
    	return sdk_version;
    }
  

  /***
 * 設置設備的 station 模式
 * @param b_enable 是否開啟 station 模式
 */
    public static String set_station_mode(boolean b_enable){
    	return CameraApi.setStationMode(b_enable);
    }
  	
  /***
 * 將 SSID 和密碼發給設備供設備進行熱點的設置
	* @param ssid 將要建立熱點的名稱
	* @param password 將要建立熱點的密碼
 */
    public static String send_hotspot_ssid_pwd(String ssid, String password){
    	return CameraApi.setWifiCredentials(ssid, password);
    }
  		

  /***
 * 檢查是否已連線至設備
 */
    public static boolean isConnected(){
    	if(CameraApi.check("http://"+Util.getDeciceIP()+"/test.htm?custom=1&cmd=3034&par=0")){
    		return true;
    	}
    	else {
    		return false;
    	}
    }
  		
  /***
 * 設定影片的網路緩衝
 * @param network_cache_value 網路緩衝設定
 */
    public static void setNetwork_cache(int network_cache_value){

		VlcEngine.setNetwork_cache(network_cache_value);
    	
    }
  		
  /***
 * 取得目前影片的網路緩衝設定
 */
    public static int getNetwork_cache(){
		return VlcEngine.getNetwork_cache();
    }
  
  /***
 * 向設備取得低解析度和高解析度所對應的 RTSP 路徑
 * @return 回覆低高解析度所對應的 RTSP 路徑
 */
    public static Map get_liveView_FMT(){

    	return CameraApi.getLiveViewLinks();
    }
  		
  /***
 * WiFi 檢測是否完成測試
 * @return 回覆測試是否完成
 */
    public static String autoTestDone(){
    	return CameraApi.fetchBody("http://"+Util.getDeciceIP()+"/test.htm?custom=1&cmd=3034&par=0");
    }
    
    /***
     * 設定影片有爆圖行為的忍受模式
     * @param tolerate_level 將設定模式
     */
    public static void setVideoBrokenMapTolerate(int tolerate_level){
    	com.tortetec.nvtkit.NVTKitModel.setVideoBrokenMapTolerate(tolerate_level);
    }

  /***
 * 設定向設備發送命令的超時時間
 * @param time 超時時間
 */
    public static void setWificmdTimeout(int time){
    	CameraApi.setTimeout(time);
    }

  /***
 * 取得設備目前的操作模式
 * @return 回覆設備的回覆內容
 */
    public static String qryMode(){
    	return CameraApi.getMode();
    }

  /***
 * 取得設備目前的狀態
 * @return 回覆設備的回覆內容
 */
    public static String qryStatus(){
    	return CameraApi.getRawInfo();
    }
  		
  /***
 * 設定心跳資訊監聽函式
 * @param hbMode callback 函式
 */
    public static void setHBCallback(SocketHBModel hbMode){
    	CameraApi.setHeartbeatModel(hbMode);
    }
  		
  /***
 * 開啟 APP 線程
 * @return 回覆設備的回覆內容
 */
    public static String devAPPSessionOpen(){
    	return CameraApi.openAppSession();
    }
  
  /***
 * 關閉 APP 線程
 * @return 回覆設備的回覆內容
 */
    public static String devAPPSessionClose(){
    	return CameraApi.closeAppSession();
    }

 /*** 透過 Socket 立即向設備請求一次心跳訊息  */
    public static void sendSockectHB(){
    	
    	com.tortetec.nvtkit.NVTKitModel.sendSockectHB();
    	
    }
  
  /***
 * 取消對心跳訊息狀態的接收
 */
    public static void closeNotifySocket(){
    	CameraApi.resetHeartbeatFlag();
    	
    }

  /***
   * 設定影片的長寬比
 */
    public static void setVideoAspectRatio(int ratio){
    	VlcEngine.setVideoAspectRatio(ratio);
    }
    
  /***
 * 查詢 APP 線程的功能是否可用
 */
    public static boolean devAPPSessionFuncEnabled(){
    	return com.tortetec.nvtkit.NVTKitModel.devAPPSessionFuncEnabled();
    }
    
	/***
	 * 查詢 APP 線程是否已關閉（心跳回應為 -22）
	 */
	 public static boolean devAPPSessionQryIsClosed(){
		return devHeartBeat().equals("-22");
	 }
    
	/***
	 * 查詢設備是否可用 Socket 進行心跳的確認
	 */
	 public static boolean qryDeviceCapForSocketHB(){
		return com.tortetec.nvtkit.NVTKitModel.qryDeviceCapForSocketHB();
	 }
	 
	// ****************** APP Display
	
	/***
	 * 顯示即時影像畫面
	 * @param context
	 * @param videoInterface
	 * @param eventHandler
	 * @param surfHolder
	 * @param srcSurface 設定即時影像畫面
	 */
	public static void videoPlayForLiveView(Context context, VideoInterface videoInterface, Handler eventHandler, SurfaceHolder surfHolder, SurfaceView srcSurface){
		mVlcEngine = new VlcEngine(context);
		com.tortetec.nvtkit.NVTKitModel.videoPlayForLiveView(context, videoInterface, eventHandler, surfHolder, srcSurface);
	 }
	 
	/***
	 * 顯示截圖設定
	 * @param videoInterface
	 * @param eventHandler
	 * @param surfHolder
	 * @param srcSurface 設定截圖
	 */
	public static void videoPlayForPhotoCapture(Context context, VideoInterface videoInterface, Handler eventHandler, SurfaceHolder surfHolder, SurfaceView srcSurface){
		mVlcEngine = new VlcEngine(context);
		com.tortetec.nvtkit.NVTKitModel.videoPlayForPhotoCapture(context, videoInterface, eventHandler, surfHolder, srcSurface);
		 
	 }
	 
		
		
}
