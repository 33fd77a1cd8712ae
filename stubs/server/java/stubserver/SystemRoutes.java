// Backend stand-in server (stubs/server): /System/* (app version, opinions, error-log upload).
package stubserver;

import com.google.gson.JsonArray;
import java.util.List;
import java.util.Map;

public final class SystemRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/System/GetVersion/", q -> Reply.ok(q.store.data.get("version").deepCopy()));
        // Read as a bare body {Version, VersionCode, VersionDescript, Path}, not wrapped.
        r.add("/System/AndroidGetStudentVersion/", q -> Reply.json(q.store.data.get("version").deepCopy()));
        r.add("/System/AddOpinion/", q -> {
            q.checkParam();
            q.store.list("opinions").add(Reply.obj("UCode", q.get("ucode"), "Cate", q.get("cate"), "Content", q.get("content"),
                    "LinkWay", q.get("linkWay"), "AddTime", Store.now()));
            return Reply.ok("提交成功", null);
        });
        r.add("/System/AddErrorLog/", q -> {
            q.checkParam();
            JsonArray urls = new JsonArray();
            for (Map.Entry<String, List<Req.Upload>> e : q.files.entrySet()) {
                for (Req.Upload u : e.getValue()) urls.add(q.store.saveUpload(u));
            }
            q.store.list("errorLogs").add(Reply.obj("UCode", q.get("ucode"), "Cate", q.get("cate"), "Files", urls, "AddTime", Store.now()));
            return Reply.ok("上传成功", null);
        });
    }
}
