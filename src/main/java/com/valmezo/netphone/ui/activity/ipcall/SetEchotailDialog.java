/*
 * Builds and shows a dialog with a seek bar for choosing the echo-cancellation tail, in
 * milliseconds, for the current device model. The range comes from a per-model "from-to" config
 * string read through MobclickAgent, defaulting to 0–800, and is widened to include the stored
 * value; seek bar progress is an offset from the lower bound. Releasing the thumb applies the
 * value to CallService and saves it to preferences. Restore-default applies the per-model default,
 * and close reverts to the value held when the dialog opened. Confirm posts a changed value to a
 * server on a background thread and sends the SyncResult to the caller's Handler, which can pass
 * it to ToastSetResult.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.baseservice.CallService;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.component.CommonDialog;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphoneip.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置回声消除时延对话框
 */
public class SetEchotailDialog {

  /**
   * Message what code for the server-submit result sent to the handler.
   */
  public static final int         ECHO_SUBMIT_RESULT = 1000;
  private static final String     TAG                            = SetEchotailDialog.class.getSimpleName();
  /**
   * Progress is the offset from the range's lower bound; the confirm button reads it again.
   */
  private SeekBar                 echoRegionSb                   = null;
  /** 回声消除时延对话框 */
  private CommonDialog            echoTailSetAd                  = null;
  /** 上下文 */
  private Activity                mContext                       = null;
  /** handler */
  private Handler                 handler                        = null;

  /**
   * The handler receives the confirm result; when it is null the result is dropped.
   */
  public SetEchotailDialog(Activity activityContext, Handler handler) {
    mContext = activityContext;
    this.handler = handler;
  }

  /**
   * Each call builds a new dialog and replaces echoTailSetAd, so isShowing and dismiss act only on
   * the latest one.
   */
  protected void show() {

    setEchoTail();

  }

  /**
   * Returns false until show has built a dialog.
   */
  protected boolean isShowing() {
    return echoTailSetAd != null ? echoTailSetAd.isShowing() : false;
  }

  protected void dismiss() {
    if (echoTailSetAd != null) {
      echoTailSetAd.dismiss();
    }
  }
  
  /**
   * Looks up config key "echoTail:" plus the upper-case Build.MODEL; an empty or non-numeric value
   * keeps 200, and a null activity returns 200 without any lookup.
   */
  protected static int getDefaultEchoTailValue(Activity activity){
    int echoTailDefaultValue = 200;
    if(activity == null) {
      return echoTailDefaultValue;
    }
    
    String echoConfig = MobclickAgent.getConfigParams(activity, "echoTail:"+Build.MODEL.toUpperCase());
    if (!TextUtils.isEmpty(echoConfig)) {
      try {
        echoTailDefaultValue = Integer.parseInt(echoConfig);
        LogUtil.d("get EchoTailValue from Umeng " + "回声消除时延:" + echoTailDefaultValue);
      } catch (NumberFormatException e) {
        LogUtil.e("umeng get echotail NumberFormatException", e);
      }
    } 
    
    return echoTailDefaultValue;
  }

  /**
   * 
   * <p>
   * 方法描述：回声消除时延值设置
   */
  
