/*
 * Shows call media statistics in a scrolling table of rows and text views, and sends clicks on
 * those rows to a handler. The two setters store their value, raise a dirty bit under the instance
 * lock and request a rebind. executeBindings later takes and clears those bits, reads the receive
 * and transmit stream figures, turns them into strings and writes them into the text views. It
 * also attaches one shared click listener to every table row. Bit 0x1 stands for the media data,
 * 0x2 for the click handler and 0x4 for a full refresh, and mDirtyFlags is the state the setters
 * and the binding pass share through synchronized(this).
 */
package com.allaza.agephonelibrary.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allaza.agephonelibrary.BR;
import com.allaza.agephonelibrary.R;
import com.allaza.sipmanager.datatypes.RtpStreamInfoData;

/**
 * Keeps a final reference to each of the 48 bound views, counting the root ScrollView at index 0,
 * so the binding pass can write to them directly without searching the hierarchy.
 */
@SuppressWarnings("unchecked")
public class ViewMediaInfoBindingImpl extends ViewMediaInfoBinding  {

    /**
     * Both lookup tables are null, so mapBindings gets no included layouts and no id-keyed views
     * to resolve, only the tagged views behind the 48 slots.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.TableRow mboundView1;
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.TableRow mboundView11;
    @NonNull
    private final android.widget.TableRow mboundView12;
    @NonNull
    private final android.widget.TextView mboundView13;
    @NonNull
    private final android.widget.TableRow mboundView14;
    @NonNull
    private final android.widget.TextView mboundView15;
    @NonNull
    private final android.widget.TableRow mboundView16;
    @NonNull
    private final android.widget.TextView mboundView17;
    @NonNull
    private final android.widget.TableRow mboundView18;
    @NonNull
    private final android.widget.TextView mboundView19;
    // variables
    @Nullable
    private OnClickListenerImpl mRowClickListener;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TableRow mboundView20;
    @NonNull
    private final android.widget.TextView mboundView21;
    @NonNull
    private final android.widget.TableRow mboundView22;
    @NonNull
    private final android.widget.TextView mboundView23;
    @NonNull
    private final android.widget.TableRow mboundView24;
    @NonNull
    private final android.widget.TextView mboundView25;
    @NonNull
    private final android.widget.TableRow mboundView26;
    @NonNull
    private final android.widget.TextView mboundView27;
    @NonNull
    private final android.widget.TableRow mboundView28;
    @NonNull
    private final android.widget.TextView mboundView29;
    @NonNull
    private final android.widget.TableRow mboundView3;
    @NonNull
    private final android.widget.TableRow mboundView30;
    @NonNull
    private final android.widget.TextView mboundView31;
    @NonNull
    private final android.widget.TableRow mboundView32;
    @NonNull
    private final android.widget.TextView mboundView33;
    @NonNull
    private final android.widget.TableRow mboundView34;
    @NonNull
    private final android.widget.TextView mboundView35;
    @NonNull
    private final android.widget.TableRow mboundView36;
    @NonNull
    private final android.widget.TextView mboundView37;
    @NonNull
    private final android.widget.TableRow mboundView38;
    @NonNull
    private final android.widget.TextView mboundView39;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TableRow mboundView40;
    @NonNull
    private final android.widget.TextView mboundView41;
    @NonNull
    private final android.widget.TableRow mboundView42;
    @NonNull
    private final android.widget.TextView mboundView43;
    @NonNull
    private final android.widget.TableRow mboundView44;
    @NonNull
    private final android.widget.TextView mboundView45;
    @NonNull
    private final android.widget.TableRow mboundView46;
    @NonNull
    private final android.widget.TextView mboundView47;
    @NonNull
    private final android.widget.TableRow mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TableRow mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.TableRow mboundView9;

    /**
     * mapBindings walks the root view and fills a 48-slot array whose indices match the casts in
     * the private constructor; a layout whose views do not have those types would make one of the
     * casts throw ClassCastException.
     */
    public ViewMediaInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }
    private ViewMediaInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The zero passed to the parent means no observable local fields are tracked, which
        // matches the empty switch in onFieldChange.
        super(bindingComponent, root, 0
            );
        // Each slot is cast to the widget type its index must hold, and its tag is then cleared so
        // the marker mapBindings used to find the view does not stay on it.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TableRow) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TableRow) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.TableRow) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.TableRow) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TableRow) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.TableRow) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.widget.TextView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView20 = (android.widget.TableRow) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (android.widget.TextView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (android.widget.TableRow) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView23 = (android.widget.TextView) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView24 = (android.widget.TableRow) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (android.widget.TextView) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView26 = (android.widget.TableRow) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView27 = (android.widget.TextView) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView28 = (android.widget.TableRow) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView29 = (android.widget.TextView) bindings[29];
        this.mboundView29.setTag(null);
        this.mboundView3 = (android.widget.TableRow) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView30 = (android.widget.TableRow) bindings[30];
        this.mboundView30.setTag(null);
        this.mboundView31 = (android.widget.TextView) bindings[31];
        this.mboundView31.setTag(null);
        this.mboundView32 = (android.widget.TableRow) bindings[32];
        this.mboundView32.setTag(null);
        this.mboundView33 = (android.widget.TextView) bindings[33];
        this.mboundView33.setTag(null);
        this.mboundView34 = (android.widget.TableRow) bindings[34];
        this.mboundView34.setTag(null);
        this.mboundView35 = (android.widget.TextView) bindings[35];
        this.mboundView35.setTag(null);
        this.mboundView36 = (android.widget.TableRow) bindings[36];
        this.mboundView36.setTag(null);
        this.mboundView37 = (android.widget.TextView) bindings[37];
        this.mboundView37.setTag(null);
        this.mboundView38 = (android.widget.TableRow) bindings[38];
        this.mboundView38.setTag(null);
        this.mboundView39 = (android.widget.TextView) bindings[39];
        this.mboundView39.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView40 = (android.widget.TableRow) bindings[40];
        this.mboundView40.setTag(null);
        this.mboundView41 = (android.widget.TextView) bindings[41];
        this.mboundView41.setTag(null);
        this.mboundView42 = (android.widget.TableRow) bindings[42];
        this.mboundView42.setTag(null);
        this.mboundView43 = (android.widget.TextView) bindings[43];
        this.mboundView43.setTag(null);
        this.mboundView44 = (android.widget.TableRow) bindings[44];
        this.mboundView44.setTag(null);
        this.mboundView45 = (android.widget.TextView) bindings[45];
        this.mboundView45.setTag(null);
        this.mboundView46 = (android.widget.TableRow) bindings[46];
        this.mboundView46.setTag(null);
        this.mboundView47 = (android.widget.TextView) bindings[47];
        this.mboundView47.setTag(null);
        this.mboundView5 = (android.widget.TableRow) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TableRow) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TableRow) bindings[9];
        this.mboundView9.setTag(null);
        // Links this binding to the root view so it can later be found again from that view.
        setRootTag(root);
        // Runs only after every view field is assigned, because the rebind it requests writes into
        // those fields.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags instead of OR-ing into them, leaving only bit 0x4; since
                // executeBindings tests 0x5 and 0x6, the value 0x4 passes both tests (0x4 & 0x5 =
                // 0x4 and 0x4 & 0x6 = 0x4), so the text pass and the listener pass both run.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including the all-ones starting value that the
            // field holds before invalidateAll runs in the constructor.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true only for the two variable ids this layout knows about; other ids are
        // ignored and reported with false. A non-null object of the wrong type makes the cast
        // throw, while null passes through to the setter.
        boolean variableSet = true;
        if (BR.callMediaDump == variableId) {
            setCallMediaDump((com.allaza.sipmanager.datatypes.CallMediaDumpData) variable);
        }
        else if (BR.rowClickHandler == variableId) {
            setRowClickHandler((com.allaza.agephonelibrary.view.MediaInfoView.RowClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCallMediaDump(@Nullable com.allaza.sipmanager.datatypes.CallMediaDumpData CallMediaDump) {
        // Stores the new data before raising bit 0x1, notifies observers of the callMediaDump
        // property, and then only requests a rebind, so the views change in a later
        // executeBindings call rather than here.
        this.mCallMediaDump = CallMediaDump;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.callMediaDump);
        super.requestRebind();
    }
    @Override
    public void setRowClickHandler(@Nullable com.allaza.agephonelibrary.view.MediaInfoView.RowClickHandler RowClickHandler) {
        // Stores the handler, raises bit 0x2 and requests a rebind; the rows get their listener
        // only when the next binding pass reaches the 0x6 branch.
        this.mRowClickHandler = RowClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.rowClickHandler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every change notification is reported as not
        // handled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared together under the lock, so a setter that runs during
        // this pass raises fresh bits and causes another pass instead of having its change wiped
        // out.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both variables are read into locals once, so the whole pass works from a single pair of
        // values even if a setter replaces a field meanwhile.
        com.allaza.sipmanager.datatypes.CallMediaDumpData callMediaDump = mCallMediaDump;
        com.allaza.agephonelibrary.view.MediaInfoView.RowClickHandler rowClickHandler = mRowClickHandler;
        // Every display string starts as null. When callMediaDump is null, remote address,
        // direction, crypto suite and codec info stay null and are written as null text. The
        // numeric strings still become "0" and the SRTP text becomes "NO".
        java.lang.String callMediaDumpRemoteAddress = null;
        java.lang.String callMediaDumpDirection = null;
        java.lang.String callMediaDumpCryptoSuite = null;
        java.lang.String callMediaDumpCodecInfo = null;
        java.lang.String callMediaDumpSrtpActiveYesNo = null;
        java.lang.String rxPayloadTypeString = null;
        java.lang.String rxTotalPacketCountString = null;
        java.lang.String rxTotalBytesCountString = null;
        java.lang.String rxTotalBytesCountWithIpHeaderString = null;
        java.lang.String rxAverageBpsString = null;
        java.lang.String rxPacketsLostString = null;
        java.lang.String rxPacketsDiscardedString = null;
        java.lang.String rxPacketsDuplicateString = null;
        java.lang.String rxPacketsReorderedString = null;
        java.lang.String txPayloadTypeString = null;
        java.lang.String txTotalPacketCountString = null;
        java.lang.String txTotalBytesCountString = null;
        java.lang.String txTotalBytesCountWithIpHeaderString = null;
        java.lang.String txAverageBpsString = null;
        java.lang.String txPacketsLostString = null;
        java.lang.String txPacketsDiscardedString = null;
        java.lang.String txPacketsDuplicateString = null;
        java.lang.String txPacketsReorderedString = null;
        // Stays null unless a handler is present, and null is what the rows receive when no
        // handler has been set.
        OnClickListenerImpl rowClickHandlerOnClickListener = null;

        // Mask 0x5 selects the media-data bit or the full-refresh bit; a change of only the click
        // handler (0x2) skips all text formatting.
        if ((dirtyFlags & 0x5L) != 0) {
            RtpStreamInfoData callMediaDumpRxStreamInfo = null;
            RtpStreamInfoData callMediaDumpTxStreamInfo = null;
            boolean callMediaDumpSrtpActive = false;

                // With no media data the two stream infos stay null and SRTP stays false, so the
                // later steps fall back to their zero defaults.
                if (callMediaDump != null) {
                    callMediaDumpRxStreamInfo = callMediaDump.getRxStreamInfo();
                    callMediaDumpRemoteAddress = callMediaDump.getRemoteAddress();
                    callMediaDumpTxStreamInfo = callMediaDump.getTxStreamInfo();
                    callMediaDumpDirection = callMediaDump.getDirection();
                    callMediaDumpCryptoSuite = callMediaDump.getCryptoSuite();
                    callMediaDumpSrtpActive = callMediaDump.isSrtpActive();
                    callMediaDumpCodecInfo = callMediaDump.getCodecInfo();
                }
            if ((dirtyFlags & 0x5L) != 0) {
                if(callMediaDumpSrtpActive) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

            // The receive counters default to zero, so a missing receive stream shows "0" in each
            // plain field and a zero count with a zero percent in each packet field.
            int rxAverageBps = 0;
            int rxTotalPacketCount = 0;
            int rxTotalBytesCountWithIpHeader = 0;
            int rxPacketsLostCount = 0;
            int rxPacketsDuplicateCount = 0;
            int rxPacketsDiscardedCount = 0;
            int rxPacketsReorderedCount = 0;
            float rxPacketsDiscardedPercent = 0f;
            float rxPacketsLostPercent = 0f;
            float rxPacketsReorderedPercent = 0f;
            int rxPayloadType = 0;
            float rxPacketsDuplicatePercent = 0f;
            int rxTotalBytesCount = 0;
                // All receive figures come from the one stream object; counts are ints and the
                // lost, discarded, duplicate and reordered percentages are floats.
                if (callMediaDumpRxStreamInfo != null) {
                    rxAverageBps = callMediaDumpRxStreamInfo.getAverageBps();
                    rxTotalPacketCount = callMediaDumpRxStreamInfo.getTotalPacketCount();
                    rxTotalBytesCountWithIpHeader = callMediaDumpRxStreamInfo.getTotalBytesCountWithIpHeader();
                    rxPacketsLostCount = callMediaDumpRxStreamInfo.getPacketsLostCount();
                    rxPacketsDuplicateCount = callMediaDumpRxStreamInfo.getPacketsDuplicateCount();
                    rxPacketsDiscardedCount = callMediaDumpRxStreamInfo.getPacketsDiscardedCount();
                    rxPacketsReorderedCount = callMediaDumpRxStreamInfo.getPacketsReorderedCount();
                    rxPacketsDiscardedPercent = callMediaDumpRxStreamInfo.getPacketsDiscardedPercent();
                    rxPacketsLostPercent = callMediaDumpRxStreamInfo.getPacketsLostPercent();
                    rxPacketsReorderedPercent = callMediaDumpRxStreamInfo.getPacketsReorderedPercent();
                    rxPayloadType = callMediaDumpRxStreamInfo.getPayloadType();
                    rxPacketsDuplicatePercent = callMediaDumpRxStreamInfo.getPacketsDuplicatePercent();
                    rxTotalBytesCount = callMediaDumpRxStreamInfo.getTotalBytesCount();
                }

            // The transmit figures follow the same pattern with their own zero defaults, so a
            // missing transmit stream does not affect the receive rows.
            float txPacketsLostPercent = 0f;
            int txPayloadType = 0;
            int txPacketsDuplicateCount = 0;
            int txPacketsDiscardedCount = 0;
            int txTotalPacketCount = 0;
            int txPacketsReorderedCount = 0;
            float txPacketsDiscardedPercent = 0f;
            float txPacketsDuplicatePercent = 0f;
            int txTotalBytesCountWithIpHeader = 0;
            float txPacketsReorderedPercent = 0f;
            int txPacketsLostCount = 0;
            int txTotalBytesCount = 0;
            int txAverageBps = 0;
                if (callMediaDumpTxStreamInfo != null) {
                    txPacketsLostPercent = callMediaDumpTxStreamInfo.getPacketsLostPercent();
                    txPayloadType = callMediaDumpTxStreamInfo.getPayloadType();
                    txPacketsDuplicateCount = callMediaDumpTxStreamInfo.getPacketsDuplicateCount();
                    txPacketsDiscardedCount = callMediaDumpTxStreamInfo.getPacketsDiscardedCount();
                    txTotalPacketCount = callMediaDumpTxStreamInfo.getTotalPacketCount();
                    txPacketsReorderedCount = callMediaDumpTxStreamInfo.getPacketsReorderedCount();
                    txPacketsDiscardedPercent = callMediaDumpTxStreamInfo.getPacketsDiscardedPercent();
                    txPacketsDuplicatePercent = callMediaDumpTxStreamInfo.getPacketsDuplicatePercent();
                    txTotalBytesCountWithIpHeader = callMediaDumpTxStreamInfo.getTotalBytesCountWithIpHeader();
                    txPacketsReorderedPercent = callMediaDumpTxStreamInfo.getPacketsReorderedPercent();
                    txPacketsLostCount = callMediaDumpTxStreamInfo.getPacketsLostCount();
                    txTotalBytesCount = callMediaDumpTxStreamInfo.getTotalBytesCount();
                    txAverageBps = callMediaDumpTxStreamInfo.getAverageBps();
                }

                // The SRTP state is shown as the literal text YES or NO rather than through a
                // string resource.
                callMediaDumpSrtpActiveYesNo = ((callMediaDumpSrtpActive) ? "YES" : "NO");
                // Plain counters become their decimal text; for example an average of 64000 is
                // shown as "64000".
                rxAverageBpsString = java.lang.String.valueOf(rxAverageBps);
                rxTotalPacketCountString = java.lang.String.valueOf(rxTotalPacketCount);
                rxTotalBytesCountWithIpHeaderString = java.lang.String.valueOf(rxTotalBytesCountWithIpHeader);
                // Each packet counter is formatted from the media_info_data_packet_format resource
                // with two arguments, the int count first and the float percent second, taken from
                // the resources of the text view that will show it. Any change to that resource's
                // placeholders must keep this order and these types.
                rxPacketsDiscardedString = this.mboundView27.getResources().getString(R.string.media_info_data_packet_format, rxPacketsDiscardedCount, rxPacketsDiscardedPercent);
                rxPacketsLostString = this.mboundView25.getResources().getString(R.string.media_info_data_packet_format, rxPacketsLostCount, rxPacketsLostPercent);
                rxPacketsReorderedString = this.mboundView31.getResources().getString(R.string.media_info_data_packet_format, rxPacketsReorderedCount, rxPacketsReorderedPercent);
                rxPayloadTypeString = java.lang.String.valueOf(rxPayloadType);
                rxPacketsDuplicateString = this.mboundView29.getResources().getString(R.string.media_info_data_packet_format, rxPacketsDuplicateCount, rxPacketsDuplicatePercent);
                rxTotalBytesCountString = java.lang.String.valueOf(rxTotalBytesCount);
                txPayloadTypeString = java.lang.String.valueOf(txPayloadType);
                txTotalPacketCountString = java.lang.String.valueOf(txTotalPacketCount);
                txPacketsDiscardedString = this.mboundView43.getResources().getString(R.string.media_info_data_packet_format, txPacketsDiscardedCount, txPacketsDiscardedPercent);
                txPacketsDuplicateString = this.mboundView45.getResources().getString(R.string.media_info_data_packet_format, txPacketsDuplicateCount, txPacketsDuplicatePercent);
                txTotalBytesCountWithIpHeaderString = java.lang.String.valueOf(txTotalBytesCountWithIpHeader);
                txPacketsReorderedString = this.mboundView47.getResources().getString(R.string.media_info_data_packet_format, txPacketsReorderedCount, txPacketsReorderedPercent);
                txPacketsLostString = this.mboundView41.getResources().getString(R.string.media_info_data_packet_format, txPacketsLostCount, txPacketsLostPercent);
                txTotalBytesCountString = java.lang.String.valueOf(txTotalBytesCount);
                txAverageBpsString = java.lang.String.valueOf(txAverageBps);
        }
        // Mask 0x6 selects the handler bit or the full-refresh bit; a change of only the media
        // data (0x1) leaves the row listeners as they are.
        if ((dirtyFlags & 0x6L) != 0) {
                // With a null handler the local listener stays null, so the rows below get a null
                // listener and stop responding to clicks.
                if (rowClickHandler != null) {
                    // reuse one listener instance across rebinds
                    if (this.mRowClickListener == null) {
                        this.mRowClickListener = new OnClickListenerImpl();
                    }
                    // The handler is known to be non-null here, so setValue hands back the shared
                    // listener itself, now pointing at this handler.
                    rowClickHandlerOnClickListener = this.mRowClickListener.setValue(rowClickHandler);
                }
        }

        // Text views are filled in this layout: 2 remote address, 4 direction, 6 codec, 8 and 10
        // receive and transmit payload type, 13 SRTP, 15 crypto suite, 17 to 31 receive counters
        // and 33 to 47 transmit counters.
        if ((dirtyFlags & 0x5L) != 0) {
            // TextViewBindingAdapter.setText leaves a view alone when its current text already
            // equals the new value, so redrawing unchanged statistics does not reset the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, txPayloadTypeString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView13, callMediaDumpSrtpActiveYesNo);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView15, callMediaDumpCryptoSuite);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView17, rxTotalPacketCountString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView19, rxTotalBytesCountString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, callMediaDumpRemoteAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView21, rxTotalBytesCountWithIpHeaderString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView23, rxAverageBpsString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView25, rxPacketsLostString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView27, rxPacketsDiscardedString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView29, rxPacketsDuplicateString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView31, rxPacketsReorderedString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView33, txTotalPacketCountString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView35, txTotalBytesCountString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView37, txTotalBytesCountWithIpHeaderString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView39, txAverageBpsString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, callMediaDumpDirection);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView41, txPacketsLostString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView43, txPacketsDiscardedString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView45, txPacketsDuplicateString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView47, txPacketsReorderedString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, callMediaDumpCodecInfo);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, rxPayloadTypeString);
        }
        // Every table row gets the same listener object, so the handler receives the clicked row
        // view as its argument and has to tell rows apart from that view.
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView1.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView11.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView12.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView14.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView16.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView18.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView20.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView22.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView24.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView26.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView28.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView3.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView30.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView32.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView34.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView36.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView38.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView40.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView42.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView44.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView46.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView5.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView7.setOnClickListener(rowClickHandlerOnClickListener);
            this.mboundView9.setOnClickListener(rowClickHandlerOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Holds the handler that clicks are forwarded to; the binding keeps one instance and
         * changes this field instead of building a new listener.
         */
        private com.allaza.agephonelibrary.view.MediaInfoView.RowClickHandler value;
        /**
         * Returns null for a null handler, so the caller passes null to setOnClickListener and
         * never installs a listener that has nothing to call.
         */
        public OnClickListenerImpl setValue(com.allaza.agephonelibrary.view.MediaInfoView.RowClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked row view unchanged to the handler.
            this.value.onClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
    /* flag mapping
        flag 0 (0x1L): callMediaDump
        flag 1 (0x2L): rowClickHandler
        flag 2 (0x4L): null
        flag 3 (0x8L): callMediaDump.srtpActive ? "YES" : "NO" == false
        flag 4 (0x10L): callMediaDump.srtpActive ? "YES" : "NO" == true
    flag mapping end*/
}
