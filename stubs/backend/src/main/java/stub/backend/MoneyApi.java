/*
 * Routes for balances, transactions and a PayPal flow that keeps all money in the Store, printing
 * approval links, confirmation codes and payouts to the backend's console.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stub.backend.Backend.ApiError;
import stub.backend.Backend.Req;
import stub.backend.Store.Payment;
import stub.backend.Store.Tx;
import stub.backend.Store.User;
import stub.backend.Store.Withdraw;

import java.util.List;
import java.util.UUID;

import static stub.backend.Backend.o;

/** BalancesService, PaypalService. PayPal approves a payment only once a test marks it paid. */
final class MoneyApi {
    private MoneyApi() {
    }

    /** Value of one unit of each currency (0 USD, 1 RUR, 2 EUR) in USD. */
    private static final double[] RATE = {1.0, 0.011, 1.08};

    static double convert(double amount, int from, int to) {
        return amount * RATE[from] / RATE[to];
    }

    static int currency(Req q, String key) {
        Integer c = q.i(key);
        int cur = c == null ? q.me.currency : c;
        if (cur < 0 || cur >= RATE.length) throw new ApiError(2, "Unknown currency " + cur);
        return cur;
    }

    static double amount(Req q) {
        Double a = q.d("Amount");
        if (a == null || a <= 0) throw new ApiError(2, "Amount is required");
        return Math.round(a * 100) / 100.0;
    }

    static JsonObject balance(Store s, int userId, int currency) {
        return o("id", s.balanceId(userId, currency), "paymentSystem", 0, "currency", currency,
                "amount", s.balance(userId, currency));
    }

    static JsonObject account(Store s, User viewer, Tx t, boolean eventSide) {
        if (eventSide) {
            if (t.eventId == null) return null;
            return o("id", t.eventId, "paymentSystem", 0, "currency", t.currency, "amount", t.amount,
                    "userId", s.events.get(t.eventId).ownerId, "isDeleted", false, "event", s.event(viewer, s.events.get(t.eventId)));
        }
        return o("id", s.balanceId(t.userId, t.currency), "paymentSystem", 0, "currency", t.currency, "amount", t.amount,
                "userId", t.userId, "isDeleted", false, "event", null);
    }

    static JsonObject transaction(Store s, User viewer, Tx t) {
        JsonObject source, destination;
        switch (t.direction) {
            case 0 -> { source = null; destination = account(s, viewer, t, false); }
            case 1 -> { source = account(s, viewer, t, false); destination = account(s, viewer, t, true); }
            case 2, 4 -> { source = account(s, viewer, t, true); destination = account(s, viewer, t, false); }
            default -> { source = account(s, viewer, t, false); destination = null; }
        }
        return o("id", t.id, "direction", t.direction, "transactionDate", t.date, "destination", destination,
                "source", source, "state", t.state, "destinationCurrency", t.currency, "sourceCurrency", t.currency,
                "sourceAmount", t.amount, "destinationAmount", t.amount);
    }

