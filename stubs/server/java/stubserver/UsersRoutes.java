// Backend stand-in server (stubs/server): account endpoints /CheckCode/* and /Users/* (key codes, SMS codes, login with device binding, register, passwords, user info with the coupon alert, log out).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class UsersRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/CheckCode/GetKeyCode/", q -> {
            q.checkParam("mobile");
            String[] k = q.store.newKeyIv(q.get("mobile"));
            return Reply.ok(Reply.obj("Key", k[0], "IV", k[1]));
        });
        r.add("/CheckCode/GetCode/", q -> {
            q.checkParam("mobile");
            String mobile = q.get("mobile");
            boolean exists = q.store.user("Mobile", mobile) != null;
            if ("register".equals(q.get("from")) && exists) return Reply.error(Reply.FAIL, "该手机号已注册");
            if (!"register".equals(q.get("from")) && !exists) return Reply.error(Reply.FAIL, "该手机号未注册");
            // The code is never texted to the phone here: it is a fixed config value, "123456" by
            // default, that is printed to the console and also sent back in the reply as
            // CheckCode.
            String code = q.store.config("smsCode", "123456");
            q.store.smsCodes.put(mobile, code);
            System.out.println("[stubserver] SMS code for " + mobile + ": " + code);
            String[] k = q.store.newKeyIv(mobile);
            return Reply.ok("验证码已发送", Reply.obj("Key", k[0], "IV", k[1], "CheckCode", code));
        });
        r.add("/Users/Login/", q -> {
            JsonObject u = q.store.user("Mobile", q.get("mobile"));
            if (u == null) return Reply.error(Reply.FAIL, "账号不存在");
            if (!u.get("password").getAsString().equals(password(q, q.get("mobile")))) return Reply.error(Reply.FAIL, "账号或密码错误");
            JsonObject info = u.getAsJsonObject("info");
            if (info.get("IsLock").getAsInt() == 1) return Reply.error(Reply.FAIL, info.get("LockReason").getAsString());
            String bound = info.get("DeviceToken").getAsString();
            String device = q.get("devicetoken");
            if (!bound.isEmpty() && !bound.equals(device)) {
                if (u.has("pendingDevice") && u.get("pendingDevice").getAsString().equals(device)) {
                    return Reply.error("2013", "更换设备申请审核中，请耐心等待");
                }
                return Reply.error("2012", "该账号已在其他设备登录，是否申请更换设备？");
            }
            info.addProperty("DeviceToken", device);
            info.addProperty("LastLoginTime", Store.now());
            u.addProperty("pushToken", q.get("udevicetoken"));
            return userReply(q, "登录成功", u);
        });
        r.add("/Users/Reg/", q -> {
            String mobile = q.get("mobile");
            checkSms(q, mobile);
            if (q.store.user("Mobile", mobile) != null) return Reply.error(Reply.FAIL, "该手机号已注册");
            String pwd = password(q, mobile);
            if (pwd == null || pwd.isEmpty()) return Reply.error(Reply.FAIL, "密码错误");
            JsonObject u = Reply.obj("password", pwd, "agreed", true, "pushToken", q.get("udevicetoken"),
                    "info", newUserInfo(q.store.nextCode("U"), mobile, q.get("devicetoken"), q.get("thirdtype", "0"), q.get("opencode")));
            q.store.list("users").add(u);
            return userReply(q, "注册成功", u);
        });
        r.add("/Users/ForgetPassWord/", q -> {
            q.checkParam();
            JsonObject u = q.store.user("Mobile", q.get("mobile"));
            if (u == null) return Reply.error(Reply.FAIL, "该手机号未注册");
            return setPassword(q, u);
        });
        r.add("/Users/SavePassWord/", q -> {
            q.checkParam();
            return setPassword(q, q.user());
        });
        r.add("/Users/ReplayChangeDevice/", q -> {
            q.checkParam();
            JsonObject u = q.store.user("Mobile", q.get("mobile"));
            if (u == null) return Reply.error(Reply.FAIL, "账号不存在");
            // With the default config the device change is approved at once, and no review takes
            // place. Only with autoApproveDeviceChange set to false is the device kept as
            // pendingDevice. Login then answers 2013 for that device, and nothing in this stub
            // approves it later.
            if (Boolean.parseBoolean(q.store.config("autoApproveDeviceChange", "true"))) {
                u.getAsJsonObject("info").addProperty("DeviceToken", q.get("devicetoken"));
                return Reply.ok("更换设备成功，请重新登录", null);
            }
            u.addProperty("pendingDevice", q.get("devicetoken"));
            return Reply.ok("更换设备申请已提交，请等待审核", null);
        });
        r.add("/Users/GetUserInfo/", q -> {
            q.checkParam();
            JsonObject u = q.user();
            JsonObject info = u.getAsJsonObject("info");
            if (info.get("IsLock").getAsInt() == 1) return Reply.error("2014", info.get("LockReason").getAsString());
            if (!q.get("udevicetoken").isEmpty()) u.addProperty("pushToken", q.get("udevicetoken"));
            return userReply(q, "成功", u);
        });
        // The account's push token is dropped.
        r.add("/Users/LogOut/", q -> {
            q.checkParam();
            q.user().remove("pushToken");
            return Reply.ok("退出成功", null);
        });
        r.add("/Users/UpdateDeviceToken/", q -> {
            q.checkParam();
            q.user().addProperty("pushToken", q.get("umdevicetoken"));
            return Reply.ok("更新成功", null);
        });
    }

    /**
     * Wrapper with Data = UserInfo, plus the flags the app reads on login and user info: the agreement re-prompt, and a
     * coupon alert (with the coupon's picture) for an unused coupon of the user's not yet announced, marked announced.
     */
    static Reply userReply(Req q, String msg, JsonObject u) {
        boolean agreed = u.has("agreed") && u.get("agreed").getAsBoolean();
        JsonObject coupon = null;
        for (JsonElement e : q.store.list("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (BookRoutes.s(c, "UCode").equals(BookRoutes.ucode(u)) && !"1".equals(BookRoutes.s(c, "IsUsed")) && !"1".equals(BookRoutes.s(c, "Announced"))) coupon = c;
        }
        if (coupon != null) coupon.addProperty("Announced", "1");
        return Reply.ok(msg, u.getAsJsonObject("info")).with("IsAlert", coupon != null).with("AlertImg", BookRoutes.s(coupon, "AlertImg"))
                .with("IsAlertAgreeMent", String.valueOf(!agreed));
    }

    /** The `password` field decrypted with the Key/IV last handed to this mobile; null when it does not decrypt. */
    static String password(Req q, String mobile) {
        String[] k = q.store.keyIv.get(mobile);
        return k == null ? null : Des.decrypt(q.get("password"), k[0], k[1]);
    }

    static void checkSms(Req q, String mobile) {
        String code = q.store.smsCodes.get(mobile);
        if (code == null || !code.equals(q.get("checkcode"))) throw Reply.fail(Reply.FAIL, "验证码错误");
    }

    static Reply setPassword(Req q, JsonObject u) {
        String mobile = u.getAsJsonObject("info").get("Mobile").getAsString();
        checkSms(q, mobile);
        String pwd = password(q, mobile);
        if (pwd == null || pwd.isEmpty()) return Reply.error(Reply.FAIL, "密码错误");
        u.addProperty("password", pwd);
        return Reply.ok("密码修改成功", null);
    }

    /** A UserInfo with every field the app's bean has (PascalCase, ints as numbers). */
    static JsonObject newUserInfo(String userCode, String mobile, String device, String thirdType, String openCode) {
        JsonObject o = Reply.obj("DeviceToken", device, "UserType", 1, "ThirdType", Integer.parseInt(thirdType.isEmpty() ? "0" : thirdType),
                "OpenCode", openCode, "UserCode", userCode, "Scredits", 0, "Amount", 0.0, "Mobile", mobile, "RealName", "",
                "IsTeacher", "0", "ClassCode", "", "SchoolCode", "", "SchoolName", "", "GradeCode", "", "Grade", "", "Status", 1,
                "DesCode", "", "Team", "", "ClassStr", "", "IsPayWord", "0", "DeviceCode", device, "IsLock", 0, "LockReason", "",
                "LastLoginTime", Store.now(), "HeadPic", "", "RegTime", Store.now(), "IDCard", "", "Balance", 0.0, "Gender", 0,
                "PassWord", "", "Birthday", "");
        return o;
    }
}
