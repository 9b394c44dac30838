/*
 * Runs one background job per intent. It records the start time, takes the XML text from the
 * "radioxml" extra, and lets a subclass fill its database table through putWebRadioInDB. It then
 * reports back through the ResultReceiver from the "receiver" extra. sendResultValue reads the
 * table field, so a subclass must set it inside putWebRadioInDB, before the result is sent.
 */
package my.tin.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import common.dbgutil.Loj;

import my.radio.shoutcast.Stations;

/**
 * 
 * 番組情報取得IntentService
 * 
 *
 */
public abstract class BaseService extends IntentService {
	
	final static String TAG = BaseService.class.getSimpleName();

	protected String webServiceUrlIn  = "";
	protected String webServiceUrl  = "";
	protected String table  = "";
	protected String radioxml = "";

	protected Stations stations  = null;
	/**
	 * Start time of the current job in epoch milliseconds, sent back as a decimal string in the
	 * result bundle.
	 */
	long timestamp;
	protected boolean execSendResultValue = true;
	
	public BaseService() {
		super(BaseService.class.getSimpleName());
	}
	
	@Override
	public void onDestroy() {
		Loj.v(TAG, "onDestroy");
        super.onDestroy();
    }
	
	@Override
    public void onCreate() {
        super.onCreate();
        
        Loj.v(TAG, "onCreate");
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// 日志信息打印类
	    Loj.d(TAG,"onHandleIntent");
	    
	    // 添加IntentService任务start时间
	    timestamp = System.currentTimeMillis();
	    
	    // webの電台リスト情報
		// WEBサービスから、放送局リストtableの電台情報を取得し、データベースに保存の返回文件
		radioxml = intent.getStringExtra("radioxml");
		
	    // 执行数据获取，写入数据库
		putWebRadioInDB();
		
		// GETリザルトレシーバ, AndroidAppのAPIにより提供する、基本TYPE
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		// Sent only after putWebRadioInDB returns, so the bundle carries the table name the
		// subclass chose; this method always reports "0".
		sendResultValue(receiver,"0");
	}

	
	// onHandleIntent(Intent ) 内部执行完成后，即数据库GET更新完成后，返回UI变更指令,执行UI变更
	protected void sendResultValue(ResultReceiver receiver, String error_no) {
			Bundle bundle = new Bundle();
	        bundle.putString("table", table);
	        bundle.putString("service_url", webServiceUrlIn);
	        bundle.putString("error_no", error_no);
	        bundle.putString("timestamp", Long.toString(timestamp));
	        // The bundle keys are table, service_url (taken from webServiceUrlIn), error_no and
	        // timestamp, and the result code is always RESULT_OK.
	        receiver.send(Activity.RESULT_OK, bundle);

	}
	
	
	private void sleep(long millis)
	{
	    try
	    {
	        Thread.sleep(millis);
	    } catch (InterruptedException e)
	    {
	        e.printStackTrace();
	    }
	}
	
	// 执行数据获取，写入数据库
	protected abstract void putWebRadioInDB();

}
