package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stub.backend.Backend.ApiError;
import stub.backend.Backend.Req;
import stub.backend.Store.Event;
import stub.backend.Store.Gift;
import stub.backend.Store.Greeting;
import stub.backend.Store.Invite;
import stub.backend.Store.Message;
import stub.backend.Store.Note;
import stub.backend.Store.User;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stub.backend.Backend.o;
import static stub.backend.Store.page;
import static stub.backend.Store.pair;

/** EventService, GiftsService, GreetingsService, ChatService, CalendarService. */
final class EventApi {
    private EventApi() {
    }

    /** Fields of an event form (event/create, event/edit, DraftEvent/create, DraftEvent/edit). */
    static final class Form {
        String eventDate, title, description, payPal, venmo;
        Integer recipientId, type, imageId, videoId, soundId;
        Boolean surprise, visible, requiredInvitation, directChipIn;
        JsonObject monetary;
        final List<Integer> userIds = new ArrayList<>();

        Form(Req q) {
            eventDate = Store.iso(q.text("EventDate"));
            title = q.s("Title");
            description = q.s("Description");
            recipientId = q.i("RecipientId");
            type = q.i("Type");
            surprise = q.b("IsSurprise");
            visible = q.b("IsVisibleToEveryone");
            requiredInvitation = q.b("IsRequiredInvitation");
            directChipIn = q.b("IsDirectChipIn");
            payPal = q.s("PayPalAccount");
            venmo = q.s("VenmoAccount");
            imageId = q.i("ImageId");
            videoId = q.i("VideoId");
            soundId = q.i("SoundId");
            String p = "MonetaryEventSettings.";
            if (q.s(p + "Summ") != null || q.s(p + "Comment") != null) {
                monetary = o("summ", Store.nz(q.s(p + "Summ")), "comment", Store.nz(q.s(p + "Comment")),
                        "isHideSumm", Boolean.TRUE.equals(q.b(p + "IsHideSumm")),
                        "isMoneyWillReturn", Boolean.TRUE.equals(q.b(p + "IsMoneyWillReturn")));
            }
            for (int i = 0; q.s("userId[" + i + "]") != null; i++) userIds.add(q.i("userId[" + i + "]"));
        }

        void apply(Event e) {
            if (eventDate != null) e.eventDate = eventDate;
            if (title != null) e.title = title;
            if (description != null) e.description = description;
            if (recipientId != null) e.recipientId = recipientId;
            if (type != null) e.type = type;
            if (surprise != null) e.surprise = surprise;
            if (visible != null) e.visible = visible;
            if (requiredInvitation != null) e.requiredInvitation = requiredInvitation;
            if (directChipIn != null) e.directChipIn = directChipIn;
            if (payPal != null) e.payPal = payPal;
            if (venmo != null) e.venmo = venmo;
            if (imageId != null) e.imageId = imageId;
            if (videoId != null) e.videoId = videoId;
            if (soundId != null) e.soundId = soundId;
            if (monetary != null) e.monetary = monetary;
        }
    }

    static void check(Event e) {
        if (e.title == null || e.title.isBlank()) throw new ApiError(2, "Title is required");
        if (e.eventDate == null) throw new ApiError(2, "EventDate is required");
        if (e.type < 0 || e.type > 2) throw new ApiError(2, "Unknown event type");
    }

    /** Creates an event owned by the user from the filled form, with invites to the given users. */
    static Event create(Store s, User me, Event e, List<Integer> userIds) {
        e.id = s.id();
        e.ownerId = me.id;
        if (e.recipientId == 0) e.recipientId = me.id;
        e.currency = me.currency;
        e.creationDate = Store.now();
        e.state = 1;
        check(e);
        s.user(e.recipientId);
        s.events.put(e.id, e);
        e.participants.put(me.id, 3);
        if (e.recipientId != me.id && !e.surprise) {
            invite(s, me, e, s.users.get(e.recipientId));
            s.notify(e.recipientId, 3, me.id, e.id, null);
        }
        for (Integer id : userIds) invite(s, me, e, s.user(id));
        s.feed(s.friendIds(me.id), e.visible ? 2 : 16, me.id, e.id, null);
        return e;
    }

