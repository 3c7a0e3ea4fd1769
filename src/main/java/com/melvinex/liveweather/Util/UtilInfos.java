/*
 * Static helpers that send the user out of the app through Android intents: store pages for an
 * app, store listings of the developer, any web address, and a mail composer. Most store helpers
 * first try the store app's own URI scheme and, if starting it throws, retry in the catch block
 * with a web address a browser can open. Every helper sets FLAG_ACTIVITY_NEW_TASK because it only
 * receives a Context, and starting an activity from a non-activity context requires a new task. A
 * null context or package name turns the store helpers into no-ops.
 */
package com.melvinex.liveweather.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.melvinex.liveweather.R;

/**
 * Useful class with static methods to launch infos
 */
public class UtilInfos {

    public static final String RATE_KEY = "rate";
    public static final String OTHERS_KEY = "others";

    public static final String WEBSITE_KEY = "website";
    public static final String CONTACT_KEY = "contact";
    public static final String ABOUT_KEY = "about";
    public static final String DONATE_KEY = "donate";
    public static final String REMOVE_ADS = "remove_ads";

    /**
     * Used as the chooser title in contact.
     */
    public static final String INTENT_SHARE = "Share";

    /**
     * Method to launch Google market on market URI
     */
    public static void launchMarketLink(Context context, String packageName) {
        if (context != null && packageName != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.melvinex.liveweather"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // If no activity can handle the intent, startActivity throws and control moves to
                // the catch block.
                context.startActivity(intent);
            } catch (Exception exc) {
                // Google market intent not working, try market URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.melvinex.liveweather"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // This second start is outside any try, so a failure here reaches the caller.
                context.startActivity(intent);
            }
        }
    }

    /**
     * Method to launch Samsung Apps on Market URI
     */
    @SuppressLint("InlinedApi")
	public static void launchSamsungLink(Context context, String packageName) {
        // Returns silently when either argument is null.
        if (context != null && packageName != null) {
            try {
                Intent intent = new Intent();
                // The intent carries data only, no action, addressed to the store app's product
                // page for packageName.
                intent.setData(Uri.parse("samsungapps://ProductDetail/" + packageName));
                // FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12 (HONEYCOMB_MR1), so older
                // devices get just NEW_TASK and CLEAR_TOP; the @SuppressLint on the method covers
                // this inlined constant.
                intent.addFlags(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ?
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_INCLUDE_STOPPED_PACKAGES) :
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

                context.startActivity(intent);
            } catch (Exception exc) {
                // Samsung Apps market intent not working, try market URL
                Intent intent = new Intent();
                // The fallback web page takes the same package name as a query parameter.
                intent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName));
                intent.addFlags(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ?
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_INCLUDE_STOPPED_PACKAGES) :
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

                context.startActivity(intent);
            }
        }
    }

    /**
     * Method to launch Slideme market on specified bundle id
     */
    public static void launchSlideme(Context context, String packageName) {
        if (context != null && packageName != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sam://details?bundleId=SLIDEME_BUNDLE_ID"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Throws when no installed app handles the sam scheme, which leads to the fallback
                // web page.
                context.startActivity(intent);
            } catch (Exception exc) {
                // Slide me market intent not working, try market URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://slideme.org/application/live-weather"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Method to launch Amazon on specified package
     */
    public static void launchAmazon(Context context, String packageName) {
        if (context != null && packageName != null) {
            try {
                // packageName is appended unencoded as the p query parameter, both in the app URI
                // and in the web fallback.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            } catch (Exception exc) {
                // Amazon market intent not working, try market URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Method to open google play with specified developer id
     */
    public static void searchMarketLink(Context context) {
        // Unlike the launch helpers, only the context is checked, since the developer listing
        // needs no package name.
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            } catch (Exception exc) {
                // Google market intent not working, try market URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Method to open Samsung Apps with specified developer id
     */
    @SuppressLint("InlinedApi")
	public static void searchSamsungLink(Context context) {
        if (context != null) {
            try {
                Intent intent = new Intent();
                // Opens the seller listing in the store app's own scheme; the fallback below opens
                // the matching web listing.
                intent.setData(Uri.parse("samsungapps://SellerDetail/SAMSUNG_SELLER_ID"));
                // Same API-level choice of flags as launchSamsungLink.
                intent.addFlags(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ?
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_INCLUDE_STOPPED_PACKAGES) :
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

                context.startActivity(intent);
            } catch (Exception exc) {
                // Samsung Apps market intent not working, try market URL
                Intent intent = new Intent();
                intent.setData(Uri.parse("http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SAMSUNG_SELLER_ID"));
                intent.addFlags(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ?
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_INCLUDE_STOPPED_PACKAGES) :
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

                context.startActivity(intent);
            }
        }
    }

    /**
     * Method to launch Slideme dev applications
     */
    public static void searchSlideme(Context context) {
        if (context != null) {
            try {
                // Searches the store app by publisher; the catch opens that publisher's web page
                // instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sam://search?q=pub:jdoe"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            } catch (Exception exc) {
                // Slide me market intent not working, try market URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://slideme.org/user/jdoe"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Method to launch Amazon user applications
     */
    public static void searchAmazon(Context context) {
        if (context != null) {
            try {
                // Queries the store app by developer name; the web fallback below passes the same
                // query.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?s=Jane Doe"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            } catch (Exception exc) {
                // Amazon market intent not working, try market URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=Jane Doe"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Method to launch web URL
     *
     * @param url     web site
     */
    public static void launchUrl(Context context, String url) {
        // Blank input is rejected by the trimmed check, so "   " does nothing, but a non-blank URL
        // is parsed untrimmed and any surrounding spaces stay in the Uri.
        if (context != null && url != null && !"".equals(url.trim())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // There is no catch here: if nothing can view the URL, the exception from
            // startActivity reaches the caller.
            context.startActivity(intent);
        }
    }

    /**
     * Launch mailer to send a mail to a developer
     */
    public static void contact(Context context) {
        // Create the intent
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // With a text/plain type, any app that accepts a plain-text ACTION_SEND can handle the
        // intent, and the chooser below lets the user pick among them.
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL expects an array of addresses, here a single one read from resources;
        // context must be non-null because it is used without a check.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{context.getString(R.string.email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.email_subject));

        // The chooser, not emailIntent, is what gets started, so the new-task flag goes on the
        // chooser.
        final Intent chooser = Intent.createChooser(emailIntent, UtilInfos.INTENT_SHARE);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(chooser);
    }
}
