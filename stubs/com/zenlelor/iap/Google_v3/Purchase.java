// Stand-in for the billing helper's purchase: a product bought in the in-memory store.
package com.zenlelor.iap.Google_v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its own purchase JSON, with no signature or purchase token, unlike Play's purchases.
 */
public class Purchase {
    private final String m_szSku;
    private final String m_szOriginalJson;

    Purchase(String sku, String developerPayload, String orderId) {
        m_szSku = sku;
        try {
            m_szOriginalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseState", 0).put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getSku() {
        return m_szSku;
    }

    public String getOriginalJson() {
        return m_szOriginalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + m_szOriginalJson;
    }
}
