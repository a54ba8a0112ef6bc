// Stand-in for Play Billing's client (served, but it binds to the Play Store's billing service, which
// is not here). It connects at once and answers product details for every product id asked for
// (a plain title and a price); it holds no purchases until a test adds one (addPurchase), which the
// connected clients' listeners then receive as Play would report it. A purchase flow started from a
// screen ends unbought: the user cancelled. Compiled over the served class of that name, with the
// served BillingResult, QueryProductDetailsResult, acknowledge/consume params and listeners.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingClient {
    /**
     * This static list outlives every client and every test in the process, whereas Play keeps
     * purchases per account.
     */
    private static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    private static final List<BillingClient> connected = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    // A test's own purchase: Play would report it to the app's listener, and later purchase queries
    // of its product type return it.
    public static Purchase addPurchase(String productId, String productType) {
        int n = purchases.size() + 1;
        Purchase purchase = new Purchase(productId, productType, "GPA.stand-in-" + n, "stand-in-token-" + n,
                System.currentTimeMillis(), "subs".equals(productType));
        purchases.add(purchase);
        for (BillingClient client : connected) client.listener.onPurchasesUpdated(result(0, ""), new ArrayList<>(List.of(purchase)));
        return purchase;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        connected.add(this);
        // Setup is reported inside this call; Play reports it later, once its service is bound.
        stateListener.onBillingSetupFinished(result(0, ""));
    }

    public void endConnection() {
        ready = false;
        connected.remove(this);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String id = product.productId;
            // Made-up prices: 2,990,000 micros ($2.99) for in-app, 990,000 per month for
            // subscriptions, so an id ending 6mo gives $5.94 and P6M.
            long micros = "subs".equals(product.productType) ? 990_000L * months(id) : 2_990_000L;
            String price = String.format(Locale.US, "$%.2f", micros / 1_000_000.0);
            details.add(new ProductDetails(id, product.productType, id.replace('_', ' '), micros, price,
                    "P" + (months(id) == 12 ? "1Y" : months(id) + "M")));
        }
        listener.onProductDetailsResponse(result(0, ""), QueryProductDetailsResult.create(details, Collections.emptyList()));
    }

    // A subscription's period is the one its id ends with, else a month.
    private static int months(String productId) {
        for (int m : new int[] {12, 6, 3}) if (productId.endsWith(m + "mo")) return m;
        return 1;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases) if (purchase.productType.equals(params.productType)) owned.add(purchase);
        listener.onQueryPurchasesResponse(result(0, ""), owned);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : purchases) if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) purchase.acknowledged = true;
        listener.onAcknowledgePurchaseResponse(result(0, ""));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned = purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        listener.onConsumeResponse(result(owned ? 0 : 8, owned ? "" : "not owned"), params.getPurchaseToken());
    }

    // There is no store to pay in: the flow ends as if the user cancelled it, and says so.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Play returns OK when its purchase screen opens and reports the outcome to the listener
        // only; here the call itself also returns the cancellation.
        String title = params.productDetailsParams.get(0).productDetails.title;
        Toast.makeText(activity, "Purchase cancelled, nothing bought: " + title, Toast.LENGTH_LONG).show();
        BillingResult cancelled = result(1, "User cancelled: no Play Store here");
        listener.onPurchasesUpdated(cancelled, null);
        return cancelled;
    }
}
