/*
 * Starts an Alipay payment after checking its inputs, and leaves the outcome to PayResultHandler
 * through resultHandler. pay checks three things in this order: the activity, the payment string,
 * and whether the Alipay package is installed. The first check that fails shows a toast and
 * returns false.
 */
package com.nd.android.pandareader.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

public final class AlipayPayment 
{
	public static String alipayPackage = "com.alipay.android.app";
    
    String payInfo = "";
    Activity activity = null;

    private Handler resultHandler = new PayResultHandler(this);//处理支付结果

    static String successCode = "9000";//支付成功的结果码
    
	/**
	 * 发起支付宝支付，参数有效且已安装支付宝时返回true
	 */
    public final boolean pay(String payInfo, Activity currentActivity)
    {
    	boolean started = false;
    	
    	if(currentActivity == null)
    	{
    		LogUtils.debug("currentActivity is null");
    		ToastUtil.showToast(R.string.alipay_pay_fail);
    	}
    	else if(TextUtils.isEmpty(payInfo))
    	{
    		LogUtils.debug("payInfo is null");
    		
    		ToastUtil.showToast(R.string.alipay_pay_fail);
    	}
    	else if(!ReaderUtils.isPackageInstalled((Context) currentActivity, alipayPackage))
    	{
    		ToastUtil.showToast(R.string.alipay_not_installed);
    	}
    	else
    	{
    		// These fields are kept only for one payment; the catch below and the finally block in
    		// PayResultHandler both reset them.
    		this.payInfo = payInfo;
    		this.activity = currentActivity;
    		
    		try {
    			LogUtils.debug("payInfo:" + payInfo);
    			
    			//支付宝支付
    			SecurePayer payer = new SecurePayer();
    			if(payer.start2(payInfo, resultHandler, currentActivity))
    			{
    				LogUtils.debug("正在支付...");
    			}
    		} catch (Exception e) {
    			LogUtils.error(e);
    			
    			this.payInfo = "";
        		this.activity = null;
    		}
    		started = true;
    	}
    	
		return started;
    }
    
}
