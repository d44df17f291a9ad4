package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server (not the project's code), contacts part: who is whose friend. The XMPP
 * server's roster and presence fan-out read it; the contacts endpoints (ServerInterface
 * CONTACT_URL, CREATE_CONTACT, ...) are added here.
 */
public class ContactsPart {
    private final StandIn standIn;
    /** Friend ids by account id. */
    private final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();
    /** Contact groups (kept on the server, not made by the app) by account id: name to member ids. */
    private final Map<String, Map<String, List<String>>> groups = new ConcurrentHashMap<String, Map<String, List<String>>>();

    ContactsPart(StandIn standIn) {
        this.standIn = standIn;
        LoginPart login = standIn.login;
        befriend(login.account("alice"), login.account("bob"));
        befriend(login.account("alice"), login.account("carol"));
        standIn.http.route("/eimserver/vcard/loadall", this::loadAll);
        standIn.http.route("/eimserver/vcard/update", this::updateCard);
        standIn.http.route("/eimserver/roster/contacts", this::contacts);
        standIn.http.route("/eimserver/roster/contacts/create", this::create);
        standIn.http.routePrefix("/eimserver/roster/contacts/delete/", this::delete);
        standIn.http.route("/eimserver/roster/contacts/update", this::updateRemark);
        standIn.http.route("/eimserver/roster/contactgroup", this::contactGroups);
        standIn.http.routePrefix("/eimserver/roster/contactgroup/", this::contactGroupMembers);
        standIn.http.route("/eimserver/search/performSearch.do", this::searchPeople);
        standIn.http.route("/eimserver/employee/search.do", this::searchEmployees);
        standIn.http.route("/eimserver/organization/getOrgAndEmp.do", this::orgAndEmp);
        standIn.http.route("/eimserver/organization/getMobileLocation.do", this::locate);
        standIn.http.route("/eimserver/searchOptimize/unifiedSearch.do", this::unifiedSearch);
        standIn.http.route("/eimserver/lbs/sendUserLocation.do", this::sendLocation);
        standIn.http.route("/eimserver/lbs/getUsersAround.do", this::usersAround);
        standIn.http.route("/eimserver/lbs/removeUserLocation.do", this::removeLocation);
        standIn.http.route("/eimserver/shake/shakeStart.do", this::shakeStart);
        standIn.http.route("/eimserver/shake/shakeResult.do", this::shakeResult);
    }

    /**
     * Where an employee ("type" EMP, "empId" the account id) or a unit ("type" ORG, "empId" the
     * unit) stands in the organization: the units above it from the top down ("parents"; the top,
     * the user's company, has the id "" that getOrgAndEmp.do lists the units under) and what sits
     * beside it ("brothers"). An unknown employee gets the top alone, the units as brothers.
     */
    private void locate(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        String unit = null;
        if ("ORG".equals(r.param("type"))) {
            unit = r.param("empId", "");
        } else {
            LoginPart.Account a = standIn.login.account(r.param("empId", ""));
            if (a != null && a.id.equals(r.param("empId"))) {
                unit = a.card.get("dept");
            }
        }
        List<Object> parents = new ArrayList<Object>();
        parents.add(Json.obj("orgId", "", "orgName", me.company, "parentId", "", "chSpell", me.company.toLowerCase()));
        List<Object> brothers = new ArrayList<Object>();
        java.util.Set<String> depts = new java.util.TreeSet<String>();
        for (LoginPart.Account a : standIn.login.accounts()) {
            String dept = a.card.get("dept");
            depts.add(dept);
            if (dept.equals(unit)) {
                brothers.add(Json.obj("empId", a.id, "empName", a.name, "parentId", dept, "chSpell", a.name.toLowerCase(),
                        "empStatus", "1", "empJid", a.jid(), "position", a.card.get("duty")));
            }
        }
        if (unit != null && depts.contains(unit)) {
            parents.add(Json.obj("orgId", unit, "orgName", unit, "parentId", "", "chSpell", unit.toLowerCase()));
        } else {
            brothers.clear();
            for (String d : depts) {
                brothers.add(Json.obj("orgId", d, "orgName", d, "parentId", "", "chSpell", d.toLowerCase()));
            }
        }
        r.json(Json.obj("parents", parents, "brothers", brothers));
    }

