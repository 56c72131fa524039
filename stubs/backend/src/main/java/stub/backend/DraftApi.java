package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import stub.backend.Backend.ApiError;
import stub.backend.Backend.Req;
import stub.backend.Store.Draft;
import stub.backend.Store.Event;
import stub.backend.Store.Gift;
import stub.backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stub.backend.Store.page;

/** DraftEventService, DraftGiftService, DraftInviteService. */
final class DraftApi {
    private DraftApi() {
    }

    static Draft draft(Store s, Req q, String key) {
        Draft d = s.drafts.get(q.ri(key));
        if (d == null || d.ownerId != q.me.id) throw new ApiError(2, "No draft");
        return d;
    }

    static void apply(EventApi.Form f, Draft d) {
        f.apply(d);
        for (Integer id : f.userIds) if (!d.invites.contains(id)) d.invites.add(id);
        if (d.title == null) d.title = "";
        if (d.eventDate == null) d.eventDate = d.creationDate;
    }

    static void register(Backend.Router r, Store s) {
        r.add("DraftEvent/GetList", q -> {
            List<Draft> list = Store.filter(s.drafts.values(), d -> d.ownerId == q.me.id && d.state == 0);
            list.sort(Comparator.comparingInt((Draft d) -> d.id).reversed());
            JsonArray a = new JsonArray();
            for (Draft d : page(list, q.i("offset"), q.i("count"))) a.add(s.draft(q.me, d));
            return a;
        });
        r.add("DraftEvent/Get", q -> s.draft(q.me, draft(s, q, "Id")));
        r.add("DraftEvent/create", q -> {
            Draft d = new Draft();
            d.id = s.id();
            d.ownerId = q.me.id;
            d.state = 0;
            d.creationDate = Store.now();
            apply(new EventApi.Form(q), d);
            s.drafts.put(d.id, d);
            return s.draft(q.me, d);
        });
        r.add("DraftEvent/edit", q -> {
            Draft d = draft(s, q, "id");
            apply(new EventApi.Form(q), d);
            return s.draft(q.me, d);
        });
        r.add("DraftEvent/Remove", q -> {
            Draft d = draft(s, q, "Id");
            s.drafts.remove(d.id);
            s.draftGifts.values().removeIf(g -> d.id == g.draftEventId);
            return true;
        });
        r.add("DraftEvent/Run", q -> {
            Draft d = draft(s, q, "draftId");
            if (d.state != 0) throw new ApiError(2, "The draft is already launched");
            Gson plain = new Gson();
            Event form = plain.fromJson(plain.toJson(d), Event.class);
            Event e = EventApi.create(s, q.me, form, d.invites);
            for (Gift dg : new ArrayList<>(s.draftGifts.values())) {
                if (dg.draftEventId == null || dg.draftEventId != d.id) continue;
                Gift g = new Gift();
                g.id = s.id();
                g.eventId = e.id;
                g.title = dg.title;
                g.description = dg.description;
                g.amount = dg.amount;
                g.currency = dg.currency == null ? e.currency : dg.currency;
                g.url = dg.url;
                g.imageId = dg.imageId;
                g.draftEventId = d.id;
                s.gifts.put(g.id, g);
            }
            d.state = 1;
            d.realEventId = e.id;
            return s.draft(q.me, d);
        });

        r.add("DraftGift/Create", q -> {
            Draft d = draft(s, q, "DraftEventId");
            Gift g = new Gift();
            g.id = s.id();
            g.draftEventId = d.id;
            g.currency = q.me.currency;
            edit(q, g);
            s.draftGifts.put(g.id, g);
            return s.draftGift(g);
        });
        r.add("DraftGift/Edit", q -> {
            Gift g = gift(s, q, "GiftId");
            edit(q, g);
            return s.draftGift(g);
        });
        r.add("DraftGift/Remove", q -> {
            s.draftGifts.remove(gift(s, q, "GiftId").id);
            return true;
        });
        r.add("DraftGift/Get", q -> s.draftGift(gift(s, q, "Id")));
        r.add("DraftGift/GetList", q -> {
            Draft d = draft(s, q, "DraftEventId");
            List<Gift> list = Store.filter(s.draftGifts.values(), g -> g.draftEventId == d.id);
            JsonArray a = new JsonArray();
            for (Gift g : page(list, q.i("Offset"), q.i("Count"))) a.add(s.draftGift(g));
            return a;
        });

        r.add("DraftInvites/AddInvite", q -> {
            Draft d = draft(s, q, "DraftEventId");
            User u = s.user(q.ri("userId"));
            if (d.invites.contains(u.id)) throw new ApiError(107, "Already invited");
            d.invites.add(u.id);
            return s.other(q.me, u, null);
        });
        r.add("DraftInvites/Remove", q -> {
            Draft d = draft(s, q, "DraftEventId");
            d.invites.remove(Integer.valueOf(q.ri("userId")));
            return true;
        });
        r.add("DraftInvites/InviteGroup", q -> {
            Draft d = draft(s, q, "EventId");
            List<User> group = PeopleApi.friendsOf(s, q.me.id, q.ri("GroupId"), null);
            boolean added = false;
            for (User u : group) {
                if (!d.invites.contains(u.id) && u.id != d.recipientId) {
                    d.invites.add(u.id);
                    added = true;
                }
            }
            if (!added && !group.isEmpty()) throw new ApiError(107, "The group is already invited");
            return true;
        });
        r.add("DraftInvites/GetList", q -> {
            Draft d = draft(s, q, "DraftEventId");
            List<User> list = new ArrayList<>();
            for (Integer id : d.invites) list.add(s.users.get(id));
            return s.others(q.me, page(list, q.i("offset"), q.i("count")), null);
        });
    }

    static Gift gift(Store s, Req q, String key) {
        Gift g = s.draftGifts.get(q.ri(key));
        if (g == null) throw new ApiError(2, "No draft gift");
        Draft d = s.drafts.get(g.draftEventId);
        if (d == null || d.ownerId != q.me.id) throw new ApiError(40, "Not your draft");
        return g;
    }

    private static void edit(Req q, Gift g) {
        if (q.s("title") != null) g.title = q.s("title");
        if (g.title == null || g.title.isBlank()) throw new ApiError(2, "Title is required");
        if (q.s("description") != null) g.description = q.s("description");
        if (q.i("ImageId") != null) g.imageId = q.i("ImageId");
        if (q.s("Price") != null) g.amount = EventApi.price(q.s("Price"));
        if (q.i("Currency") != null) g.currency = q.i("Currency");
        if (q.s("Url") != null) g.url = q.s("Url");
    }
}
