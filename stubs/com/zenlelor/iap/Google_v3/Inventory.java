// Stand-in for the billing helper's inventory: the queried product details and the owned purchases.
package com.zenlelor.iap.Google_v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Inventory {
    private final List<SkuDetails> m_Details;
    private final List<Purchase> m_Purchases;

    Inventory(List<SkuDetails> details, List<Purchase> purchases) {
        m_Details = details;
        m_Purchases = purchases;
    }

    public List<Purchase> getAllPurchases() {
        return m_Purchases;
    }

    // null when the store does not sell the product
    public SkuDetails getSkuDetails(String sku) {
        for (SkuDetails details : m_Details) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }

    /**
     * One entry per product id: its details, and "purchase" when it is owned. "{}" when empty.
     */
    public String getAllSkusAndPurchasesAsJson() {
        JSONObject all = new JSONObject();
        try {
            for (SkuDetails details : m_Details) {
                all.put(details.getSku(), new JSONObject().put("productId", details.getSku())
                        .put("type", "inapp").put("price", details.getPrice()));
            }
            for (Purchase purchase : m_Purchases) {
                JSONObject item = all.optJSONObject(purchase.getSku());
                if (item == null) {
                    item = new JSONObject();
                    all.put(purchase.getSku(), item);
                }
                item.put("purchase", new JSONObject(purchase.getOriginalJson()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return all.toString();
    }
}