    static void invite(Store s, User me, Event e, User u) {
        if (u.id == me.id || e.participants.containsKey(u.id) || s.openInvite(e.id, u.id) != null) return;
        if (e.surprise && u.id == e.recipientId) return;
        if (s.blocks.contains(pair(u.id, me.id))) throw new ApiError(18, "You are in the user's black list");
        Invite i = new Invite();
        i.id = s.id();
        i.eventId = e.id;
        i.userId = u.id;
        i.senderId = me.id;
        i.type = u.id == e.recipientId ? 2 : 1;
        s.invites.put(i.id, i);
        s.notify(u.id, 14, me.id, e.id, null);
    }

    static Event owned(Store s, Req q, String key) {
        Event e = s.event(q.ri(key));
        if (e.ownerId != q.me.id) throw new ApiError(40, "Only the organizer may do this");
        return e;
    }

    static void join(Store s, User u, Event e, int type) {
        e.participants.put(u.id, type);
        e.requests.remove(u.id);
        s.notify(e.ownerId, 5, u.id, e.id, null);
        s.feed(s.audience(u.id, e), 5, u.id, e.id, null);
        s.feed(List.of(u.id), 17, u.id, e.id, null);
    }

    static List<User> groupFriends(Store s, User me, int group) {
        return PeopleApi.friendsOf(s, me.id, group, null);
    }

    static double collected(Store s, Event e) {
        double sum = 0;
        for (Gift g : s.gifts.values()) {
            if (g.eventId == e.id && g.type != 0 && g.amount != null) {
                sum += MoneyApi.convert(g.amount, g.currency == null ? e.currency : g.currency, e.currency);
            }
        }
        return Math.round(sum * 100) / 100.0;
    }

    static Gift gift(Store s, int id) {
        Gift g = s.gifts.get(id);
        if (g == null) throw new ApiError(2, "No gift " + id);
        return g;
    }

