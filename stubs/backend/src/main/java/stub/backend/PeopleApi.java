package stub.backend;

import com.google.gson.JsonArray;
import stub.backend.Backend.ApiError;
import stub.backend.Store.Draft;
import stub.backend.Store.Event;
import stub.backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.backend.Backend.o;
import static stub.backend.Store.page;
import static stub.backend.Store.pair;

/** UserService, FriendsService, GroupsService, BlackListService, IgnoreService, DraftService. */
final class PeopleApi {
    private PeopleApi() {
    }

    static final String[] GROUPS = {"All", "Friends", "Relatives", "Family"};

    static final Comparator<User> BY_NAME = Comparator.comparing(
            (User u) -> (Store.nz(u.firstName) + " " + Store.nz(u.lastName)).toLowerCase(Locale.ROOT)).thenComparingInt(u -> u.id);

    static List<User> friendsOf(Store s, int userId, Integer group, String search) {
        List<User> list = new ArrayList<>();
        Map<Integer, Integer> m = s.friends.get(userId);
        if (m == null) return list;
        for (Map.Entry<Integer, Integer> e : m.entrySet()) {
            User f = s.users.get(e.getKey());
            if (f == null || (group != null && group != 0 && !group.equals(e.getValue()))) continue;
            if (Store.matches(f, search)) list.add(f);
        }
        list.sort(BY_NAME);
        return list;
    }