  private void setEchoTail() {
    final View popView = View.inflate(mContext, R.layout.echo_tail_set_pop, null);
    //从友盟服务器获取回声消除区间范围值
    String echoConfig = MobclickAgent.getConfigParams(mContext, "echoTailRegion:"+Build.MODEL.toUpperCase());
    int echoRegionFrom = 0;
    int echoRegionTo = 800;
    if (!TextUtils.isEmpty(echoConfig)) {
        // Expects "from-to", e.g. "100-600" gives the range 100 to 600; with fewer than two parts
        // the defaults stay. If only the second part fails to parse, the new from is kept with the
        // default to.
        String[] regions = echoConfig.split("-");
        if(regions.length > 1) {
            try {
                echoRegionFrom = Integer.parseInt(regions[0]);
                echoRegionTo = Integer.parseInt(regions[1]);
            } catch(Exception e) {
                LogUtil.e("回音参数设置异常：", e);
            }
        }
    } 
    LogUtil.d(" UMeng回声消除时延区间: from"+echoRegionFrom + " to"+echoRegionTo);
    // 获取当前回声消除时延值
    final String currentEchoTail =
       NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL, "200");
    echoRegionSb = (SeekBar) popView.findViewById(R.id.echo_tail_value_sb);
    final TextView echoMin = (TextView) popView.findViewById(R.id.echo_tail_min);
    final TextView echoMax = (TextView) popView.findViewById(R.id.echo_tail_max);
    // The stored value falls back to "200" when no echo tail has been saved.
    final int currentValue = Integer.parseInt(currentEchoTail);
    // 如果当前值不在范围内，就扩大范围
    if(currentValue > echoRegionTo) {
        echoRegionTo = currentValue;
    }else if(currentValue < echoRegionFrom) {
        echoRegionFrom = currentValue;
    }
    LogUtil.d(" 调整后的回声消除时延区间: from" + echoRegionFrom + " to" + echoRegionTo);
    LogUtil.d(" 当前回声消除时延值: currentEchoTail=" + currentEchoTail);
    
