/*
 * Decides when an ad is due, using two integers kept in preferences: a view counter and a
 * threshold. init stores a random threshold between 10 and 30 and a counter of 0 when either is
 * missing or when reset is asked for. renew forces that reset. Ads are due once the counter passes
 * the threshold.
 */
package com.melvinex.liveweather;

import android.content.Context;

import com.melvinex.liveweather.Util.Util;

import java.util.Random;

public class UtilAds {
	
	 public  static final String AD_COUNTER_KEY = "adCounterKey";
	 public  static final String AD_THRESOLD_KEY = "adThresoldKey";
	 public  static final int    AD_COUNTER_THRESOLD_MAX = 30;
	 public  static final int    AD_COUNTER_THRESOLD_MIN = 10;
	 public  static final String AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
	
	 public static final Random RANDOM = new Random();
	 
	 public static void init(Context ctx) {
		 init(ctx,false);	
	 }
	
	 public static void init(Context ctx, boolean reset) {
		 // A value of -1 stands for a key that has never been saved.
		 int thresold = Util.getPreferenceValue(AD_THRESOLD_KEY, -1, ctx);	
		 if ((thresold == -1)||(reset)) {
			 Util.saveInPreferences(ctx, AD_THRESOLD_KEY, randomBetween(AD_COUNTER_THRESOLD_MIN, AD_COUNTER_THRESOLD_MAX)); 
			}
		 
		 int counterAds = Util.getPreferenceValue(AD_COUNTER_KEY, -1, ctx);
		 if ((counterAds == -1)||(reset)) {
			 Util.saveInPreferences(ctx, AD_COUNTER_KEY, 0);
		 };
	 }
	 
	 public static void  renew(Context ctx) {
		 init(ctx, true);
	 }
		 
	 public static int adCounter(Context ctx) {
		 init(ctx);
		 return Util.getPreferenceValue(AD_COUNTER_KEY, -1, ctx);
	 }
	 
	 /**
	  * Does not call init, so a missing counter reads as -1 and becomes 0.
	  */
	 public static int incCounter(Context ctx) {
		 int val = Util.getPreferenceValue(AD_COUNTER_KEY, -1, ctx) +1;	
		 Util.saveInPreferences(ctx, AD_COUNTER_KEY, val);
		 return val;
	 }
	 
	 public static int adCounterThresold(Context ctx) {
		 init(ctx);
		 return Util.getPreferenceValue(AD_THRESOLD_KEY, -1 , ctx);
	 }

	 /**
	  * True only once the counter is strictly greater; with threshold 12, the 13th increment makes
	  * it true. If both keys are missing, -1 > -1 gives false.
	  */
	 public static boolean mustBeDisplayed(Context ctx){
		 int counter = Util.getPreferenceValue(AD_COUNTER_KEY, -1, ctx);
		 int thresold = Util.getPreferenceValue(AD_THRESOLD_KEY, -1, ctx);
		 return counter>thresold;
	 }
	 
	 /**
	  * nextInt(max - min + 1) yields 0 to 20 here, so adding min gives 10 to 30 inclusive.
	  */
	 public static int randomBetween(int min, int max) {
         return RANDOM.nextInt((max - min) + 1) + min;
     }
		
}
