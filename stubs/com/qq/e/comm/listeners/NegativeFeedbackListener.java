// Stands in for com.qq.e.comm.listeners.NegativeFeedbackListener (GDT ads SDK, not served):
// told when the user's complaint about an ad went through.
package com.qq.e.comm.listeners;

public interface NegativeFeedbackListener {
    void onComplainSuccess();
}
