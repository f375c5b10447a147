// Stub backend part: billing (billing/v1 products, bills, bill verification, user credit; products come in through /_stub/products).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

/**
 * A bill is made PENDING; verifying it with the store's order id and receipt makes it ACTIVE and
 * then gives the product's credit, or for a subscription makes the member a super fan until the
 * product's initial duration (ISO-8601) has passed. No store is asked: the receipt is taken as
 * given, and an order id without the store's "GPA." prefix is reported as a test purchase.
 */
final class Billing implements StubServer.Service {

    private static final class Bill {
        long id;
        long memberId;
        JsonObject product;
        JsonObject paymentMethod;
        JsonObject price;
        String status = "PENDING";
        String orderId;
        long createdAt;
        long updatedAt;
        long startAt;
        long endAt;
    }

    private final StubServer server;
    private final List<JsonObject> products = new ArrayList<>();
    private final List<Bill> bills = new ArrayList<>();

    Billing(StubServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        boolean admin = ex.match("POST", "_stub/products") != null;
        if (!admin && (ex.segments.length < 2 || !ex.segments[0].equals("billing"))) {
            return false;
        }
        synchronized (server.lock) {
            if (admin) {
                ex.ok(addProduct(ex.jsonObject()));
                return true;
            }
            Members.Member me = server.members.fromAuth(ex);
            if (ex.match("GET", "billing/v1/forums/{forumId}/products") != null) {
                List<String> types = csv(ex.query.get("productTypes"));
                List<String> purchases = csv(ex.query.get("purchaseTypes"));
                JsonArray data = new JsonArray();
                for (JsonObject p : products) {
                    if ((types.isEmpty() || types.contains(str(p, "productType")))
                            && (purchases.isEmpty() || purchases.contains(str(p, "purchaseType")))) {
                        data.add(p);
                    }
                }
                ex.ok(obj("code", 200, "data", data, "message", "OK"));
                return true;
            }
            if (me == null) {
                ex.error(401, "not signed in");
                return true;
            }
            expire(me);
            Map<String, String> v;
            if (ex.match("GET", "billing/v1/forums/*/credit") != null) {
                ex.ok(obj("data", obj("userCredit", me.credit)));
            } else if (ex.match("POST", "billing/v1/forums/*/bills") != null) {
                createBill(ex, me);
            } else if (ex.match("GET", "billing/v1/forums/*/bills") != null) {
                List<String> types = csv(ex.query.get("productTypes"));
                List<String> purchases = csv(ex.query.get("purchaseTypes"));
                List<String> statuses = csv(ex.query.get("billStatuses"));
                List<Bill> mine = new ArrayList<>();
                for (int i = bills.size() - 1; i >= 0; i--) {
                    Bill b = bills.get(i);
                    if (b.memberId == me.id && (types.isEmpty() || types.contains(str(b.product, "productType")))
                            && (purchases.isEmpty() || purchases.contains(str(b.product, "purchaseType")))
                            && (statuses.isEmpty() || statuses.contains(b.status))) {
                        mine.add(b);
                    }
                }
                JsonArray data = new JsonArray();
                for (Bill b : StubServer.page(mine, StubServer.num(ex.query.get("offset"), 0), StubServer.num(ex.query.get("limit"), 20))) {
                    data.add(json(b));
                }
                ex.ok(obj("data", data));
            } else if ((v = ex.match("GET", "billing/v1/forums/*/bills/{billId}")) != null) {
                Bill b = bill(me, v.get("billId"));
                if (b == null) {
                    ex.error(404, "no such bill");
                } else {
                    ex.ok(obj("data", json(b)));
                }
            } else if ((v = ex.match("PUT", "billing/v1/forums/*/bills/{billId}/status")) != null) {
                verify(ex, me, bill(me, v.get("billId")));
            } else {
                return false;
            }
            return true;
        }
    }

    private JsonObject addProduct(JsonObject p) {
        JsonObject product = p.deepCopy();
        if (!product.has("productId")) {
            product.addProperty("productId", server.nextId());
        }
        if (!product.has("countryProductPrices")) {
            product.add("countryProductPrices", new JsonObject());
        }
        JsonElement methods = product.get("paymentMethods");
        if (methods != null && methods.isJsonArray()) {
            for (JsonElement m : methods.getAsJsonArray()) {
                if (!m.getAsJsonObject().has("methodId")) {
                    m.getAsJsonObject().addProperty("methodId", server.nextId());
                }
            }
        }
        products.add(product);
        return product;
    }

