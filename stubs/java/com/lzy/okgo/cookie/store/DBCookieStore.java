// Stand-in for com.lzy.okgo.cookie.store.DBCookieStore of the OkGo/OkServer libraries (not served here): cookies kept in memory and in SQLite, by host.
package com.lzy.okgo.cookie.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lzy.okgo.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Unlike OkGo's DBCookieStore, which implements its CookieStore interface, this stub implements no
 * interface, so it cannot be passed where a CookieStore is expected.
 */
public class DBCookieStore {
    private final Context context;
    /** host -> cookies; loaded from the database on first use of a host. */
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public DBCookieStore(Context context) {
        this.context = context.getApplicationContext();
    }

    private SQLiteDatabase db() {
        return DBHelper.db(context);
    }

    private List<Cookie> forHost(String host) {
        List<Cookie> list = cookies.get(host);
        if (list == null) {
            list = new ArrayList<>();
            HttpUrl base = HttpUrl.parse("http://" + host + "/");
            try (Cursor c = db().query("cookie", new String[]{"cookie"}, "host = ?", new String[]{host}, null, null, null)) {
                while (c.moveToNext()) {
                    Cookie cookie = base == null ? null : Cookie.parse(base, c.getString(0));
                    if (cookie != null) list.add(cookie);
                }
            }
            cookies.put(host, list);
        }
        return list;
    }

    private static boolean sameCookie(Cookie a, Cookie b) {
        return a.name().equals(b.name()) && a.domain().equals(b.domain()) && a.path().equals(b.path());
    }

    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        String host = url.host();
        List<Cookie> list = forHost(host);
        for (Cookie cookie : newCookies) {
            for (Iterator<Cookie> it = list.iterator(); it.hasNext(); ) {
                if (sameCookie(it.next(), cookie)) it.remove();
            }
            String[] key = {host, cookie.name(), cookie.domain(), cookie.path()};
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                db().delete("cookie", "host = ? AND name = ? AND domain = ? AND path = ?", key);
                continue;
            }
            list.add(cookie);
            ContentValues values = new ContentValues();
            values.put("host", host);
            values.put("name", cookie.name());
            values.put("domain", cookie.domain());
            values.put("path", cookie.path());
            values.put("cookie", cookie.toString());
            db().replace("cookie", null, values);
        }
    }

    /** The unexpired cookies stored for the URL's host that match the URL. */
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = forHost(url.host()).iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                it.remove();
                db().delete("cookie", "host = ? AND name = ? AND domain = ? AND path = ?",
                        new String[]{url.host(), cookie.name(), cookie.domain(), cookie.path()});
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /** Removes all cookies of the URL's host; true if there were any. */
    public synchronized boolean removeCookie(HttpUrl url) {
        String host = url.host();
        boolean had = !forHost(host).isEmpty();
        cookies.put(host, new ArrayList<Cookie>());
        db().delete("cookie", "host = ?", new String[]{host});
        return had;
    }
}
