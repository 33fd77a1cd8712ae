// Backend stand-in server (stubs/server): orders of books, listen-speak books and fullmarks courses (seed "orders"): /SOrder/GetPayPrice/ answers the price less the user's best coupon, /SOrder/SaveOrder/ stores an order that stays unpaid (payments never complete here), /SOrder/GetUserData/ lists the user's orders with their books.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class OrderRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/SOrder/GetPayPrice/", q -> {
            q.checkParam();
            JsonObject u = q.user();
            JsonObject book = chargedBook(q, u);
            JsonObject coupon = coupon(q.store, BookRoutes.ucode(u));
            double price = PaperListRoutes.num(BookRoutes.s(book, "Price"));
            double value = coupon == null ? 0 : PaperListRoutes.num(BookRoutes.s(coupon, "CouponValue"));
            return Reply.ok(Reply.obj("BookCode", BookRoutes.s(book, "BookCode"), "Price", money(price), "DiscountPrice", money(price),
                    "PayPrice", money(Math.max(0, price - value)), "CouponValue", coupon == null ? "0" : money(value),
                    "CouponID", BookRoutes.s(coupon, "CouponID"), "UserCouponID", BookRoutes.s(coupon, "UserCouponID"),
                    "UserBalance", money(PaperListRoutes.num(BookRoutes.s(u.getAsJsonObject("info"), "Balance")))));
        });
        // paycate 1 = Alipay, 2 = WeChat Pay: the order is stored unpaid and the pay SDK's order parameters are answered.
        r.add("/SOrder/SaveOrder/", q -> {
            q.checkParam();
            JsonObject u = q.user();
            JsonObject book = chargedBook(q, u);
            String payCate = q.get("paycate");
            if (!"1".equals(payCate) && !"2".equals(payCate)) return Reply.error(Reply.FAIL, "订单未支付");
            JsonObject order = Reply.obj("OCode", q.store.nextCode("O"), "BookCode", BookRoutes.s(book, "BookCode"), "UCode", BookRoutes.ucode(u),
                    "ClassCode", BookRoutes.s(u.getAsJsonObject("info"), "ClassCode"), "ODate", Store.now(), "OState", "0", "PayCate", payCate,
                    "PayCode", "", "BookPrice", q.get("bookprice"), "OPrice", q.get("bookprice"), "PayPrice", q.get("payprice"),
                    "CouponID", q.get("couponid"), "UserCouponID", q.get("usercouponid"), "CouponValue", q.get("couponvalue"), "IsDel", "0", "PayDate", "");
            q.store.list("orders").add(order);
            String oc = BookRoutes.s(order, "OCode");
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            if ("1".equals(payCate)) {
                return Reply.ok(Reply.obj("app_id", "YOUR_ALIPAY_APP_ID", "partner", "", "out_trade_no", oc, "subject", BookRoutes.s(book, "BookName"),
                        "body", BookRoutes.s(book, "BookName"), "total_fee", q.get("payprice"), "notify_url", "{base}/SOrder/Notify/",
                        "service", "mobile.securitypay.pay", "timestamp", Store.now(), "payment_type", "1", "input_charset", "utf-8",
                        "it_b_pay", "30m", "sign", "", "signtype", "RSA2", "biz_content", Reply.obj("out_trade_no", oc, "total_amount", q.get("payprice")).toString()));
            }
            return Reply.ok(Reply.obj("appid", "YOUR_WEIXIN_APP_ID", "partnerid", "", "prepayid", oc, "package", "Sign=WXPay",
                    "noncestr", q.store.randomText(16), "timestamp", stamp, "sign", ""));
        });
        // Each order row carries its book's fields too (read as orders and as purchased books).
        r.add("/SOrder/GetUserData/", q -> {
            q.checkParam();
            JsonObject u = q.user();
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!BookRoutes.s(o, "UCode").equals(BookRoutes.ucode(u)) || "1".equals(BookRoutes.s(o, "IsDel"))) continue;
                JsonObject book = q.store.find("books", "BookCode", BookRoutes.s(o, "BookCode"));
                JsonObject row = book == null ? new JsonObject() : BookRoutes.bookRow(q.store, u, book);
                for (String k : o.keySet()) row.add(k, o.get(k));
                row.addProperty("BookName1", BookRoutes.s(book, "BookName"));
                rows.add(row);
            }
            return Reply.ok(Reply.table(rows));
        });
    }

    /** True when the user has a paid order for the book. */
    static boolean paid(Store store, JsonObject u, String bookCode) {
        for (JsonElement e : store.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (BookRoutes.s(o, "UCode").equals(BookRoutes.ucode(u)) && BookRoutes.s(o, "BookCode").equals(bookCode) && "1".equals(BookRoutes.s(o, "OState"))) return true;
        }
        return false;
    }

    /** The charged, unpaid book (or listen-speak book) of `bookcode`; a fullmarks course is read as a book (Price = SoldPrice). */
    static JsonObject chargedBook(Req q, JsonObject u) {
        JsonObject book = q.store.find("books", "BookCode", q.get("bookcode"));
        if (book == null) book = q.store.find("oralBooks", "BookCode", q.get("bookcode"));
        JsonObject course = q.store.find("fullMarksCourses", "BookCode", q.get("bookcode"));
        if (book == null && course != null) book = Reply.obj("BookCode", BookRoutes.s(course, "BookCode"), "BookName", BookRoutes.s(course, "BookName"),
                "Price", BookRoutes.s(course, "SoldPrice"), "IsCharge", BookRoutes.s(course, "IsCharge"));
        if (book == null) throw Reply.fail(Reply.FAIL, "书籍不存在");
        if ("1".equals(BookRoutes.isPay(q.store, u, book))) throw Reply.fail(Reply.FAIL, "该书籍无需购买");
        return book;
    }

    /** The user's unused coupon of the highest value, or null. */
    static JsonObject coupon(Store store, String ucode) {
        JsonObject best = null;
        for (JsonElement e : store.list("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (!BookRoutes.s(c, "UCode").equals(ucode) || "1".equals(BookRoutes.s(c, "IsUsed"))) continue;
            if (best == null || PaperListRoutes.num(BookRoutes.s(c, "CouponValue")) > PaperListRoutes.num(BookRoutes.s(best, "CouponValue"))) best = c;
        }
        return best;
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