    echoMin.setText(echoRegionFrom+"");
    echoMax.setText(echoRegionTo +"");
    // SeekBar runs from 0 to max, so max is the range width; e.g. 100-600 gives max 500, and a
    // stored 300 gives progress 200.
    echoRegionSb.setMax(echoRegionTo - echoRegionFrom);
    // 回声消除时延跟随当前值，seek bar进度随当前值改变
    echoRegionSb.setProgress(currentValue -echoRegionFrom);
    // Final copy of the lower bound for use inside the anonymous listeners.
    final int echoRegionBegin = echoRegionFrom;
    echoRegionSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
     
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts back to milliseconds, e.g. progress 200 + 100 = 300; each release applies and
        // saves the value before any button is pressed.
        int modifiedEchoTail = seekBar.getProgress() + echoRegionBegin;
        LogUtil.d("设置回声消除时延，onStopTrackingTouch:" + modifiedEchoTail);
        CallService.instance().setEchoTail(modifiedEchoTail);
        NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL,
            modifiedEchoTail+"");
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        LogUtil.d("设置回声消除时延，onStartTrackingTouch");
       }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While dragging, only the title changes; nothing is applied or saved until release.
        int modifiedEchoTail = progress + echoRegionBegin;
        LogUtil.d("设置回声消除时延，onProgressChanged:" + modifiedEchoTail);
        if (echoTailSetAd != null) {
          echoTailSetAd.setTitle("回声消除时延("+modifiedEchoTail +"ms)");
        }
      }
    });
    
    echoTailSetAd = new CommonDialog(mContext, mContext.getLocalClassName(), 201);
    if (echoTailSetAd != null) {
      LogUtil.d("回音延迟消除对话框  new CommonDialog");
    }
    // Not cancellable, so the dialog closes only through its buttons.
    echoTailSetAd.setCancelable(false);
    echoTailSetAd.setTitle("回声消除时延("+ currentEchoTail + "ms)");
    echoTailSetAd.addView(popView);
    echoTailSetAd.setCancleButton(new CommonDialog.BtnClickedListener() {

      @Override
      public void onBtnClicked() {
        // Applies and saves the per-model default; the seek bar position is not changed here.
        int defaultValue = getDefaultEchoTailValue(mContext);
        CallService.instance().setEchoTail(defaultValue);
        NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL,
            defaultValue+"");
        LogUtil.d("回音延迟消除对话框  点‘恢复’按钮");
      }
    }, "恢复默认值");

    echoTailSetAd.setPositiveButton(new CommonDialog.BtnClickedListener() {

      @Override
      public void onBtnClicked() {
        LogUtil.d("回音延迟消除对话框  点‘确定’按钮");
        // Compares with the value at open time; release has already applied and saved the value,
        // so confirm only reports it to the server, and only when it differs.
        final int modifiedEchoTail = echoRegionSb.getProgress() + echoRegionBegin;
        if(modifiedEchoTail != currentValue) {
            // The network call blocks, so it runs off the calling thread; the result reaches the
            // handler's own thread.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    JSONObject object = new JSONObject();
                    String nubePhone =
                            NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
                    try {
                        object.put("nubeNumber", nubePhone);
                        object.put("mobileModel", Build.MODEL);
                        object.put("echoTail", modifiedEchoTail+"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The JSON object is stored whole; doHttpAction sends its string form.
                    paramsMap.put("params", object);
                
                    SyncResult result = doHttpAction("setEchoTail", paramsMap);
                    if (handler != null) {
                      Message msg = handler.obtainMessage();
                      msg.obj = result;
                      msg.what = ECHO_SUBMIT_RESULT;
                      handler.sendMessage(msg);
                    }
                }
            }).start();
        }

      }
    }, "确定");
    echoTailSetAd.setCloseButton(new CommonDialog.BtnClickedListener() {

      @Override
      public void onBtnClicked() {
    	// Reverts both the call engine and the preference to the value at open, undoing any
    	// releases made in this dialog.
    	CallService.instance().setEchoTail(currentValue);
    	NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL,
        	currentValue+"");
        LogUtil.d("回音延迟消除对话框  点‘关闭’按钮");
      }
    });

    echoTailSetAd.showDialog();
    if (echoTailSetAd != null) {
      LogUtil.d("回音延迟消除对话框  showDialog");
    }

  }
  
  
  /**
   * 
   * <p> 方法描述：发送http请求
   * @param action
   * @param paramsMap
   * @return
   */
  private SyncResult doHttpAction(String action, Map<String, Object> paramsMap) {
    // Synchronous POST whose body holds "service" (the action name) and "params" (the JSON text);
    // the URL comes from preferences with a built-in fallback.
    HttpUtils httpUtils = new HttpUtils();
    httpUtils.configTimeout(UrlConstant.timeoutSocket);
    RequestParams params = new RequestParams();
    params.addBodyParameter("service", action);
      params.addBodyParameter("params", "" + paramsMap.get("params"));
    
    LogUtil.d(" 提交到服务器数据： " +  params.getQueryStringParams());
    String url = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL_URL,
        "http://203.0.113.10:8083/netPhoneEcho/netPhoneEchoService");
    // Blocks the current thread until the response or timeout.
    SyncResult result = httpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params);
    LogUtil.d("提交后返回结果：" + result.getResult().toString() + "|" + result.getErrorMsg());
    
    return result;
  
  }

  /**
   * Counts as success only when the result is OK and its body parses as JSON with "status" equal
   * to "0"; a null result, empty body, bad JSON or other status shows the "设置数据出错" toast. It shows
   * toasts, so call it from the handler's thread.
   */
  protected void ToastSetResult(SyncResult result) {
    boolean isSuccess = false;
    if (result != null && result.isOK()) {
      String bodyString = result.getResult();
      if (!TextUtils.isEmpty(bodyString)) {
        try {
          JSONObject respObject = new JSONObject(bodyString);
          if (respObject != null && respObject.has("status")) {
            String ret_code = respObject.getString("status");
            if ("0".equals(ret_code)) {
              isSuccess = true;
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
          LogUtil.e("解析回音时延返回json出错", e);
        }
      }
    } else {
      LogUtil.d("设置回音时延，服务端返回数据为null");
    }
    
    if(!isSuccess) {
      Toast.makeText(mContext, "设置数据出错", Toast.LENGTH_SHORT).show();
      LogUtil.d("设置数据出错");
    } else {
       if (result != null && !result.isOK()){
         Toast.makeText(mContext, result.getErrorMsg(), Toast.LENGTH_SHORT).show();
         LogUtil.d(result.getErrorMsg());
       }
      LogUtil.d("设置数据正确");
    }
    
  }

}
