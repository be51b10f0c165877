package com.sellerex.titan;

import java.util.ArrayList;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DetailsQueryThread extends Thread {
    final InAppBillingManager owner;
    final JSONArray details;
    final ArrayList inappSkus;
    final ArrayList subsSkus;

    DetailsQueryThread(InAppBillingManager billingService, JSONArray detailsResult, ArrayList inappIds, ArrayList subsIds) {
        owner = billingService;
        details = detailsResult;
        inappSkus = inappIds;
        subsSkus = subsIds;
    }

    private static void queryDetails(InAppBillingManager billingService, JSONArray result, String billingType, ArrayList<String> skuList) {
        if (!skuList.isEmpty()) {
            Bundle args = new Bundle();
            args.putStringArrayList("ITEM_ID_LIST", skuList);
            try {
                Bundle details = billingService.billingService.getSkuDetails(3, billingService.activity.getPackageName(), billingType, args);
                int response = InAppBillingManager.getBundleInt(details, "RESPONSE_CODE");
                if (response == 0) {
                    billingService.billingAvailable = true;
                    ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
                    if (detailsList != null) {
                        try {
                            for (String detail : detailsList) {
                                result.put(new JSONObject(detail));
                            }
                        } catch (JSONException exception) {
                            billingService.lastErrorMessage = exception.getMessage();
                            billingService.lastErrorCode = -2;
                            GameApp.debuggerException(exception);
                        }
                    } else {
                        billingService.lastErrorMessage = "<>";
                        billingService.lastErrorCode = -3;
                    }
                } else if (response == -1) {
                    billingService.lastErrorMessage = "UNABLE TO GET PRODUCTS";
                    billingService.lastErrorCode = -4;
                } else {
                    if (response == 3) {
                        billingService.billingAvailable = false;
                    }

                    billingService.lastErrorMessage = InAppBillingManager.describeResponseCode(response);
                    billingService.lastErrorCode = response;
                }
            } catch (Exception exception) {
                billingService.lastErrorMessage = exception.getMessage();
                billingService.lastErrorCode = -5;
                GameApp.debuggerException(exception);
            }
        }
    }

    @Override
    public void run() {
        queryDetails(owner, details, "inapp", inappSkus);
        queryDetails(owner, details, "subs", subsSkus);

        if (!owner.queuedProductIds.isEmpty() && owner.lastErrorCode == 0) {
            owner.startDetailsQuery(details);
        } else {
            synchronized (details) {
                synchronized (owner.productDetailsJson) {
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