    private void createBill(StubServer.Exchange ex, Members.Member me) throws IOException {
        JsonObject body = ex.jsonObject();
        JsonObject product = null;
        long productId = StubServer.num(str(body.getAsJsonObject("product"), "productId"), -1);
        for (JsonObject p : products) {
            if (StubServer.num(str(p, "productId"), -2) == productId) {
                product = p;
            }
        }
        if (product == null) {
            ex.error(400, "no such product");
            return;
        }
        JsonObject method = null;
        long methodId = StubServer.num(str(body.getAsJsonObject("paymentMethod"), "methodId"), -1);
        JsonElement methods = product.get("paymentMethods");
        if (methods != null && methods.isJsonArray()) {
            for (JsonElement m : methods.getAsJsonArray()) {
                if (StubServer.num(str(m.getAsJsonObject(), "methodId"), -2) == methodId) {
                    method = m.getAsJsonObject();
                }
            }
        }
        if (method == null) {
            ex.error(400, "no such payment method");
            return;
        }
        Bill b = new Bill();
        b.id = server.nextId();
        b.memberId = me.id;
        b.product = product;
        b.paymentMethod = method;
        b.price = body.has("billPrice") ? body.getAsJsonObject("billPrice") : product.getAsJsonObject("productPrice");
        b.createdAt = b.updatedAt = System.currentTimeMillis();
        bills.add(b);
        ex.ok(obj("data", obj("billId", b.id, "transactionResponse", new JsonObject())));
    }

    private void verify(StubServer.Exchange ex, Members.Member me, Bill b) throws IOException {
        if (b == null) {
            ex.error(404, "no such bill");
            return;
        }
        JsonObject body = ex.jsonObject();
        String orderId = str(body, "paymentMethodBillId");
        String receipt = str(body, "paymentMethodReceipt");
        if (StubServer.empty(orderId) || StubServer.empty(receipt)) {
            ex.error(400, "order id and receipt are needed");
            return;
        }
        if (b.status.equals("PENDING")) {
            b.status = "ACTIVE";
            b.orderId = orderId;
            b.updatedAt = b.startAt = System.currentTimeMillis();
            if ("SUBSCRIPTION".equals(str(b.product, "productType"))) {
                b.endAt = end(b.startAt, str(b.product, "initialDuration"));
                me.superFan = true;
            } else {
                me.credit += StubServer.num(str(b.product, "productCredit"), 0);
            }
        } else if (!orderId.equals(b.orderId)) {
            ex.error(409, "the bill was verified with another order");
            return;
        }
        ex.ok(obj("data", obj("testing", !orderId.startsWith("GPA."))));
    }

    /** A subscription past its end leaves the member a plain fan. */
    private void expire(Members.Member me) {
        long now = System.currentTimeMillis();
        boolean active = false;
        boolean had = false;
        for (Bill b : bills) {
            if (b.memberId == me.id && "SUBSCRIPTION".equals(str(b.product, "productType")) && !b.status.equals("PENDING")) {
                had = true;
                if (b.status.equals("ACTIVE") && b.endAt > 0 && b.endAt <= now) {
                    b.status = "EXPIRED";
                }
                active |= b.status.equals("ACTIVE");
            }
        }
        if (had && !active) {
            me.superFan = false;
        }
    }

    private static long end(long start, String duration) {
        if (StubServer.empty(duration)) {
            return 0;
        }
        try {
            if (duration.contains("T")) {
                return start + Duration.parse(duration).toMillis();
            }
            return Instant.ofEpochMilli(start).atZone(ZoneOffset.UTC).plus(Period.parse(duration)).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Bill bill(Members.Member me, String id) {
        long billId = StubServer.num(id, -1);
        for (Bill b : bills) {
            if (b.id == billId && b.memberId == me.id) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject json(Bill b) {
        JsonObject product = obj("productId", b.product.get("productId"), "forumId", b.product.get("forumId"),
                "productName", b.product.get("productName"), "productType", b.product.get("productType"),
                "purchaseType", b.product.get("purchaseType"), "productCredit", b.product.get("productCredit"),
                "initialDuration", b.product.get("initialDuration"));
        return obj("billId", b.id, "billDescription", str(b.product, "productName"), "billStatus", b.status,
                "billPrice", b.price, "billStartAt", b.startAt > 0 ? StubServer.iso(b.startAt) : null,
                "billEndAt", b.endAt > 0 ? StubServer.iso(b.endAt) : null, "paymentMethod", b.paymentMethod,
                "product", product, "createdAt", StubServer.iso(b.createdAt), "updatedAt", StubServer.iso(b.updatedAt));
    }

    private static List<String> csv(String value) {
        return StubServer.empty(value) ? new ArrayList<>() : Arrays.asList(value.split(","));
    }
}
