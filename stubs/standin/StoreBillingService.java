/*
 * Plays the store's billing service inside this process: addProduct fills the catalogue,
 * getBuyIntent or getBuyIntentExtraParams marks one purchase as under way, and finishPurchase
 * closes it, owning the item only after payPurchase. Owned items are kept in a map by purchase
 * token, which getPurchases lists and consumePurchase removes from.
 */
package standin;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store's billing service, which on a device runs inside the store app. It sells
 * the catalogue that whoever binds it gives, owns nothing and ends every purchase unpaid (cancelled),
 * unless a test's own call makes an item owned or pays for the purchase under way.
 */
public class StoreBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    // purchase token -> product id, purchase data, signature
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String buyingSku;
    private String buyingPayload;
    private String buyingAccount;
    private boolean paid;
    private int orders;

    public StoreBillingService(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String sku, String type, String price) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price));
    }

    // A test's own call: the player owns the item, as if bought earlier.
    public synchronized void giveOwned(String sku) throws JSONException {
        own(sku, "", null);
    }

    // A test's own call: the purchase under way is paid.
    public synchronized void payPurchase() {
        paid = true;
    }

    // What the store's purchase screen hands back when it closes.
    public synchronized ActivityResult finishPurchase() throws JSONException {
        String sku = buyingSku;
        buyingSku = null;
        if (sku == null || !paid) {
            return new ActivityResult(Activity.RESULT_CANCELED, null);
        }
        paid = false;
        String[] purchase = own(sku, buyingPayload, buyingAccount);
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", purchase[1])
                .putExtra("INAPP_DATA_SIGNATURE", purchase[2]);
        return new ActivityResult(Activity.RESULT_OK, data);
    }

    private String[] own(String sku, String developerPayload, String accountId) throws JSONException {
        ++orders;
        String token = "token." + orders + "." + sku;
        String data = new JSONObject().put("orderId", "order." + orders).put("productId", sku)
                .put("purchaseToken", token).put("purchaseState", 0)
                .put("developerPayload", developerPayload).put("obfuscatedAccountId", accountId).toString();
        // The third field is a Base64 SHA-256 digest of the data, not a signature made with the
        // app's key as the store gives, so a check against the app's public key fails.
        String[] purchase = {sku, data, sign(data)};
        owned.put(token, purchase);
        return purchase;
    }

    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private boolean sells(String sku, String type) {
        JSONObject product = catalogue.get(sku);
        return product != null && product.optString("type").equals(type);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return type.equals("inapp") || type.equals("subs") ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (sells(sku, type)) {
                details.add(catalogue.get(sku).toString());
            }
        }
        Bundle bundle = response(details.isEmpty() ? ITEM_UNAVAILABLE : OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!sells(sku, type)) {
            return response(ITEM_UNAVAILABLE);
        }
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(sku)) {
                return response(ITEM_ALREADY_OWNED);
            }
        }
        buyingSku = sku;
        buyingPayload = developerPayload;
        buyingAccount = null;
        paid = false;
        Intent screen = new Intent("standin.PURCHASE").putExtra("sku", sku);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String developerPayload, Bundle extraParams) {
        Bundle bundle = getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        buyingAccount = extraParams.getString("accountId");
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (sells(purchase[0], type)) {
                skus.add(purchase[0]);
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
