/*
 * Extends the conversation status view to show call savings once a call has ended. After the base
 * update runs, an IDLE call is checked: the profile's rate-compare setting must be true, the last
 * status must be SIP OK, and the duration rounded up to whole seconds must be above zero. If all
 * three hold, RateCalculator compares rates and the difference is formatted to one decimal. That
 * text goes into the main remote-info view only if it is positive, while the call-info flipper is
 * hidden in every case that reaches this point.
 */
package com.allaza.AGEphone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.SipResponseCodes;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.ConversationStatusView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextViewFlipper;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.NTT.RateCompare.NttSpecificSettings;
import com.allaza.AGEphone.NTT.RateCompare.RateCalculator;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CustomizedConversationStatusView extends ConversationStatusView {
    private final static String LOG_TAG = "CustomizedConversationStatusView";

    private TextViewFlipper callInfoFlipper = null;
    private TextView mainRemoteInfoView;

    public CustomizedConversationStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views are looked up once after inflation, and onCallDataUpdate relies on them being
        // set.
        mainRemoteInfoView = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.MainRemoteInfo);
        callInfoFlipper = (TextViewFlipper)UserInterface.findSubViewWithAssertion(this, R.id.CallInfoFlipper);
    }

    @Override
    protected void onCallDataUpdate(CallDataProvider callData) {
        super.onCallDataUpdate(callData);

        // A null callData is skipped, as is any state other than IDLE.
        if(null != callData && callData.getCallState() == CallDataProvider.CallState.IDLE) {

            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            boolean enable_rate_compare;

            try {
                // parseBoolean returns true only for "true" in any letter case, so any other
                // stored value turns the feature off.
                enable_rate_compare = Boolean.parseBoolean(
                        settingsAccessor.readCurrentProfileStringValue(NttSpecificSettings.NTT_SPECIFIC_ENABLE_RATE_COMPARE.getIndexedPath())
                );
            } catch (SettingsAccessor.NoCurrentProfileException e) {
                // Having no current profile is an expected case: the feature is turned off without
                // logging.
                enable_rate_compare = false;
            } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
                enable_rate_compare = false;
            }

            // Timercount + 999 ms (1000ms-1ms)でtruncatedすることによって、切り上げ相当の処理を行う。
            long timer = (callData.getConnectDuration() + 999L) / 1000L;

            // 会話時間を確認する。 0秒の場合は表示しない。
            if (enable_rate_compare && (callData.getLastStatus() == SipResponseCodes.SIP_RESPONSE_CODE_OK) && (timer > 0)) {
                // For example, with the rounding above, 1 ms gives timer 1 and 1000 ms gives 1,
                // while 1001 ms gives 2 and 0 ms gives 0, which skips this block.
                ManagedLog.d(LOG_TAG, "[Savings] show savings");
                // The "0.0" pattern gives exactly one decimal, so 12.34 becomes "12.3". The
                // separator follows the default locale.
                NumberFormat DoubleNumberFormat = new DecimalFormat("0.0");
                RateCalculator.RateComparisonResult rate = RateCalculator.compareRatesForCall(callData);
                double value = rate.getDifference();
                String val = DoubleNumberFormat.format(value);
                // 金額を文字列として表示
                String StRateCompareText = StringFormatter.getString(R.string.rate_comparizon_text,val);
                ManagedLog.d(LOG_TAG, "[Savings] savings : " + value);
                // A zero or negative difference leaves the remote info text unchanged, but the
                // flipper below is hidden anyway.
                if (value > 0){
                    mainRemoteInfoView.setText(StRateCompareText);
                }
                //通話情報のviewを消す
                callInfoFlipper.setVisibility(View.GONE);
            }
        }
    }
}
