// Backend stand-in server (stubs/server): word module /Word/*: dictionary and audio versions and files, user-data sync (uploaded files kept per user and listed back), book price, orders (never paid), activation (always refused), word error reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

public final class WordRoutes implements Routes {
    @Override
    public void register(Router r) {
        // Flat bodies read with jsonToMap: the app compares "a.b.c" without its last part.
        r.add("/Word/GetDataBaseVersion", q -> {
            q.checkParam();
            return Reply.json(Reply.obj("Version", word(q).get("dbVersion").getAsString(),
                    "DownLoadUrl", "{base}/files/word/Dictionary.zip"));
        });
        r.add("/Word/GetAudioVersion/", q -> {
            q.checkParam();
            return Reply.json(Reply.obj("Version", word(q).get("audioVersion").getAsString(),
                    "DownLoadUrl", "/Word/DownloadAudioFile/", "FileSize", String.valueOf(Files.size(audioZip(q)))));
        });
        r.add("/Word/DownloadAudioFile/", q -> FileRoutes.file(q, audioZip(q)));
        r.add("/Word/GetDictionaryInfo/", q -> {
            q.checkParam();
            JsonObject info = q.user().getAsJsonObject("info");
            return Reply.ok(Reply.obj("BookCode", word(q).get("bookCode").getAsString(), "IsPay", info.get("IsPayWord").getAsString()));
        });
        // Sync: each uploaded record file replaces the user's file of the same name.
        r.add("/Word/ImportUserFile/", q -> {
            q.checkParam();
            q.user();
            Path dir = userDir(q);
            Files.createDirectories(dir);
            for (Req.Upload u : q.files.getOrDefault("files", List.of())) {
                Files.write(dir.resolve(Paths.get(u.filename).getFileName().toString()), u.data);
            }
            return Reply.ok("成功", null);
        });
        r.add("/Word/DownLoadUserFile/", q -> {
            q.checkParam();
            q.user();
            JsonArray list = new JsonArray();
            Path dir = userDir(q);
            if (Files.isDirectory(dir)) {
                try (Stream<Path> files = Files.list(dir)) {
                    files.sorted().forEach(f -> list.add(Reply.obj("Url", "{base}/uploads/word/" + q.get("ucode") + "/" + f.getFileName(),
                            "Descript", f.getFileName().toString())));
                }
            }
            return list.size() == 0 ? Reply.error("0001", "没有需要同步的数据") : Reply.ok(list);
        });
        r.add("/Word/GetPrice/", q -> {
            q.checkParam();
            JsonObject user = q.user().getAsJsonObject("info");
            JsonObject book = book(q);
            return Reply.ok(Reply.obj("BookCode", book.get("BookCode").getAsString(), "Price", book.get("Price").getAsString(),
                    "PayPrice", book.get("PayPrice").getAsString(), "DiscountPrice", book.get("DiscountPrice").getAsString(),
                    "UserBalance", String.valueOf(user.get("Balance").getAsDouble()), "UserCouponID", "", "CouponID", "", "CouponValue", "0"));
        });
        // The order is kept unpaid: there is no payment service here, so it never completes.
        r.add("/Word/SaveOrder/", q -> {
            q.checkParam();
            q.user();
            JsonObject order = Reply.obj("OrderCode", q.store.nextCode("WO"), "UCode", q.get("ucode"), "BookCode", book(q).get("BookCode").getAsString(),
                    "BookPrice", q.get("bookprice"), "PayPrice", q.get("payprice"), "PayCate", q.get("paycate"), "OState", "0", "AddDate", Store.now());
            word(q).getAsJsonArray("orders").add(order);
            return Reply.error(Reply.FAIL, "订单未支付：暂不支持在线支付");
        });
        // Flat body {Code, Msg}. Stands in for the licence server: every activation code is refused.
        r.add("/Word/ActivateBook/", q -> {
            q.checkParam();
            q.user();
            return Reply.json(Reply.obj("Code", Reply.FAIL, "Msg", "激活码无效"));
        });
        r.add("/Word/PostError/", q -> {
            q.checkParam();
            q.user();
            word(q).getAsJsonArray("errors").add(Reply.obj("UCode", q.get("ucode"), "WordID", q.get("wordid"), "Word", q.get("word"),
                    "ErrorType", q.get("errortype", q.get("mistaketype")), "ErrorContent", q.get("errorcontent", q.get("mistakecontent")),
                    "PostDate", Store.now()));
            return Reply.ok("提交成功，感谢您的反馈", null);
        });
    }

    static JsonObject word(Req q) {
        return q.store.data.getAsJsonObject("word");
    }

    static JsonObject book(Req q) {
        String code = q.get("bookcode");
        for (JsonElement e : word(q).getAsJsonArray("books")) {
            if (e.getAsJsonObject().get("BookCode").getAsString().equals(code)) return e.getAsJsonObject();
        }
        throw Reply.fail(Reply.FAIL, "词书不存在");
    }

    static Path audioZip(Req q) {
        return q.store.dataDir.resolve("files").resolve("word").resolve("audio.zip");
    }

    static Path userDir(Req q) {
        return q.store.uploadDir.resolve("word").resolve(Paths.get(q.get("ucode")).getFileName().toString());
    }
}