    static void register(Backend.Router r, Store s) {
        r.add("financial/Balance", q -> balance(s, q.me.id, currency(q, "Currency")));
        r.add("financial/Balances", q -> {
            JsonArray a = new JsonArray();
            for (int c = 0; c < RATE.length; c++) a.add(balance(s, q.me.id, c));
            return a;
        });
        r.add("financial/Transactions", q -> {
            JsonArray a = new JsonArray();
            List<Tx> list = Store.filter(s.txs, t -> t.userId == q.me.id);
            for (int i = list.size() - 1; i >= 0; i--) a.add(transaction(s, q.me, list.get(i)));
            return a;
        });
        r.add("financial/BalanceConverted", q -> {
            int to = currency(q, "Currency");
            double sum = 0;
            for (int c = 0; c < RATE.length; c++) sum += convert(s.balance(q.me.id, c), c, to);
            return Math.round(sum * 100) / 100.0;
        });
        r.add("financial/GetDefaultCurrency", q -> q.me.currency);
        r.add("financial/SetDefaultCurrency", q -> {
            q.me.currency = currency(q, "Currency");
            return q.me.currency;
        });

        r.add("Paypal/AppendMoney", q -> {
            Payment p = new Payment();
            p.id = s.id();
            p.userId = q.me.id;
            p.amount = amount(q);
            p.currency = currency(q, "Currency");
            s.payments.put(p.id, p);
            s.lastPaymentId = p.id;
            // The approval link points at this backend's own Paypal/Checkout route with a random
            // token, not at PayPal's site, so no PayPal session is opened.
            String approveUrl = s.backend.url() + "Paypal/Checkout?paymentId=" + p.id + "&token=" + UUID.randomUUID();
            s.backend.out.println("[stub-backend] PayPal payment " + p.id + " of " + p.amount + " (currency " + p.currency
                    + ") awaits the payer: " + approveUrl);
            s.backend.out.flush();
            return o("amount", p.amount, "currency", p.currency, "approveUrl", approveUrl);
        });
        // PayPal's approval page, which the app shows in its WebView: once paid, the payer goes on to
        // returnUrl (the app's success marker), or to cancelUrl (its fail marker).
        r.open("Paypal/Checkout", q -> {
            // PayPal's approval page makes the payer log in and then redirects the browser itself.
            // This route returns JSON holding both target URLs and the paid flag instead, so no
            // redirect happens, and this request never marks the payment paid.
            Payment p = s.payments.get(q.ri("paymentId"));
            if (p == null) throw new ApiError(2, "No payment");
            String token = q.req("token");
            return o("paymentId", p.id, "amount", p.amount, "currency", p.currency, "paid", p.paid,
                    "returnUrl", s.backend.url() + "Paypal/ApprovePayment?paymentId=" + p.id + "&token=" + token + "&PayerID=P" + p.userId,
                    "cancelUrl", s.backend.url() + "Paypal/CancelPayment?token=" + token);
        });
        r.add("Paypal/ApprovePayment", q -> {
            Payment p = s.payments.get(q.ri("paymentId"));
            if (p == null || p.userId != q.me.id) throw new ApiError(2, "No payment");
            if (p.paid && !p.completed) {
                p.completed = true;
                s.addBalance(p.userId, p.currency, p.amount);
                Tx t = s.tx(p.userId, 0, 1, p.currency, p.amount, null);
                p.txId = t.id;
                s.notify(p.userId, 19, null, null, t.id);
            }
            return o("amount", p.amount, "currency", p.currency, "completed", p.completed, "fee", 0.0, "paymentId", p.id);
        });
        r.add("Paypal/RefundMoney", q -> {
            Payment p = s.payments.get(q.ri("PaymentId"));
            if (p == null || p.userId != q.me.id || !p.completed || p.refunded) throw new ApiError(2, "Nothing to refund");
            s.addBalance(p.userId, p.currency, -p.amount);
            p.refunded = true;
            s.tx(p.userId, 3, 1, p.currency, p.amount, null);
            return o("amount", p.amount, "paypalFee", 0.0, "currency", p.currency);
        });
        r.add("Paypal/WithdrawRequest", q -> {
            double amount = amount(q);
            int currency = currency(q, "Currency");
            if (s.balance(q.me.id, currency) < amount) throw new ApiError(12002, "Not enough money");
            Withdraw w = new Withdraw();
            w.id = UUID.randomUUID().toString();
            w.userId = q.me.id;
            w.amount = amount;
            w.currency = currency;
            w.confirmationType = q.i("ConfrmationType", 0);
            s.withdraws.put(w.id, w);
            sendWithdrawCode(s, q.me, w);
            return o("id", w.id, "confirmationType", w.confirmationType);
        });
        r.add("Paypal/ResendWithdrawRequest", q -> {
            Withdraw w = s.withdraws.get(q.req("Id"));
            if (w == null || w.userId != q.me.id || w.done) throw new ApiError(2, "No withdrawal request");
            sendWithdrawCode(s, q.me, w);
            return o("id", w.id, "confirmationType", w.confirmationType);
        });
        r.add("Paypal/ConfirmWithdraw", q -> {
            Withdraw w = s.withdraws.get(q.req("RequestId"));
            if (w == null || w.userId != q.me.id || w.done) throw new ApiError(2, "No withdrawal request");
            if (w.code == null || !w.code.equals(q.s("ConfirmCode"))) throw new ApiError(23, "Invalid confirmation code");
            w.done = true;
            return withdraw(s, q.me, w.amount, w.currency, q.req("Email"));
        });
        r.add("Paypal/WithdrawMoney", q -> withdraw(s, q.me, amount(q), currency(q, "Currency"), q.req("ReceiverEmail")));
    }

    private static void sendWithdrawCode(Store s, User me, Withdraw w) {
        String login = w.confirmationType == 1 ? me.phone : w.confirmationType == 0 ? me.email : null;
        if (w.confirmationType != 2 && login == null) throw new ApiError(2, "No address for the code");
        w.code = w.confirmationType == 2 ? null : String.valueOf(1000 + new java.security.SecureRandom().nextInt(9000));
        if (login != null) s.codes.put(login, w.code);
        s.backend.out.println("[stub-backend] withdrawal " + w.id + " code for " + (login == null ? "admin" : login) + ": " + w.code);
        s.backend.out.flush();
    }

    /** Takes the money off the balance; PayPal's payout stays pending (HOLD), so completed is false. */
    private static JsonObject withdraw(Store s, User me, double amount, int currency, String email) {
        s.addBalance(me.id, currency, -amount);
        Tx t = s.tx(me.id, 3, 0, currency, amount, null);
        s.notify(me.id, 21, null, null, t.id);
        s.backend.out.println("[stub-backend] PayPal payout of " + amount + " (currency " + currency + ") to " + email);
        s.backend.out.flush();
        return o("amount", amount, "fee", 0.0, "currency", currency, "completed", false);
    }

}
