package com.lanrinex.tyusbsdk;

/**
 * Receives the pulse result, the measure id and the report data, in that order.
 */
public interface ResultListener {
        void onResult(String pulseResult,String measureId, String reportData);
   }