    static void register(Backend.Router r, Store s) {
        r.add("users/GetFromFacebook", q -> {
            int offset = 0;
            try {
                offset = q.text("Cursor") == null ? 0 : Integer.parseInt(q.text("Cursor"));
            } catch (NumberFormatException ignored) {
            }
            List<User> fb = new ArrayList<>();
            for (User u : s.users.values()) if (u.fbUserId != null && u.id != q.me.id) fb.add(u);
            fb.sort(BY_NAME);
            int count = q.i("Count", 25);
            List<User> part = page(fb, offset, count);
            String after = offset + part.size() < fb.size() ? String.valueOf(offset + part.size()) : null;
            return o("friends", s.others(q.me, part, null), "after", after, "before", String.valueOf(offset));
        });
        r.add("users/Get", q -> {
            User u = s.user(q.ri("UserId"));
            if (s.blocks.contains(pair(u.id, q.me.id))) throw new ApiError(18, "You are in the user's black list");
            return s.other(q.me, u, null);
        });
        r.add("users/list", q -> {
            List<User> list = Store.filter(s.users.values(),
                    u -> u.id != q.me.id && !u.draft && !s.bannedUsers.contains(u.id) && Store.matches(u, q.s("searchValue")));
            list.sort(BY_NAME);
            return s.others(q.me, page(list, q.i("offset"), q.i("count")), null);
        });
        r.add("users/ListForEvent", q -> {
            Event e = s.event(q.ri("eventId"));
            List<User> list = Store.filter(friendsOf(s, q.me.id, q.i("groupId"), q.s("searchValue")),
                    u -> !e.participants.containsKey(u.id) && s.openInvite(e.id, u.id) == null && u.id != e.recipientId);
            return s.others(q.me, page(list, q.i("offset"), q.i("count")), e);
        });
        r.add("users/ListForDraftEvent", q -> {
            Draft d = s.drafts.get(q.ri("eventId"));
            if (d == null) throw new ApiError(2, "No draft");
            List<User> list = Store.filter(friendsOf(s, q.me.id, q.i("groupId"), q.s("searchValue")),
                    u -> !d.invites.contains(u.id) && u.id != d.recipientId);
            return s.others(q.me, page(list, q.i("offset"), q.i("count")), d);
        });
        r.add("users/ListForEventCreate", q -> {
            Integer eventId = q.i("eventId");
            Event e = eventId == null ? null : s.events.get(eventId);
            List<User> list = Store.filter(friendsOf(s, q.me.id, null, q.s("searchValue")),
                    u -> e == null || (!e.participants.containsKey(u.id) && u.id != e.recipientId));
            return s.others(q.me, page(list, q.i("offset"), q.i("count")), e);
        });

        r.add("friends/list", q -> s.others(q.me, page(friendsOf(s, q.me.id, null, q.s("searchValue")), q.i("offset"), q.i("count")), null));
        r.add("friends/FriendsOfUser", q -> {
            User u = s.user(q.ri("UserId"));
            return s.others(q.me, page(friendsOf(s, u.id, null, null), q.i("offset"), q.i("count")), null);
        });
        r.add("friends/add", q -> {
            User u = s.user(q.ri("userId"));
            if (u.id == q.me.id) throw new ApiError(2, "Cannot add yourself");
            if (s.blocks.contains(pair(u.id, q.me.id))) throw new ApiError(18, "You are in the user's black list");
            if (s.isFriend(q.me.id, u.id)) throw new ApiError(5, "Already a friend");
            if (s.friendRequests.contains(pair(u.id, q.me.id))) {
                s.makeFriends(q.me.id, u.id);
                s.notify(u.id, 25, q.me.id, null, null);
            } else if (s.friendRequests.add(pair(q.me.id, u.id))) {
                s.notify(u.id, 18, q.me.id, null, null);
            }
            return s.other(q.me, u, null);
        });
        r.add("friends/remove", q -> {
            s.unfriend(q.me.id, s.user(q.ri("userId")).id);
            return true;
        });
        r.add("friends/requestsList", q -> {
            List<User> list = new ArrayList<>();
            for (long p : s.friendRequests) if ((int) p == q.me.id) list.add(s.users.get((int) (p >>> 32)));
            return s.others(q.me, page(list, q.i("offset"), q.i("count")), null);
        });
        r.add("friends/requestFromList", q -> {
            List<User> list = new ArrayList<>();
            for (long p : s.friendRequests) if ((int) (p >>> 32) == q.me.id) list.add(s.users.get((int) p));
            return s.others(q.me, page(list, q.i("offset"), q.i("count")), null);
        });

        r.add("groups/list", q -> {
            JsonArray a = new JsonArray();
            for (int i = 1; i < GROUPS.length; i++) a.add(o("id", i, "title", GROUPS[i]));
            return a;
        });
        r.add("groups/assign", q -> {
            int friendId = q.ri("friendId");
            if (!s.isFriend(q.me.id, friendId)) throw new ApiError(2, "Not a friend");
            Integer group = q.i("groupId");
            s.friends.get(q.me.id).put(friendId, group == null ? 1 : group);
            return true;
        });

        r.add("blacklist/block", q -> {
            User u = s.user(q.ri("userId"));
            s.blocks.add(pair(q.me.id, u.id));
            s.unfriend(q.me.id, u.id);
            return true;
        });
        r.add("blacklist/unblock", q -> s.blocks.remove(pair(q.me.id, q.ri("userId"))) || true);
        r.add("blacklist/list", q -> related(s, q, s.blocks));
        r.add("ignore/mutedList", q -> related(s, q, s.mutes));
        r.add("ignore/mute", q -> s.mutes.add(pair(q.me.id, s.user(q.ri("userId")).id)) || true);
        r.add("ignore/unmute", q -> s.mutes.remove(pair(q.me.id, q.ri("userId"))) || true);

        r.add("draft/invite", q -> {
            String login = q.req("login");
            User u = s.byLogin(login);
            if (u == null) {
                u = s.newUser(login);
                u.draft = true;
                u.firstName = q.s("firstName");
                u.lastName = q.s("lastName");
                s.backend.out.println("[stub-backend] invitation for " + Store.norm(login) + " from user " + q.me.id);
                s.backend.out.flush();
            }
            if (u.id == q.me.id) throw new ApiError(2, "Cannot invite yourself");
            if (!s.isFriend(q.me.id, u.id)) s.makeFriends(q.me.id, u.id);
            return s.other(q.me, u, null);
        });
    }

    private static JsonArray related(Store s, Backend.Req q, Iterable<Long> pairs) {
        List<User> list = new ArrayList<>();
        for (long p : pairs) if ((int) (p >>> 32) == q.me.id) list.add(s.users.get((int) p));
        return s.others(q.me, page(list, q.i("offset"), q.i("count")), null);
    }
}
