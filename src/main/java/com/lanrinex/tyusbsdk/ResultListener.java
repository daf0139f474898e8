package com.lanrinex.tyusbsdk;

/**
 * Receives three strings in the order szpy, fdfz, fsfz.
 */
public interface ResultListener {
        void onResult(String szpy,String fdfz, String fsfz);
   }