    static Double price(String text) {
        if (text == null || text.isBlank()) return null;
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new ApiError(2, "Bad amount " + text);
        }
    }

    static void register(Backend.Router r, Store s) {
        r.add("event/create", q -> {
            Form f = new Form(q);
            Event e = new Event();
            f.apply(e);
            return s.event(q.me, create(s, q.me, e, f.userIds));
        });
        Backend.Handler edit = q -> {
            Event e = owned(s, q, "id");
            Form f = new Form(q);
            f.apply(e);
            check(e);
            for (Integer id : f.userIds) invite(s, q.me, e, s.user(id));
            if (q.ex.getRequestURI().getPath().toLowerCase().endsWith("editafterreject")) e.state = 1;
            return s.event(q.me, e);
        };
        r.add("event/edit", edit);
        r.add("event/EditAfterReject", edit);
        r.add("event/get", q -> s.event(q.me, s.event(q.ri("EventId"))));
        r.add("event/join", q -> {
            Event e = s.event(q.ri("EventId"));
            if (!e.participants.containsKey(q.me.id)) {
                Invite i = s.openInvite(e.id, q.me.id);
                if (i != null) {
                    i.state = 5;
                    join(s, q.me, e, i.type == 2 ? 2 : 1);
                } else if (e.requiredInvitation) {
                    if (!Integer.valueOf(1).equals(e.requests.put(q.me.id, 1))) s.notify(e.ownerId, 16, q.me.id, e.id, null);
                } else {
                    join(s, q.me, e, q.me.id == e.recipientId ? 2 : 1);
                }
            }
            return s.event(q.me, e);
        });
        r.add("event/leave", q -> {
            Event e = s.event(q.ri("EventId"));
            if (e.ownerId == q.me.id) throw new ApiError(2, "The organizer cannot leave");
            if (e.participants.remove(q.me.id) != null) {
                s.notify(e.ownerId, 6, q.me.id, e.id, null);
                s.feed(s.audience(q.me.id, e), 6, q.me.id, e.id, null);
            }
            return true;
        });
        r.add("event/cancel", q -> {
            Event e = owned(s, q, "EventId");
            e.state = 3;
            e.cancelMessage = q.s("Message");
            s.notifyEvent(e, 4, q.me.id);
            s.feed(s.audience(q.me.id, e), 4, q.me.id, e.id, null);
            return true;
        });
        r.add("event/invite", q -> {
            Event e = s.event(q.ri("EventId"));
            User u = s.user(q.ri("userId"));
            if (Integer.valueOf(1).equals(e.requests.get(u.id))) {
                if (e.ownerId != q.me.id) throw new ApiError(40, "Only the organizer may approve");
                e.requests.put(u.id, 4);
                join(s, u, e, 1);
                s.notify(u.id, 1, q.me.id, e.id, null);
            } else {
                if (e.participants.containsKey(u.id)) throw new ApiError(5, "Already a participant");
                invite(s, q.me, e, u);
            }
            return true;
        });
        r.add("event/archive", q -> {
            owned(s, q, "EventId").state = 4;
            return true;
        });
        r.add("event/decline", q -> {
            Invite i = s.openInvite(q.ri("EventId"), q.me.id);
            if (i == null) throw new ApiError(2, "No invitation");
            i.state = 4;
            return true;
        });
        r.add("event/MyEvents", q -> {
            String search = q.text("searchValue");
            List<Event> list = Store.filter(s.events.values(), e -> s.involved(q.me, e)
                    && (search == null || Store.nz(e.title).toLowerCase().contains(search.toLowerCase())));
            list.sort(Comparator.comparingInt((Event e) -> e.id).reversed());
            return s.eventList(q.me, page(list, q.i("offset"), q.i("count")));
        });
        r.add("event/InviteInboxList", q -> {
            List<Invite> list = Store.filter(s.invites.values(), i -> i.userId == q.me.id && i.state == 1);
            list.sort(Comparator.comparingInt((Invite i) -> i.id).reversed());
            JsonArray a = new JsonArray();
            for (Invite i : page(list, q.i("offset"), q.i("count"))) {
                a.add(o("id", i.id, "state", i.state, "event", s.event(q.me, s.events.get(i.eventId)),
                        "sender", s.other(q.me, s.users.get(i.senderId), null), "type", i.type));
            }
            return a;
        });
        r.add("event/Participants", q -> {
            Event e = s.event(q.ri("EventId"));
            List<User> list = new ArrayList<>();
            for (Integer id : e.participants.keySet()) list.add(s.users.get(id));
            for (Invite i : s.invites.values()) {
                if (i.eventId == e.id && i.state == 1) list.add(s.users.get(i.userId)); // invited, not yet answered
            }
            return s.others(q.me, page(list, q.i("offset"), q.i("count")), e);
        });
        r.add("event/EventsOfFriends", q -> {
            List<Event> list = Store.filter(s.events.values(), e -> (e.state == 0 || e.state == 1) && s.visibleTo(q.me, e)
                    && e.participants.keySet().stream().anyMatch(id -> s.isFriend(q.me.id, id)));
            list.sort(Comparator.comparingInt((Event e) -> e.id).reversed());
            return s.eventList(q.me, page(list, q.i("offset"), q.i("count")));
        });
        r.add("event/EventsOfUser", q -> {
            User u = s.user(q.ri("userId"));
            List<Event> list = Store.filter(s.events.values(), e -> s.involved(u, e) && s.visibleTo(q.me, e));
            list.sort(Comparator.comparingInt((Event e) -> e.id).reversed());
            return s.eventList(q.me, page(list, q.i("offset"), q.i("count")));
        });
        r.add("event/RequestInboxList", q -> {
            Event e = s.event(q.ri("EventId"));
            List<User> list = new ArrayList<>();
            e.requests.forEach((id, state) -> {
                if (state == 1) list.add(s.users.get(id));
            });
            return s.others(q.me, page(list, q.i("offset"), q.i("count")), e);
        });
        r.add("event/RequestWithdraw", q -> {
            Event e = s.event(q.ri("EventId"));
            if (!Integer.valueOf(1).equals(e.requests.get(q.me.id))) throw new ApiError(2, "No request");
            e.requests.put(q.me.id, 3);
            return true;
        });
        r.add("event/RemoveUser", q -> {
            Event e = s.event(q.ri("EventId"));
            int userId = q.ri("userId");
            if (e.ownerId != q.me.id && userId != q.me.id) throw new ApiError(40, "Only the organizer may do this");
            if (userId == e.ownerId) throw new ApiError(2, "The organizer cannot be removed");
            e.participants.remove(userId);
            Invite i = s.openInvite(e.id, userId);
            if (i != null) i.state = 2;
            if (Integer.valueOf(1).equals(e.requests.get(userId))) {
                e.requests.put(userId, 2);
                s.notify(userId, 2, q.me.id, e.id, null);
            }
            return true;
        });
        r.add("event/InviteGroup", q -> {
            Event e = s.event(q.ri("EventId"));
            int count = 0;
            for (User u : groupFriends(s, q.me, q.ri("GroupId"))) {
                if (e.participants.containsKey(u.id) || s.openInvite(e.id, u.id) != null || s.blocks.contains(pair(u.id, q.me.id))) continue;
                invite(s, q.me, e, u);
                if (s.openInvite(e.id, u.id) != null) count++;
            }
            return o("status", count);
        });
        r.add("event/RemoveGroup", q -> {
            Event e = s.event(q.ri("EventId"));
            int count = 0;
            for (User u : groupFriends(s, q.me, q.ri("GroupId"))) {
                Invite i = s.openInvite(e.id, u.id);
                if (i != null) {
                    i.state = 2;
                    count++;
                }
            }
            return o("status", count);
        });
        r.add("financial/GetEventMoneyProgress", q -> {
            Event e = s.event(q.ri("EventId"));
            Double total = e.monetary == null ? null : price(e.monetary.get("summ").getAsString());
            return o("collected", collected(s, e), "total", total);
        });
        r.add("financial/GetEventProgress", q -> {
            Event e = s.event(q.ri("EventId"));
            int reserved = 0;
            for (Gift g : s.gifts.values()) if (g.eventId == e.id && g.type == 0 && g.reserved != 0) reserved++;
            return o("reserved", reserved, "collectedTotal", collected(s, e));
        });

        registerGifts(r, s);
        registerGreetingsAndChat(r, s);
        registerCalendar(r, s);
    }

    private static void registerGifts(Backend.Router r, Store s) {
        Backend.Handler money = q -> {
            Event e = s.event(q.ri("EventId"));
            Double amount = price(q.text("Amount"));
            if (amount == null || amount <= 0) throw new ApiError(2, "Amount is required");
            int currency = q.i("Currency", e.currency);
            boolean direct = q.ex.getRequestURI().getPath().toLowerCase().endsWith("adddirectmoneygift");
            Gift g = new Gift();
            g.id = s.id();
            g.eventId = e.id;
            g.type = direct ? 3 : 1;
            g.description = q.s("Description");
            g.amount = amount;
            g.currency = currency;
            g.userId = q.me.id;
            if (!direct) {
                s.addBalance(q.me.id, currency, -amount);
                Store.Tx t = s.tx(q.me.id, 1, 1, currency, amount, e.id);
                s.notify(q.me.id, 20, null, e.id, t.id);
            }
            s.gifts.put(g.id, g);
            s.notify(e.ownerId, 11, q.me.id, e.id, null);
            s.feed(s.audience(q.me.id, e), 12, q.me.id, e.id, null);
            return s.gift(q.me, g);
        };
        r.add("Gifts/AddMoneyGift", money);
        r.add("Gifts/addDirectMoneyGift", money);
        r.add("Gifts/GetAll", q -> {
            Event e = s.event(q.ri("EventId"));
            List<Gift> list = Store.filter(s.gifts.values(), g -> g.eventId == e.id);
            JsonArray a = new JsonArray();
            for (Gift g : page(list, q.i("Offset"), q.i("Count"))) a.add(s.gift(q.me, g));
            return a;
        });
        r.add("Gifts/Add", q -> {
            Event e = s.event(q.ri("EventId"));
            Gift g = new Gift();
            g.id = s.id();
            g.eventId = e.id;
            g.currency = e.currency;
            editGift(q, g);
            s.gifts.put(g.id, g);
            s.notifyEvent(e, 7, q.me.id);
            s.feed(s.audience(q.me.id, e), 8, q.me.id, e.id, null);
            return s.gift(q.me, g);
        });
        r.add("Gifts/Edit", q -> {
            Gift g = gift(s, q.ri("GiftId"));
            editGift(q, g);
            return s.gift(q.me, g);
        });
        r.add("Gifts/Remove", q -> {
            if (s.draftGifts.containsKey(q.ri("GiftId"))) return s.draftGifts.remove(DraftApi.gift(s, q, "GiftId").id) != null;
            Gift g = gift(s, q.ri("GiftId"));
            Event e = s.events.get(g.eventId);
            s.gifts.remove(g.id);
            s.notifyEvent(e, 8, q.me.id);
            s.feed(s.audience(q.me.id, e), 9, q.me.id, e.id, null);
            return true;
        });
        r.add("Gifts/RemoveMoneyGift", q -> {
            Gift g = gift(s, q.ri("MoneyGiftId"));
            Event e = s.events.get(g.eventId);
            if (g.type == 0) throw new ApiError(2, "Not a money gift");
            if (!Integer.valueOf(q.me.id).equals(g.userId) && e.ownerId != q.me.id) throw new ApiError(40, "Not your money gift");
            if (g.type == 1) {
                s.addBalance(g.userId, g.currency, g.amount);
                Store.Tx t = s.tx(g.userId, 2, 1, g.currency, g.amount, e.id);
                s.notify(g.userId, 23, null, e.id, t.id);
            }
            s.gifts.remove(g.id);
            s.notify(e.ownerId, 12, g.userId, e.id, null);
            s.feed(s.audience(g.userId, e), 13, g.userId, e.id, null);
            return true;
        });
        r.add("Gifts/Reserve", q -> {
            Gift g = gift(s, q.ri("GiftId"));
            if (g.type != 0) throw new ApiError(2, "Money gifts are not reserved");
            if (g.reserved != 0 && !Integer.valueOf(q.me.id).equals(g.userId)) throw new ApiError(5, "Already reserved");
            int state = q.i("ReserveState", 2);
            if (state != 1 && state != 2) throw new ApiError(2, "Bad reserve state");
            g.reserved = state;
            g.userId = q.me.id;
            Event e = s.events.get(g.eventId);
            s.notifyEvent(e, 9, q.me.id);
            s.feed(s.audience(q.me.id, e), 10, state == 2 ? q.me.id : null, e.id, null);
            return true;
        });
        r.add("Gifts/CancelReserve", q -> {
            Gift g = gift(s, q.ri("GiftId"));
            if (g.reserved == 0 || !Integer.valueOf(q.me.id).equals(g.userId)) throw new ApiError(40, "Not reserved by you");
            boolean open = g.reserved == 2;
            g.reserved = 0;
            g.userId = null;
            Event e = s.events.get(g.eventId);
            s.notifyEvent(e, 10, q.me.id);
            s.feed(s.audience(q.me.id, e), 11, open ? q.me.id : null, e.id, null);
            return true;
        });
    }

    private static void editGift(Req q, Gift g) {
        if (q.s("title") != null) g.title = q.s("title");
        if (g.title == null || g.title.isBlank()) throw new ApiError(2, "Title is required");
        if (q.s("description") != null) g.description = q.s("description");
        if (q.i("ImageId") != null) g.imageId = q.i("ImageId");
        if (q.s("Price") != null) g.amount = price(q.s("Price"));
        if (q.i("Currency") != null) g.currency = q.i("Currency");
        if (q.s("Url") != null) g.url = q.s("Url");
    }

    private static void registerGreetingsAndChat(Backend.Router r, Store s) {
        r.add("Greetings/GetAll", q -> {
            Event e = s.event(q.ri("EventId"));
            List<Greeting> list = Store.filter(s.greetings.values(), g -> g.eventId == e.id);
            list.sort(Comparator.comparingInt((Greeting g) -> g.id).reversed());
            JsonArray a = new JsonArray();
            for (Greeting g : page(list, q.i("Offset"), q.i("Count"))) a.add(s.greeting(q.me, g));
            return a;
        });
        r.add("Greetings/AddGreeting", q -> {
            Event e = s.event(q.ri("EventId"));
            Greeting g = new Greeting();
            g.id = s.id();
            g.eventId = e.id;
            g.userId = q.me.id;
            g.date = Store.now();
            editGreeting(s, q, g);
            s.greetings.put(g.id, g);
            s.notifyEvent(e, 13, q.me.id);
            s.feed(s.audience(q.me.id, e), 14, q.me.id, e.id, null);
            return s.greeting(q.me, g);
        });
        r.add("Greetings/EditGreeting", q -> {
            Greeting g = s.greetings.get(q.ri("Id"));
            if (g == null) throw new ApiError(2, "No greeting");
            if (g.userId != q.me.id) throw new ApiError(40, "Not your greeting");
            editGreeting(s, q, g);
            return true;
        });
        r.add("Greetings/RemoveGreeting", q -> {
            Greeting g = s.greetings.get(q.ri("Id"));
            if (g == null) throw new ApiError(2, "No greeting");
            Event e = s.events.get(g.eventId);
            if (g.userId != q.me.id && e.ownerId != q.me.id) throw new ApiError(40, "Not your greeting");
            s.greetings.remove(g.id);
            s.feed(s.audience(g.userId, e), 15, g.userId, e.id, null);
            return true;
        });

        r.add("chat/send", q -> {
            Event e = s.event(q.ri("eventId"));
            String text = q.text("message");
            if (text == null) throw new ApiError(2, "Empty message");
            Message m = new Message();
            m.id = s.id();
            m.eventId = e.id;
            m.senderId = q.me.id;
            m.text = text;
            m.date = Store.now();
            s.messages.put(m.id, m);
            s.backend.hub.messageSent(m);
            return s.message(q.me, m);
        });
        r.add("chat/getPage", q -> {
            int eventId = s.event(q.ri("eventId")).id;
            Long last = q.l("lastMessageId");
            List<Message> list = Store.filter(s.messages.values(), m -> m.eventId == eventId && (last == null || m.id < last));
            list.sort(Comparator.comparingLong((Message m) -> m.id).reversed());
            JsonArray a = new JsonArray();
            for (Message m : page(list, 0, q.i("count"))) a.add(s.message(q.me, m));
            return a;
        });
        r.add("chat/Remove", q -> {
            Message m = s.messages.get(q.l("id"));
            if (m == null) throw new ApiError(2, "No message");
            if (m.senderId != q.me.id && s.events.get(m.eventId).ownerId != q.me.id) throw new ApiError(40, "Not your message");
            s.messages.remove(m.id);
            s.backend.hub.messageRemoved(m);
            return true;
        });
    }

    private static void editGreeting(Store s, Req q, Greeting g) {
        if (q.s("Text") != null) g.text = q.s("Text");
        if (q.s("Url") != null) g.url = q.s("Url");
        Integer contentId = q.i("ContentId"), type = q.i("ContentType");
        if (contentId != null) {
            Store.Media m = s.media.get(contentId);
            if (m == null) throw new ApiError(2, "No content " + contentId);
            g.contentId = contentId;
            g.contentType = type != null ? type : m.kind;
        }
        if ((g.text == null || g.text.isBlank()) && g.contentId == null) throw new ApiError(2, "Empty greeting");
    }

    private static void registerCalendar(Backend.Router r, Store s) {
        r.add("calendar/events", q -> {
            LocalDate day = Store.odt(q.req("start")).toLocalDate();
            List<JsonObject> items = new ArrayList<>();
            for (Event e : s.events.values()) {
                if ((s.involved(q.me, e) || s.openInvite(e.id, q.me.id) != null) && Store.odt(e.eventDate).toLocalDate().equals(day)) {
                    items.add(o("event", s.event(q.me, e), "user", null, "note", null));
                }
            }
            for (User f : PeopleApi.friendsOf(s, q.me.id, null, null)) {
                if (f.birthday == null) continue;
                OffsetDateTime b = Store.odt(f.birthday);
                if (b.getMonthValue() == day.getMonthValue() && b.getDayOfMonth() == day.getDayOfMonth()) {
                    items.add(o("event", null, "user", s.other(q.me, f, null), "note", null));
                }
            }
            for (Note n : s.notes.values()) {
                if (n.userId == q.me.id && Store.odt(n.date).toLocalDate().equals(day)) {
                    items.add(o("event", null, "user", null, "note", o("id", n.id, "date", n.date, "comment", n.comment)));
                }
            }
            return page(items, q.i("offset"), q.i("count"));
        });
        r.add("calendar/badges", q -> {
            YearMonth month;
            String start = q.req("start");
            try {
                month = YearMonth.parse(start, DateTimeFormatter.ofPattern("MM-yyyy"));
            } catch (Exception ex) {
                month = YearMonth.from(Store.odt(start));
            }
            YearMonth m = month;
            List<String> dates = new ArrayList<>();
            for (Event e : s.events.values()) {
                if ((s.involved(q.me, e) || s.openInvite(e.id, q.me.id) != null) && YearMonth.from(Store.odt(e.eventDate)).equals(m)) {
                    dates.add(e.eventDate);
                }
            }
            for (User f : PeopleApi.friendsOf(s, q.me.id, null, null)) {
                if (f.birthday != null && Store.odt(f.birthday).getMonthValue() == m.getMonthValue()) dates.add(f.birthday);
            }
            for (Note n : s.notes.values()) {
                if (n.userId == q.me.id && YearMonth.from(Store.odt(n.date)).equals(m)) dates.add(n.date);
            }
            return dates;
        });
        r.add("calendar/addNote", q -> {
            Note n = new Note();
            n.id = s.id();
            n.userId = q.me.id;
            n.date = Store.iso(q.req("date"));
            n.comment = q.req("comment");
            s.notes.put(n.id, n);
            return o("id", n.id, "date", n.date, "comment", n.comment);
        });
        r.add("calendar/deleteNote", q -> {
            Note n = s.notes.get(q.ri("noteId"));
            if (n == null || n.userId != q.me.id) throw new ApiError(2, "No note");
            s.notes.remove(n.id);
            return true;
        });
    }
}
