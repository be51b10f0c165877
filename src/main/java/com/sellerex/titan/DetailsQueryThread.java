/*
 * Fetches product details off the main thread, one batch of in-app ids and one of subscription ids
 * per thread, appending every parsed JSON entry into an array shared across the chain. When ids
 * are still queued and no error was recorded, it hands the same array back to the manager to start
 * the next batch thread. Otherwise it publishes the array as the manager's details string, copies
 * the recorded error into the published error fields and resets the scratch error. Errors go into
 * the manager's lastErrorMessage and lastErrorCode, so a subscription failure overwrites an in-app
 * one, while a later success does not clear an earlier failure.
 */
package com.sellerex.titan;

import java.util.ArrayList;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DetailsQueryThread extends Thread {
    final InAppBillingManager owner;
    final JSONArray details;
    final ArrayList<String> inappSkus;
    final ArrayList<String> subsSkus;

    DetailsQueryThread(InAppBillingManager manager, JSONArray detailsResult, ArrayList<String> inappIds, ArrayList<String> subsIds) {
        owner = manager;
        details = detailsResult;
        inappSkus = inappIds;
        subsSkus = subsIds;
    }

    /**
     * Skips the remote call for an empty list. The negative codes are local: -2 for an unparsable
     * entry, -3 for a missing details list, -4 for a response read as -1 (also what getBundleInt
     * returns for a missing or non-numeric code), and -5 when the call throws.
     */
    private static void queryDetails(InAppBillingManager manager, JSONArray result, String billingType, ArrayList<String> skuList) {
        if (!skuList.isEmpty()) {
            Bundle args = new Bundle();
            args.putStringArrayList("ITEM_ID_LIST", skuList);
            try {
                Bundle details = manager.billingService.getSkuDetails(3, manager.activity.getPackageName(), billingType, args);
                int response = InAppBillingManager.getBundleInt(details, "RESPONSE_CODE");
                if (response == 0) {
                    manager.billingAvailable = true;
                    ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
                    if (detailsList != null) {
                        try {
                            for (String detail : detailsList) {
                                // Parsing stops at the first bad entry, but entries already
                                // appended stay in the result.
                                result.put(new JSONObject(detail));
                            }
                        } catch (JSONException exception) {
                            manager.lastErrorMessage = exception.getMessage();
                            manager.lastErrorCode = -2;
                            GameApp.debuggerException(exception);
                        }
                    } else {
                        manager.lastErrorMessage = "<>";
                        manager.lastErrorCode = -3;
                    }
                } else if (response == -1) {
                    manager.lastErrorMessage = "UNABLE TO GET PRODUCTS";
                    manager.lastErrorCode = -4;
                } else {
                    if (response == 3) {
                        // Response 3 marks billing unavailable, which makes canMakePurchases false
                        // and allows retryBilling to run.
                        manager.billingAvailable = false;
                    }

                    manager.lastErrorMessage = InAppBillingManager.describeResponseCode(response);
                    manager.lastErrorCode = response;
                }
            } catch (Exception exception) {
                manager.lastErrorMessage = exception.getMessage();
                manager.lastErrorCode = -5;
                GameApp.debuggerException(exception);
            }
        }
    }

    @Override
    public void run() {
        queryDetails(owner, details, "inapp", inappSkus);
        queryDetails(owner, details, "subs", subsSkus);

        // Only a clean batch continues the chain; any recorded error ends it, publishes what was
        // gathered so far and leaves the remaining ids queued.
        if (!owner.queuedProductIds.isEmpty() && owner.lastErrorCode == 0) {
            owner.startDetailsQuery(details);
        } else {
            synchronized (details) {
                synchronized (owner.productDetailsJson) {
                    // Readers see the whole array serialized at once, including entries from every
                    // earlier batch in the chain.
                    owner.productDetailsJson = details.toString();
                }
            }
            owner.productDetailsError = owner.lastErrorMessage;
            owner.productDetailsErrorCode = owner.lastErrorCode;
            owner.lastErrorMessage = "";
            owner.lastErrorCode = 0;
        }
    }
}
