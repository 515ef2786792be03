/*
 * One month's row in the rate comparison: once layout inflation binds its four text views,
 * updateData fills them with the month's savings, connect time and the two call charges. Rows have
 * to come from inflating the layout, because the views are looked up only in onFinishInflate and
 * updateData uses them directly.
 */
package com.allaza.AGEphone.NTT.RateCompare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class RateCompareInfoView extends LinearLayout {

    private TextView widgetSavingsToMonth;
    private TextView widgetTotalConnectDuration;
    private TextView widgetTotalCallRateLegacy;
    private TextView widgetTotalCallRateVoip;

    public RateCompareInfoView(Context context) {
        super(context);
    }

    public RateCompareInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        widgetSavingsToMonth = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.RateCompareViewSavings);
        widgetTotalConnectDuration = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.RateCompareViewTotalConnectDuration);
        widgetTotalCallRateLegacy = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.RateCompareViewTotalCallRateLegacy);
        widgetTotalCallRateVoip = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.RateCompareViewTotalCallRateVoip);

        // now the views are present and we can initialize the view content
        initialize();
    }

    private void initialize() {
        // nothing for now
    }

    /**
     * totalConnectDuration is rounded up to whole thousands before display: adding 999 then
     * dividing by 1000 turns 1001 into 2, 1000 into 1 and 0 into 0.
     */
    public void updateData(int targetOneBasedMonth, long totalConnectDuration, float totalCallRateLegacy, float totalCallRateVoip) {
        // The "0.0" pattern always prints one decimal, so 12 shows as 12.0 and 3.25 becomes 3.2
        // under DecimalFormat's default half-even rounding.
        final NumberFormat decimalFormat = new DecimalFormat("0.0");

        // Savings are legacy minus VoIP, so 120.0 and 85.5 give 34.5; the text turns negative when
        // VoIP costs more.
        widgetSavingsToMonth.setText(StringFormatter.getString(R.string.ntt_rate_compare_info_savings, targetOneBasedMonth, decimalFormat.format(totalCallRateLegacy - totalCallRateVoip)));
        // rounds up seconds
        widgetTotalConnectDuration.setText(StringFormatter.getString(R.string.ntt_rate_compare_seconds, ((totalConnectDuration+999)/1000)));
        widgetTotalCallRateLegacy.setText(StringFormatter.getString(R.string.ntt_rate_compare_yen, decimalFormat.format(totalCallRateLegacy)));
        widgetTotalCallRateVoip.setText(StringFormatter.getString(R.string.ntt_rate_compare_yen, decimalFormat.format(totalCallRateVoip)));
    }
}
