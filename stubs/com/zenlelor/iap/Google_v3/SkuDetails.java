// Stand-in for the billing helper's product details: a product of the in-memory store's catalogue.
package com.zenlelor.iap.Google_v3;

public class SkuDetails {
    private final String m_szSku;
    private final String m_szPrice;

    SkuDetails(String sku, String price) {
        m_szSku = sku;
        m_szPrice = price;
    }

    String getSku() {
        return m_szSku;
    }

    public String getPrice() {
        return m_szPrice;
    }
}
