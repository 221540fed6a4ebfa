/*
 * Builds store links and view intents for one package in each of three app stores, preferring a
 * store-app scheme and falling back to a web or alternative link when no installed app can handle
 * it. Play links carry a URL-encoded referrer built from the store name and promo. Samsung's
 * fallback is itself a Play link, chosen by the same handler check.
 */
package settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvenia.photolab.utils.AppUtils;

public enum Market {
    Play {
        @Override
        String getDirectMarket(Context context, String packageName, String storeName, String promo) {
            return "market://details?id=" + packageName + getProReferrer(storeName, promo);
        }

        @Override
        public String getMarket(Context context, String packageName, String storeName, String promo) {
            return "https://play.google.com/store/apps/details?id=" + packageName + getProReferrer(storeName, promo);
        }
    },
    Amazon {
        @Override
        String getDirectMarket(Context context, String packageName, String storeName, String promo) {
            // Amazon links ignore storeName and promo, so they carry no referrer.
            return "amzn://apps/android?p=" + packageName;
        }

        @Override
        String getMarket(Context context, String packageName, String storeName, String promo) {
            return "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        }
    },
    Samsung {
        @Override
        String getDirectMarket(Context context, String packageName, String storeName, String promo) {
            return "samsungapps://ProductDetail/" + packageName;
        }

        @Override
        String getMarket(Context context, String packageName, String storeName, String promo) {
            // The Play app link is used when something can open it, otherwise the Play web link;
            // both keep the referrer.
            String directMarket = Play.getDirectMarket(context, packageName, storeName, promo);
            Uri uriMarket = Uri.parse(directMarket);
            Intent intent = new Intent(Intent.ACTION_VIEW, uriMarket);
            if (!AppUtils.canHandleIntent(context, intent)) {
                return Play.getMarket(context, packageName, storeName, promo);
            }
            return directMarket;
        }
    };

    public Intent getMarketIntent(Context context, String packageName, String storeName, String promo) {
        Uri uriMarket = Uri.parse(getDirectMarket(context, packageName, storeName, promo));
        Intent intentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
        // Only the direct link is checked for a handler; the fallback intent is returned
        // unchecked.
        if (!AppUtils.canHandleIntent(context, intentMarket)) {
            uriMarket = Uri.parse(getMarket(context, packageName, storeName, promo));
            intentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
        }
        return intentMarket;
    }

    abstract String getDirectMarket(Context context, String packageName, String storeName, String promo);

    abstract String getMarket(Context context, String packageName, String storeName, String promo);

    public static String getPlayDev(String storeName, String promo) {
        // Same referrer format as Play app links, but with "photolabfree" as the source.
        return "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID" + buildReferrer("photolabfree", storeName, promo);
    }

    private static String getProReferrer(String storeName, String promo) {
        return buildReferrer("photolabpro", storeName, promo);
    }

    /**
     * %3D and %26 are encoded '=' and '&', so the whole tracking string is one referrer value;
     * storeName and promo are inserted unencoded, and the leading '&' assumes a query string
     * already exists.
     */
    private static String buildReferrer(String user, String storeName, String promo) {
        return "&referrer=utm_source%3D" + user + "%26utm_medium%3D" + storeName + "%26utm_campaign%3D" + storeName + "_" + promo;
    }

}
