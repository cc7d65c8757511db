/*
 * Receives the result string that PayTask posts and shows a success or failure toast. The finally
 * block always resets the owning AlipayPayment's payInfo and activity, even when parsing fails.
 */
package com.nd.android.pandareader.alipay;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

final class PayResultHandler extends Handler
{
	final AlipayPayment payment;

	PayResultHandler(AlipayPayment alipaypayment)
	{
	    super();
	    payment = alipaypayment;
	}

	public final void handleMessage(Message message)
	{
	    try {
	        String resultinfo = (String)message.obj;
	        LogUtils.debug(resultinfo);
	        
	        //支付宝回调
	        switch (message.what) {
	        case 1:
	            try {
	                int tE = resultinfo.indexOf("resultStatus=");
	                // The status lies between "resultStatus={" and "};memo=". For
	                // "resultStatus={9000};memo={}" the start is 0 + 14 and the end is 18, which
	                // gives "9000". A string without these markers makes substring throw, and then
	                // no toast appears; one example is the exception text PayTask sends on
	                // failure.
	                String tradeStatus = resultinfo.substring(tE + "resultStatus={".length(), resultinfo.indexOf("};memo="));
	                LogUtils.debug("tradeStatus: " + tradeStatus);
	                if(AlipayPayment.successCode.equals(tradeStatus))
	                {
	                	ToastUtil.showToast(R.string.alipay_pay_success);
	                }
	                else
	                {
	                	ToastUtil.showToast(R.string.alipay_pay_fail);
	                }
	            }
	            catch (Exception exception) {
	                exception.printStackTrace();
	            }
	            break;
	        }
	        
	        super.handleMessage(message);
	    }
	    catch (Exception localException) {
	    	localException.printStackTrace();
	    }
		finally
		{
			payment.payInfo = "";
	        payment.activity = null;
		}
	}
}
