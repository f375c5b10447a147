package com.elderix.sdk.tracking;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.torrobex.sdk.InternalRequestInfo;

import org.json.JSONArray;

/** Ad requests of one placement waiting to be reported as one AD_REQUEST event. */
public final class PendingRequest {

    final DeviceInfo owner;
    /** Request tokens by place. */
    public final SparseArray<JSONArray> tokensByPlace = new SparseArray<JSONArray>();
    /** Number of requests by result code. */
    public final SparseIntArray resultCounts = new SparseIntArray();
    public long elapsedTime;
    public int serialNo;
    public String appSession;
    public long appReqToken;
    public int seqNo;
    public int adBreakType;
    public long adBreakValue;
    public long cuePointTime;
    public InternalRequestInfo requestInfo;

    public PendingRequest(DeviceInfo owner) {
        this.owner = owner;
    }
}