    /** Employees and units whose name contains "inputContent", "count" of each at most. */
    private void unifiedSearch(HttpStandIn.Request r) {
        if (standIn.login.requireUser(r) == null) {
            return;
        }
        String q = r.param("inputContent", "").toLowerCase();
        int count = Math.max(1, r.intParam("count", 20));
        List<Object> emps = new ArrayList<Object>();
        java.util.Set<String> units = new java.util.TreeSet<String>();
        for (LoginPart.Account a : standIn.login.accounts()) {
            if (q.isEmpty()) {
                break;
            }
            if (emps.size() < count && (a.name.toLowerCase().contains(q) || a.user.toLowerCase().contains(q))) {
                emps.add(Json.obj("id", a.id, "uid", a.id, "userName", a.name, "photo", a.card.get("photoname"),
                        "duty", a.card.get("duty"), "deptName", a.card.get("dept"), "mobile", a.card.get("mobile"),
                        "orgId", a.card.get("dept"), "jid", a.jid(), "status", "1", "imUser", 1));
            }
            if (a.card.get("dept").toLowerCase().contains(q)) {
                units.add(a.card.get("dept"));
            }
        }
        List<Object> orgs = new ArrayList<Object>();
        for (String u : units) {
            if (orgs.size() < count) {
                orgs.add(Json.obj("id", u, "name", u, "parentId", ""));
            }
        }
        r.json(Json.obj("code", 0, "data", Json.obj("empList", emps, "orgList", orgs)));
    }

    /** Shakes count as together within this time. */
    static final long SHAKE_WINDOW_MS = 60000;

    /** The last position a user shared (longitude, latitude), by account id. */
    private final Map<String, double[]> positions = new ConcurrentHashMap<String, double[]>();
    /** The last shake of a user: longitude, latitude and time, by account id. */
    private final Map<String, double[]> shakes = new ConcurrentHashMap<String, double[]>();

    private void sendLocation(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        try {
            positions.put(me.id, new double[] {Double.parseDouble(r.param("lon", "")), Double.parseDouble(r.param("lat", ""))});
            r.json(Json.obj("code", "0"));
        } catch (NumberFormatException e) {
            r.json(Json.obj("code", "1"));
        }
    }

    /** Everyone else who shared a position, nearest first; "type" 0 only women, 1 only men, 2 everyone. */
    private void usersAround(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        double[] here = me == null ? null : positions.get(me.id);
        if (here == null) {
            if (me != null) {
                r.json(Json.obj("code", "1"));
            }
            return;
        }
        String type = r.param("type", "2");
        String sex = "0".equals(type) || "1".equals(type) ? type : null;
        r.json(Json.obj("code", "0", "userlist", near(me, here, positions, sex, Long.MAX_VALUE)));
    }

