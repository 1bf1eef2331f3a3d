package com.telrero;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.dradanix.clssentrypoint.trans.ClssEntryPoint;
import com.pax.dal.entity.EReaderType;
import com.pax.jemv.clcommon.ClssTmAidList;
import com.pax.jemv.clcommon.Clss_PreProcInfo;
import com.pax.jemv.clcommon.Clss_TransParam;
import com.repository.service_callback.ReversalResponseCallback;
import com.repository.service_callback.SaleResponseCallBack;
import com.repository.service_callback.VoidResponseCallBack;
import com.zalnetor.R;
import com.telrero.service.serviceReadType;
import com.telrero.utils.PromptMsg;
import com.telrero.view.dialog.CustomAlertDialog;
import java.util.Date;

public class SwingCardActivity extends AppCompatActivity implements View.OnClickListener,
        SaleResponseCallBack,
        VoidResponseCallBack,
        ReversalResponseCallback {

    private int ret=0;
    private CustomAlertDialog promptDialog;
    private ClssEntryPoint entryPoint = ClssEntryPoint.getInstance();
    ClssTmAidList[] tmAidList;
    Clss_PreProcInfo[] preProcInfo;
    Clss_TransParam transParam;
    public serviceReadType serReadType = serviceReadType.getInstance();

    /**
     * Blocks the calling thread until the UI thread has created the prompt dialog, then dismisses
     * it. The loop sleeps, so it must not run on the UI thread, or the posted runnable would never
     * get to run.
     */
    private void toOnlineProc() {
        Date startDate = new Date(System.currentTimeMillis());
        while (true) {
            Date endDate = new Date(System.currentTimeMillis());
            long diff = endDate.getTime() - startDate.getTime();
            // The dialog is assigned only inside the posted runnable, so another one is posted
            // every 4 seconds until that runnable has run.
            if (promptDialog != null) break;
            Log.i("SwingCardActivity", "toOnlineProc promptDialog == null");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promptDialog = new CustomAlertDialog(SwingCardActivity.this, 4);
                    promptDialog.show();
                    // Not cancellable, so the only dismissal is the one at the end of this method.
                    promptDialog.setCancelable(false);
                    promptDialog.setTitleText(getString(R.string.prompt_online));
                }
            });
            SystemClock.sleep(4000);
        }
        Log.i("SwingCardActivity", "promptDialog dismiss");
        promptDialog.dismiss();
    }

	
		/**
		 * Runs the contactless entry point, reconfiguring and retrying on some codes. Every
		 * failure ends in showErr, which may restart the transaction on another reader.
		 */
		private void starPiccTrans() {

        int i = 0;
        while (true) {
            i++;
            Log.e("SwingCardActivity", "i  = " + i);
            // Status flag and reader type are reset on every pass so a retry starts from the
            // default reader.
            setStatusFlg(false);
            serReadType.setrReadType(EReaderType.DEFAULT.getEReaderType());
            ret = entryPoint.entryProcess();
            Log.e("SwingCardActivity", "RET1  = " + ret);
            if (ret != 0) {
                // After the 20th attempt that gets this code, it is reported as -26 instead of
                // being retried.
                if (ret == -48) {
					
					//循环20次后放弃
                    if (i == 20) {
                        showErr(-26);
                        return;
                    }
					
                    // Configuration and then pre-processing must both succeed, in this order,
                    // before entryProcess can be run again.
                    ret = entryPoint.setConfigParam((byte) 54, false, tmAidList, preProcInfo);
                    Log.e("SwingCardActivity", "RET2  = " + ret);
					
					//出错后显示出错信息
                    if (ret != 0) {
                        showErr(ret);
                        Log.e("SwingCardActivity", "setConfigParam ret = " + ret);
                        return;
                    }
					
                    ret = entryPoint.preEntryProcess(transParam);
                    Log.e("SwingCardActivity", "RET3  = " + ret);
					//出错后显示出错信息
                    if (ret != 0) {
                        showErr(ret);
                        Log.e("SwingCardActivity", "preEntryProcess ret = " + ret);

                        return;
                    }

                    continue;
                } else {
					
					//showErr 显示出错信息，error
					//如果ReadType为刷卡模式，转到刷卡模式
					//setResult 申请返回数据
                    showErr(ret);
                    Log.e("SwingCardActivity", "entryProcess ret = " + ret);
                    return;
                }
            } else {
                // An unknown kernel type reports -300 but leaves ret at 0, so the check after the
                // loop does not report a second time.
                switch (ClssEntryPoint.getInstance().getOutParam().ucKernType) {
                    case 1:
                        ret = startJCB();
                        break;
                    case 2:
                        ret = startMC();
                        break;
                    case 3:
                        ret = startVIS();
                        break;
                    case 4:
                        ret = startqpboc();
                        break;
                    case 5:
                        ret = startAE();
                        break;
                    case 6:
                        ret = startDPAS();
                        break;
                    case 9:
                        ret = startPure();
                        break;
                    default:
                        Log.e("SwingCardActivity", "KernType error, type = " + entryPoint.getOutParam().ucKernType);
                        showErr(-300);
                        break;
                }
                Log.e("SwingCardActivity", "RET4 " + ret);
                // These kernel codes restart the loop after reconfiguring. The counter i still
                // grows, but it is only checked on the entryProcess failure path.
                if (ret == -48 || ret == -40) {
                    ret = entryPoint.setConfigParam((byte) 54, false, tmAidList, preProcInfo);

                    if (ret != 0) {
                        showErr(ret);
                        Log.e("SwingCardActivity", "setConfigParam ret = " + ret);
                        return;
                    }
                    ret = entryPoint.preEntryProcess(transParam);

                    if (ret != 0) {
                        showErr(ret);
                        Log.e("SwingCardActivity", "preEntryProcess ret = " + ret);
                        return;
                    }

                    continue;
                }

                // On the contactless reader, -11 shows the tap error and returns without calling
                // showErr, so there is no chip or stripe fallback from here.
                if (ret == -11 && getReadType().getEReaderType() == EReaderType.PICC.getEReaderType()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("NFC", "test");
                            if (ret == -11) {
                                funShowErrorDialog(getResources().getString(R.string.tap_error_));
                            } else {
                                funShowErrorDialog(getResources().getString(R.string.chip_error_use_chip));
                            }
                        }
                    });
                    return;
                }
            }
            break;
        }
        if (ret != 0) {
            showErr(ret);
            return;
        }
    }


    /**
     * If the current reader is PICC, it falls back to a stripe transaction when the service read
     * type is MAG, otherwise to chip EMV when ret is -11. Each fallback runs on a new thread and
     * does not finish the activity.
     */
    private void showErr(int ret) {
        handler.sendEmptyMessage(2);
        //NFC 失败，走MAG EMV
        if (getReadType() != null) {
            SystemClock.sleep(300);
            Log.i("SwingCardActivity", "getReadType=" + getReadType().getEReaderType());
            Log.i("SwingCardActivity", "readType=" + serReadType.getrReadType());
            if (getReadType().getEReaderType() == EReaderType.PICC.getEReaderType()) {
                if (serReadType.getrReadType() == EReaderType.MAG.getEReaderType()) {
                    setReadType(EReaderType.MAG);
                    Log.i("SwingCardActivity", " EReaderType.MAG");
                    new Thread(new Runnable() {
                        public void run() {
                            starMagTrans();

                        }
                    }).start();

                    return;
                }
                if (ret == -11) {
                    setReadType(EReaderType.ICC);
                    Log.i("SwingCardActivity", " EReaderType.ICC");
                    new Thread(new Runnable() {
                        public void run() {
                            startEmvTrans();
                        }
                    }).start();
                    return;
                }
            }

        }

        String msg = PromptMsg.getErrorMsg(ret);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Result", msg);
        // Result code 0 is RESULT_CANCELED; the error text goes in the "Result" extra.
        setResult(0, returnIntent);
        finishActivity();
    }


    private void finishActivity() {
        stopService();
        finish();
    }

}
