package stub.backend;

import com.google.gson.JsonObject;
import stub.backend.Backend.ApiError;
import stub.backend.Store.Pending;
import stub.backend.Store.User;

import static stub.backend.Backend.o;

/** AuthService, ProfileService, PushService. */
final class AuthApi {
    private AuthApi() {
    }

    static void register(Backend.Router r, Store s) {
        r.open("auth/enter", q -> {
            String login = q.req("login");
            if (!Store.isLogin(login)) throw new ApiError(2, "Not an e-mail address or phone number");
            return s.sendCode(login, "enter", null);
        });
        // Also the link sent with the code: auth/completeEnter?code=..&token=..
        r.open("auth/completeEnter", q -> {
            Pending p = s.checkCode(q.text("code"), q.text("token"), "enter");
            User u = s.byLogin(p.login);
            if (u == null) u = s.newUser(p.login);
            u.draft = false;
            return signIn(s, q, u);
        });
        r.open("auth/EnterByPassword", q -> {
            User u = s.byLogin(q.req("login"));
            String password = q.s("password");
            if (u == null || u.password == null || !u.password.equals(password)) throw new ApiError(2, "Wrong login or password");
            return signIn(s, q, u);
        });
        r.open("auth/LoginByFacebookAccount", q -> {
            String fbId = q.text("UserId");
            if (fbId == null) throw new ApiError(7, "Invalid Facebook user id");
            s.fbTokens.put(q.req("Token"), fbId);
            User u = null;
            for (User x : s.users.values()) if (fbId.equals(x.fbUserId)) u = x;
            if (u == null) {
                u = s.newUser(null);
                u.fbUserId = fbId;
            }
            return signIn(s, q, u);
        });
        r.open("auth/CheckAccount", q -> {
            if (!Store.isLogin(q.req("login"))) throw new ApiError(2, "Not an e-mail address or phone number");
            User u = s.byLogin(q.req("login"));
            return o("isExist", u != null, "isDraft", u != null && u.draft, "hasPassword", u != null && u.password != null);
        });
        r.add("auth/myself", q -> s.my(q.me));
        r.add("auth/exit", q -> {
            s.sessions.values().removeIf(id -> id == q.me.id);
            q.endSession();
            return true;
        });
        r.add("auth/ResetLoginFlag", q -> {
            q.me.firstLogin = false;
            return true;
        });
        r.add("auth/SetPassword", q -> {
            String password = q.req("Password");
            if (!password.equals(q.s("ConfirmPassword"))) throw new ApiError(2, "Passwords differ");
            q.me.password = password;
            return true;
        });
        r.add("auth/UpdatePhone", q -> {
            String phone = q.req("phone");
            User other = s.byLogin(phone);
            if (other != null && other.id != q.me.id) throw new ApiError(24, "Phone is bound to another account");
            return s.sendCode(phone, "phone", q.me.id);
        });
        r.add("auth/ConfirmUpdatePhone", q -> {
            Pending p = s.checkCode(q.text("code"), q.text("token"), "phone");
            User other = s.byLogin(p.login);
            if (other != null && other.id != q.me.id) throw new ApiError(24, "Phone is bound to another account");
            q.me.phone = p.login;
            return s.my(q.me);
        });
        r.add("auth/UpdateEmail", q -> {
            String email = q.req("Email");
            if (!Store.isEmail(email)) throw new ApiError(2, "Not an e-mail address");
            User other = s.byLogin(email);
            if (other != null && other.id != q.me.id) throw new ApiError(25, "E-mail is bound to another account");
            return s.sendCode(email, "email", q.me.id);
        });
        // Also the link sent with the code: auth/ConfirmUpdateEmail?code=..&token=..
        r.open("auth/ConfirmUpdateEmail", q -> {
            Pending p = s.checkCode(q.text("code"), q.text("token"), "email");
            User u = s.users.get(p.userId);
            User other = s.byLogin(p.login);
            if (other != null && other.id != u.id) throw new ApiError(25, "E-mail is bound to another account");
            u.email = p.login;
            return s.my(u);
        });
        r.add("auth/BindFacebook", q -> {
            String token = q.req("Token");
            String fbId = s.fbTokens.getOrDefault(token, token);
            for (User x : s.users.values()) {
                if (fbId.equals(x.fbUserId) && x.id != q.me.id) throw new ApiError(73, "Facebook account is bound to another user");
            }
            q.me.fbUserId = fbId;
            return s.my(q.me);
        });
        r.add("auth/UnBindFacebook", q -> {
            q.me.fbUserId = null;
            return s.my(q.me);
        });

        r.add("profile/Edit", q -> {
            User u = q.me;
            u.firstName = q.req("FirstName");
            if (q.s("LastName") != null) u.lastName = q.s("LastName");
            if (q.i("Gender") != null) u.gender = q.i("Gender");
            if (q.text("Birthday") != null) u.birthday = Store.iso(q.text("Birthday"));
            if (q.b("HideAge") != null) u.hideAge = q.b("HideAge");
            if (q.b("IncludeInEmailSearch") != null) u.inclEmail = q.b("IncludeInEmailSearch");
            if (q.b("IncludeInPhoneSearch") != null) u.inclPhone = q.b("IncludeInPhoneSearch");
            if (q.s("City") != null) u.city = q.s("City");
            return s.my(u);
        });
        r.add("Profile/SetCulture", q -> {
            q.me.culture = q.ri("Culture");
            return true;
        });
        r.add("Profile/EditPhoto", q -> {
            int id = q.ri("imageId");
            Store.Media m = s.media.get(id);
            if (m == null || m.kind != 0) throw new ApiError(2, "No image " + id);
            q.me.photoId = id;
            return s.image(id);
        });

        r.add("Push/RegisterDevice", q -> q.me.devices.add(q.req("deviceId")) || true);
        r.add("push/unregisterDevice", q -> q.me.devices.remove(q.req("deviceId")) || true);
    }

    private static JsonObject signIn(Store s, Backend.Req q, User u) {
        if (s.bannedUsers.contains(u.id)) throw new ApiError(15003, "You are banned");
        q.startSession(s.newSession(u));
        q.me = u;
        return s.my(u);
    }
}