    private void removeLocation(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me != null) {
            positions.remove(me.id);
            r.json(Json.obj("code", "0"));
        }
    }

    /** A shake at "location" (longitude_latitude). */
    private void shakeStart(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        String[] lonLat = r.param("location", "").split("_");
        try {
            shakes.put(me.id, new double[] {Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1]), System.currentTimeMillis()});
            r.json(Json.obj("code", "0"));
        } catch (RuntimeException e) {
            r.json(Json.obj("code", "1"));
        }
    }

    /** The others who shook within the window of the caller's last shake. */
    private void shakeResult(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        double[] mine = me == null ? null : shakes.get(me.id);
        if (mine == null) {
            if (me != null) {
                r.json(Json.obj("code", "1"));
            }
            return;
        }
        r.json(Json.obj("code", "0", "userlist", near(me, mine, shakes, null, SHAKE_WINDOW_MS)));
    }

    /** Users in "where" other than me (of one sex if given, at most window ms apart from me), nearest first. */
    private List<Object> near(LoginPart.Account me, double[] here, Map<String, double[]> where, String sex, long window) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Map.Entry<String, double[]> e : where.entrySet()) {
            LoginPart.Account a = standIn.login.account(e.getKey());
            double[] there = e.getValue();
            if (a == null || a == me || (sex != null && !sex.equals(a.card.get("sex")))
                    || (there.length > 2 && Math.abs(there[2] - here[2]) > window)) {
                continue;
            }
            found.add(new Object[] {a, distance(here, there)});
        }
        found.sort((x, y) -> Double.compare((Double) x[1], (Double) y[1]));
        List<Object> out = new ArrayList<Object>();
        for (Object[] f : found) {
            LoginPart.Account a = (LoginPart.Account) f[0];
            out.add(Json.obj("jid", a.jid(), "nickname", a.name, "gender", a.card.get("sex"), "sign", a.card.get("sign"),
                    "photoname", a.card.get("photoname"), "distance", String.valueOf(Math.round((Double) f[1]))));
        }
        return out;
    }

    /** Metres between two longitude/latitude points (haversine). */
    static double distance(double[] a, double[] b) {
        double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
        double dLat = la2 - la1, dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Remarks a user gave friends: by account id, then friend id. */
    private final Map<String, Map<String, String>> remarks = new ConcurrentHashMap<String, Map<String, String>>();

    /** Adds a friend ("rostername": the friend's id, "rosternick": a remark); both sides get a roster push. */
    private void create(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        LoginPart.Account friend = standIn.login.account(r.param("rostername", ""));
        if (friend == null || friend == me) {
            r.json(Json.obj("code", 1));
            return;
        }
        befriend(me, friend);
        String remark = r.param("rosternick", "");
        if (!remark.isEmpty()) {
            remarks.computeIfAbsent(me.id, k -> new ConcurrentHashMap<String, String>()).put(friend.id, remark);
        }
        push(me, Json.obj("sub", "add", "jid", friend.jid()));
        push(friend, Json.obj("sub", "add", "jid", me.jid()));
        r.json(Json.obj("code", 0));
    }

    /** Ends a friendship (the friend's id ends the path); both sides get a roster push. */
    private void delete(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        LoginPart.Account friend = standIn.login.account(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (friend == null || !friendsOf(me).contains(friend)) {
            r.json(Json.obj("code", 1));
            return;
        }
        unfriend(me, friend);
        remarks.getOrDefault(me.id, new ConcurrentHashMap<String, String>()).remove(friend.id);
        push(me, Json.obj("sub", "delete", "jid", friend.jid()));
        push(friend, Json.obj("sub", "delete", "jid", me.jid()));
        r.json(Json.obj("code", 0));
    }

    /** Sets the remark of a friend ("rosteruid", "nickname"); the user's devices get a roster push. */
    private void updateRemark(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        LoginPart.Account friend = standIn.login.account(r.param("rosteruid", ""));
        if (friend == null || !friendsOf(me).contains(friend)) {
            r.json(Json.obj("code", 1));
            return;
        }
        String nick = r.param("nickname", "");
        remarks.computeIfAbsent(me.id, k -> new ConcurrentHashMap<String, String>()).put(friend.id, nick);
        push(me, Json.obj("sub", "update", "jid", friend.jid(), "nick", nick));
        r.json(Json.obj("code", 0));
    }

    /** The remark a user gave a friend, or null. */
    public String remarkOf(LoginPart.Account a, LoginPart.Account friend) {
        return remarks.getOrDefault(a.id, new ConcurrentHashMap<String, String>()).get(friend.id);
    }

    /** A roster change push (IQ jabber:iq:rosterchanged, JSON text) to every session of a user. */
    private void push(LoginPart.Account to, Map<String, Object> change) {
        standIn.xmpp.push(to.jid(), new Xml("query", "jabber:iq:rosterchanged").text(Json.write(change)));
    }

    /** People whose name or login contains "name" (searchtype 1) or of one sex (searchtype 3), page "index" (from 1) of "max". */
    private void searchPeople(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        String name = r.param("name", "").toLowerCase();
        String sex = r.param("sex", "");
        List<LoginPart.Account> hits = new ArrayList<LoginPart.Account>();
        for (LoginPart.Account a : standIn.login.accounts()) {
            boolean match = r.intParam("searchtype", 1) == 3
                    ? sex.isEmpty() || sex.equals(a.card.get("sex"))
                    : a.name.toLowerCase().contains(name) || a.user.toLowerCase().contains(name);
            if (match) {
                hits.add(a);
            }
        }
        int max = Math.max(1, r.intParam("max", 20));
        int from = (Math.max(1, r.intParam("index", 1)) - 1) * max;
        List<Object> items = new ArrayList<Object>();
        for (int i = from; i < hits.size() && i < from + max; i++) {
            LoginPart.Account a = hits.get(i);
            items.add(Json.obj("nickname", a.name, "name", a.user, "jid", a.jid(), "snid", a.id,
                    "sex", a.card.get("sex"), "sign", a.card.get("sign"), "photoname", a.card.get("photoname"),
                    "region", a.card.get("region"), "locality", a.card.get("locality"), "ctry", ""));
        }
        r.json(Json.obj("count", hits.size(), "items", items));
    }

    /** Employees whose name, login or id contains "query", "pageSize" per page ("pageNum" from 1). */
    private void searchEmployees(HttpStandIn.Request r) {
        if (standIn.login.requireUser(r) == null) {
            return;
        }
        String q = r.param("query", "").toLowerCase();
        List<Object> hits = new ArrayList<Object>();
        for (LoginPart.Account a : standIn.login.accounts()) {
            if (!q.isEmpty() && (a.name.toLowerCase().contains(q) || a.user.toLowerCase().contains(q) || a.id.equals(q))) {
                hits.add(employee(a));
            }
        }
        int size = Math.max(1, r.intParam("pageSize", 8));
        int from = (Math.max(1, r.intParam("pageNum", 1)) - 1) * size;
        List<Object> page = hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()));
        r.json(Json.obj("tag", "", "detail", Json.obj("total", hits.size(), "employee", new ArrayList<Object>(page))));
    }

    private static Map<String, Object> employee(LoginPart.Account a) {
        return Json.obj("id", a.id, "name", a.name, "dept", a.card.get("dept"), "duty", a.card.get("duty"),
                "mobile", a.card.get("mobile"), "extension", a.card.get("extension"), "email", a.card.get("email"),
                "jid", a.jid());
    }

    /**
     * The organization: each department (profile field "dept") is a unit under the top. Without
     * "orgId" the units are listed; with it, the unit's employees.
     */
    private void orgAndEmp(HttpStandIn.Request r) {
        if (standIn.login.requireUser(r) == null) {
            return;
        }
        String orgId = r.param("orgId", "");
        List<Object> orgs = new ArrayList<Object>();
        List<Object> emps = new ArrayList<Object>();
        java.util.Set<String> depts = new java.util.TreeSet<String>();
        for (LoginPart.Account a : standIn.login.accounts()) {
            String dept = a.card.get("dept");
            if (orgId.isEmpty()) {
                depts.add(dept);
            } else if (orgId.equals(dept)) {
                emps.add(Json.obj("empId", a.id, "empName", a.name, "parentId", dept, "chSpell", a.name.toLowerCase(),
                        "empStatus", "1", "empJid", a.jid(), "position", a.card.get("duty")));
            }
        }
        for (String d : depts) {
            orgs.add(Json.obj("orgId", d, "orgName", d, "parentId", "", "chSpell", d.toLowerCase()));
        }
        r.json(Json.obj("org", orgs, "emp", emps));
    }

    /** The profiles of the given users (usernames: JID nodes joined by "_"). */
    private void loadAll(HttpStandIn.Request r) {
        if (standIn.login.requireUser(r) == null) {
            return;
        }
        List<Object> users = new ArrayList<Object>();
        for (String node : HttpStandIn.split(r.param("usernames"), "_")) {
            LoginPart.Account a = standIn.login.account(node);
            if (a == null || !a.id.equals(node)) {
                continue;
            }
            Map<String, Object> u = Json.obj("id", a.id, "name", a.name, "jabberid", a.jid(),
                    "employemail", a.card.get("email"), "updatetime", a.updateTime, "isemployee", 1,
                    "leaderid", "", "leaderjid", "", "leadername", "", "isadmin", 0);
            for (Map.Entry<String, String> f : a.card.entrySet()) {
                u.putIfAbsent(f.getKey(), f.getValue());
            }
            users.add(u);
        }
        r.json(Json.obj("code", 0, "userlist", users));
    }

    /** Changes the caller's own profile fields that the request carries (vcard/update). */
    private void updateCard(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        for (String field : new String[] {"sex", "region", "locality", "sign", "photoname", "number", "worklocation"}) {
            String value = r.param(field);
            if (value != null) {
                me.card.put(field, value);
            }
        }
        me.updateTime = System.currentTimeMillis();
        r.json(Json.obj("code", 0));
    }

    /** The caller's friends, a page at a time ("page": how many per page, "index": which page, from 1). */
    private void contacts(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        List<LoginPart.Account> all = friendsOf(me);
        long perPage = Math.max(1, r.intParam("page", Integer.MAX_VALUE));
        int index = Math.max(1, r.intParam("index", 1));
        List<Object> page = new ArrayList<Object>();
        for (long i = (index - 1) * perPage; i < all.size() && i < index * perPage; i++) {
            LoginPart.Account f = all.get((int) i);
            String remark = remarkOf(me, f);
            page.add(Json.obj("jid", f.jid(), "nick", remark != null ? remark : f.name, "sex", f.card.get("sex"), "version", f.updateTime,
                    "sign", f.card.get("sign"), "photoname", f.card.get("photoname"), "isemployee", 1));
        }
        r.json(Json.obj("code", 0, "pagecounts", (all.size() + perPage - 1) / perPage, "rosters", page));
    }

    /** Gives the account a contact group with these members; its id is the group's position. */
    public void addContactGroup(LoginPart.Account owner, String name, LoginPart.Account... members) {
        List<String> ids = new ArrayList<String>();
        for (LoginPart.Account m : members) {
            ids.add(m.id);
        }
        groups.computeIfAbsent(owner.id, k -> new java.util.LinkedHashMap<String, List<String>>()).put(name, ids);
    }

    /** CONTACT_GROUP: the user's contact groups ("groupId", "groupname", "count"). */
    private void contactGroups(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        List<Object> out = new ArrayList<Object>();
        int i = 0;
        for (Map.Entry<String, List<String>> g : groups.getOrDefault(me.id, Map.of()).entrySet()) {
            out.add(Json.obj("groupId", String.valueOf(i++), "groupname", g.getKey(), "count", String.valueOf(g.getValue().size())));
        }
        r.json(Json.obj("code", 0, "rostergroups", out));
    }

    /** CONTACT_GROUP/{groupId}/contacts: the members' JIDs ("rosters"). */
    private void contactGroupMembers(HttpStandIn.Request r) {
        LoginPart.Account me = standIn.login.requireUser(r);
        if (me == null) {
            return;
        }
        String[] parts = r.path.split("/");
        List<List<String>> mine = new ArrayList<List<String>>(groups.getOrDefault(me.id, Map.of()).values());
        int id;
        try {
            id = Integer.parseInt(parts[parts.length - 2]);
        } catch (NumberFormatException e) {
            id = -1;
        }
        if (id < 0 || id >= mine.size()) {
            r.json(Json.obj("code", 1));
            return;
        }
        List<Object> out = new ArrayList<Object>();
        for (String m : mine.get(id)) {
            out.add(Json.obj("jid", standIn.login.account(m).jid()));
        }
        r.json(Json.obj("code", 0, "rosters", out));
    }

    public void befriend(LoginPart.Account a, LoginPart.Account b) {
        friends.computeIfAbsent(a.id, k -> ConcurrentHashMap.newKeySet()).add(b.id);
        friends.computeIfAbsent(b.id, k -> ConcurrentHashMap.newKeySet()).add(a.id);
    }

    public void unfriend(LoginPart.Account a, LoginPart.Account b) {
        friends.getOrDefault(a.id, ConcurrentHashMap.newKeySet()).remove(b.id);
        friends.getOrDefault(b.id, ConcurrentHashMap.newKeySet()).remove(a.id);
    }

    public List<LoginPart.Account> friendsOf(LoginPart.Account a) {
        List<LoginPart.Account> out = new ArrayList<LoginPart.Account>();
        for (String id : friends.getOrDefault(a.id, ConcurrentHashMap.newKeySet())) {
            LoginPart.Account f = standIn.login.account(id);
            if (f != null) {
                out.add(f);
            }
        }
        return out;
    }
}
