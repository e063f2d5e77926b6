#!/usr/bin/env python3
"""Stand-in for the event content server (the host behind
https://api.mobile-backend.example/mobile.svc/v3/configurations), which cannot be had.

Start: python3 stubs/content/server.py --port 8082 (0 = a free port); prints "content listening
on <port>". The app finds it through the Java system property rrtrading.configurations.url (read
by DiffUpdateTask), e.g. http://127.0.0.1:8082/mobile.svc/v3/configurations; that answer points
every URL key the app reads (ROUTES) back here. Content is held in memory, seeded from data.json
(an event served in each of its "languages", en, nl, de and fr). Each item keeps the version of its last
change: a diff from N sends what changed after N and the ids deleted since. Posted content (messages,
timeline, goals, invitations, users) bumps the version; devices, statistics, votes, ratings, e-mails and
swipes are recorded. Users named in headers, URLs or bodies must be held (else 401); user id 0 needs a
User-Token. data.json: "_" keys stay here, "loc": {field: [en, nl]} is sent as "localization" (a text,
or look-and-feel caption, given in fewer languages is sent in English for the rest), "{base}" is this
server, {dN}/{DN} is today + N days. Images are solid-colour PNGs (/img/<id>); floor maps are
<floormap><image link="URL"/><shape location="11" type="10" coords="x,y ..."/></floormap>.
Modules listed in lookAndFeel "_private" are not public (the app asks for the external login).
GET /inbeacon/customer?name=N stands in for inBeacon's customer lookup (rrtrading.inbeacon.url).
Tests: POST /_admin/update {section, item}, POST /_admin/delete {section, id}, GET /_requests, /_state.
"""
import argparse
import base64
import datetime
import json
import os
import re
import struct
import sys
import threading
import time
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

DATE = "%m/%d/%Y %H:%M:%S"
EVENT_TITLES = ("logos", "contentpages", "schedules", "speakers", "exhibitors", "participants", "notifications", "contentlist")
NETS = ("linkedin", "twitter", "facebook", "googleplus")
USER_FIELDS = ("name", "email", "company", "position", "first-name", "last-name", "insertion", "title", "address",
               "phone", "web-site", "sector", "expertise", "about", "hidden")


class Err(Exception):
    def __init__(self, status, text):
        super().__init__(text)
        self.status = status


def png(color, size=32):
    """A solid PNG; color is "#RRGGBB", optionally followed by " WxH" (default 32x32)."""
    rgb = bytes.fromhex(color.split()[0].lstrip("#")[:6])
    w, h = map(int, color.split()[1].split("x")) if " " in color else (size, size)
    rows = (b"\0" + rgb * w) * h

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def pdf(title):
    text = "BT /F1 18 Tf 40 760 Td (%s) Tj ET" % re.sub(r"[()\\]", "", title)
    objs = ["<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text), "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    out, offs = "%PDF-1.4\n", []
    for n, o in enumerate(objs, 1):
        offs.append(len(out))
        out += "%d 0 obj\n%s\nendobj\n" % (n, o)
    xref = len(out)
    out += "xref\n0 %d\n0000000000 65535 f \n%s" % (len(objs) + 1, "".join("%010d 00000 n \n" % o for o in offs))
    return (out + "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)).encode()


def now():
    return datetime.datetime.utcnow().strftime(DATE)


def pub(o, langs):
    """The public form of stored content: "_" keys dropped, "loc" expanded to "localization"."""
    if isinstance(o, list):
        return [pub(x, langs) for x in o]
    if not isinstance(o, dict):
        return o
    r = {}
    for k, v in o.items():
        if k == "loc":
            r["localization"] = [{"locale": lang, "field": f, "value": text(val, n)}
                                 for f, val in v.items() for n, lang in enumerate(langs)]
        elif not k.startswith("_"):
            r[k] = pub(v, langs)
    return r


def text(val, n):
    """The n-th language's text of a value given as one text or one per language (English where it has fewer)."""
    return (val[n] if n < len(val) else val[0]) if isinstance(val, list) else val


def liked(state):
    return str(state).lower() in ("1", "true", "liked", "like")


class Store:
    def __init__(self, data):
        self.ver, self.next_id, self.lf_v = 1, 10000, 1
        self.langs, self.config, self.lf = data["languages"], data["config"], data["lookAndFeel"]
        self.sec, self.dead, self.png, self.log = {}, {}, {}, []
        self.content = ["logos"] + list(data["sections"])
        self.feeds = list(data["feeds"])
        self.rec = {"devices": {}, "statistics": [], "emails": [], "recoveries": [], "ratings": [], "votes": {},
                    "swipes": data.get("swipes", {})}
        for i, color in data["images"].items():
            self.image(int(i), color=color, v=1)
        for n, m in enumerate(self.lf["modules"]):
            self.image(1000 + m[0], color=("#2E75B6", "#1F4E79", "#548235", "#BF9000", "#7030A0")[n % 5], v=1)
        for title, items in list(data["sections"].items()) + list(data["feeds"].items()):
            for it in items:
                self.put(title, it, v=1)
        for uid in self.items("networkingUsers"):
            self.image(100000 + uid, color="#000000", v=1)  # the user's QR code

    def bump(self):
        self.ver += 1
        return self.ver

    def new_id(self):
        self.next_id += 1
        return self.next_id

    def items(self, title):
        return self.sec.setdefault(title, {})

    def get(self, title, i, what="Item"):
        try:
            return self.items(title)[int(i)]
        except (KeyError, TypeError, ValueError):
            raise Err(404, "%s %s not found" % (what, i))

    def put(self, title, it, v=None, content=True):
        """Stores an item; content changes get a new version, others keep theirs."""
        if "id" not in it:
            it["id"] = self.new_id()
        old = self.items(title).get(it["id"])
        it["_v"] = v or (old["_v"] if old and not content else self.bump())
        self.items(title)[it["id"]] = it
        self.dead.setdefault(title, {}).pop(it["id"], None)
        return it

    def drop(self, title, i):
        self.get(title, i)
        del self.items(title)[int(i)]
        self.dead.setdefault(title, {})[int(i)] = self.bump()

    def image(self, i=None, color=None, raw=None, v=None):
        i = i or self.new_id()
        self.png[i] = raw or png(color)
        self.put("logos", {"id": i, "link": "{base}/img/%d" % i}, v)
        return i

    def section(self, title, since, keep=lambda it: True, every=False):
        # Items without an image say so with logo-id -1 (several parsers read a missing one as 0).
        upd = [{"fields": dict({"logo-id": -1}, **pub(it, self.langs))} for it in self.items(title).values()
               if it["_v"] > since and keep(it)]
        dele = [i for i, v in self.dead.get(title, {}).items() if v > since]
        return {"title": title, "updated": upd, "deleted": dele} if upd or dele or every else None

    def diff(self, titles, since, keep=lambda t, it: True, every=False):
        """every: list each title, also when nothing changed (the networking message lists; the app
        counts a list answer without sections as a failed download)."""
        secs = [self.section(t, since, lambda it, t=t: keep(t, it), every) for t in titles]
        return {"sections": [s for s in secs if s], "last-version": self.ver}

    def users(self):
        return self.items("networkingUsers").values()

    def user(self, uid):
        try:
            return self.get("networkingUsers", uid)
        except Err:
            raise Err(401, "Unknown user %s" % uid)

    def user_json(self, u):
        return dict(pub(u, self.langs), code=u["_code"], **{"photo-id": u.get("logo-id", 0),
                    "photo-url": "{base}/img/%s" % u.get("logo-id", 0), "qrCodeId": 100000 + u["id"],
                    "qrCodeUrl": "{base}/img/%d" % (100000 + u["id"])})


class Req:
    def __init__(self, method, query, headers, body, params):
        self.m, self.q, self.h, self.b, self.p = method, query, headers, body, params

    def body(self, *keys):
        if not isinstance(self.b, dict) or any(k not in self.b for k in keys):
            raise Err(400, "Body needs %s" % ", ".join(keys))
        return self.b

    def uid(self, header):
        v = self.h.get(header)
        return int(v) if v and v.lstrip("-").isdigit() and int(v) > 0 else None


# Handlers take (store, request) and return a body (None: 204), or (status, body[, headers]).

def configurations(S, r):
    cfg = dict(S.config)
    for _, path, _, keys in ROUTES:
        for k, v in (keys if isinstance(keys, dict) else dict.fromkeys(keys.split())).items():
            cfg[k] = "{base}" + (v or path)
    return cfg


def diff(S, r):
    since, kind, q = int(r.p["ver"]), r.p.get("kind"), r.q
    if kind not in (None, "account", "notifications"):
        raise Err(404, "No such path")
    codes = [c.strip() for c in r.h.get("Account-Code", "").split(",") if c.strip()]
    evs = [e["id"] for e in S.items("events").values() if e.get("code") in codes
           and not (kind == "account" and q.get("onlyPrivate") == "true" and not e.get("_private"))]
    if kind == "account":
        return S.diff(EVENT_TITLES, since, lambda t, it: t == "logos" or it.get("accountId") in evs)
    uid = S.user(q.get("userId"))["id"] if kind == "notifications" else None
    if kind == "notifications":
        titles = ["notifications"]
    elif "section" in q:
        titles = ["logos", q["section"]]
    else:
        titles = [t for t in S.content if t != q.get("exclude")]
    return S.diff(titles, since, lambda t, it: it.get("accountId", 0) in [0] + evs
                  and (t != "notifications" or it.get("_user") == uid))


def lastver(S, r):
    uid = r.uid("Connect-User-Id")
    pub_ids = [i for i, m in S.items("mm_messages").items() if m.get("author-id") != uid]
    priv_ids = [i for i, m in S.items("mm_private_messages").items() if uid and m.get("recipient-id") == uid]
    last, lastp = int(r.h.get("Connect-Last-Message-Id") or 0), int(r.h.get("Connect-Last-Private-Message-Id") or 0)
    return {"server-data-version": S.ver,
            "connect-messages-amount": len([i for i in pub_ids if i > last]) if uid else 0,
            "connect-last-message-id": max(pub_ids + [last]),
            "connect-private-messages-amount": len([i for i in priv_ids if i > lastp]),
            "connect-last-private-message-id": max(priv_ids + [lastp])}


def look_and_feel(S, r):
    if r.p["code"] != str(S.config.get("api.eventCode")):
        raise Err(404, "Unknown event code")
    t = r.q.get("t", "")
    if t.isdigit() and int(t) >= S.lf_v:
        return 304, None

    def img(i):
        return {"logoId": i, "imageUrl": "{base}/img/%d" % i}

    def expand(spec):
        out = {}
        for k, v in spec.items():
            if k == "caption":
                out[k] = {"caption_" + lang: {"value": text(v, n)} for n, lang in enumerate(S.langs)}
            elif isinstance(v, dict):
                out[k] = expand(v)
            elif isinstance(v, int) and not isinstance(v, bool):
                out[k] = {"%s_android_%s" % (k, d): img(v) for d in ("mdpi", "hdpi", "xhdpi", "xxhdpi")}
            else:
                out[k] = {k: {"hexValue": v} if str(v).startswith("#") else {"value": v}}
        return out
    lf, btn = S.lf, S.lf["button"]
    closed = lf.get("_private", [])
    modules = {"module%d" % m[0]: expand(dict(btn, actionType=str(m[0]), isActive=True, isPublic=m[0] not in closed, order=str(n + 1),
                                              caption=m[1:], image=1000 + m[0]))
               for n, m in enumerate(lf["modules"])}
    home = dict(expand(lf["homeScreen"]), modules=modules)
    return 200, {"homeScreen": home, "application": expand(lf["application"]), "m_twitter": expand(lf["m_twitter"])}, \
        {"EO-Timestamp": str(S.lf_v)}


def inbeacon_customer(S, r):
    """The inBeacon customer lookup (its own host, rrtrading.inbeacon.url): every name is a customer
    whose device uuid is derived from the name."""
    if r.h.get("Authorization") != "Bearer %s" % S.config.get("api.inBeaconAuthorizationToken"):
        raise Err(401, "Unauthorized")
    name = r.q.get("name", "")
    if not name:
        return {"data": []}
    return {"data": [{"name": name, "device": {"uuid": str(uuid.uuid5(uuid.NAMESPACE_URL, "inbeacon:" + name))}}]}


def device(S, r):
    b = r.body("registration-id")
    if b.get("user-id") not in (None, "-1"):
        S.user(b["user-id"])
    d = S.rec["devices"].setdefault(b["registration-id"], {"accounts": []})
    d.update({k: v for k, v in b.items() if k != "registration-id"})


def device_account(S, r):
    reg = r.q.get("deviceId") if r.m == "DELETE" else r.body("deviceId")["deviceId"]
    codes = [c.strip() for c in r.h.get("Account-Code", "").split(",") if c.strip()]
    known = [e["code"] for e in S.items("events").values()]
    if not codes or any(c not in known for c in codes):
        raise Err(404, "Unknown event code")
    acc = S.rec["devices"].setdefault(reg, {"accounts": []})["accounts"]
    acc[:] = [c for c in acc if c not in codes] + (codes if r.m == "POST" else [])


def device_unregister(S, r):
    b = r.body("registration-id")
    if b.get("commonUnsubscribe"):
        S.rec["devices"].pop(b["registration-id"], None)
    elif b["registration-id"] in S.rec["devices"]:
        S.rec["devices"][b["registration-id"]].pop("user-id", None)


def device_language(S, r):
    if r.p["register_id"] not in S.rec["devices"]:
        raise Err(404, "Unknown device")
    S.rec["devices"][r.p["register_id"]]["language"] = r.h.get("Accept-Language", "")


def record(name, *keys, status=204):
    def handler(S, r):
        S.rec[name].append(r.body(*keys))
        return status, {} if status == 200 else None
    return handler


def rate_schedule(S, r):
    S.get("schedules", r.body("id", "rate")["id"], "Schedule")
    return record("ratings")(S, r)


def image(S, r):
    data = S.png.get(int(r.p["img"])) if r.p["img"].isdigit() else None
    if data is None:
        raise Err(404, "No image %s" % r.p["img"])
    return 200, data, {"Content-Type": "image/png" if data[:4] == b"\x89PNG" else "image/jpeg"}


def web(S, r):
    u = S.items("networkingUsers").get(int(r.q["u"])) if r.q.get("u", "").isdigit() else None
    return "<html><body><h1>%s</h1><p>%s</p></body></html>" % (r.p["page"], "Hello " + u["name"] if u else "")


def floor_map(S, r):
    f = S.get("floors", r.p["floor"], "Floor")
    shapes = "".join('<shape location="%d" type="%d" coords="%s"/>' % (loc["id"], loc["_shape"][0], loc["_shape"][1])
                     for loc in S.items("locations").values() if loc.get("floor") == f["id"] and "_shape" in loc)
    return 200, '<floormap><image link="{base}/img/%d"/>%s</floormap>' % (f.get("_image", 0), shapes), {"Content-Type": "text/xml"}


def login(S, r):
    b = r.body("email", "password")
    for u in S.users():
        if u.get("email", "").lower() == b["email"].lower() and u.get("_password") == b["password"]:
            return S.user_json(u)
    raise Err(401, "Wrong e-mail or password")


def recover(S, r):
    email = r.body("email")["email"].lower()
    if not any(u.get("email", "").lower() == email for u in S.users()):
        raise Err(404, "Unknown e-mail address")
    S.rec["recoveries"].append(email)


def set_profile(S, u, b):
    u.update({k: b[k] for k in USER_FIELDS if k in b})
    if "tags" in b:
        u["tags"] = [{"id": t, "order": n + 1} for n, t in enumerate(b["tags"])]
    if b.get("imageBase64"):
        u["logo-id"] = S.image(raw=base64.b64decode(b["imageBase64"]))
    if "password" in b:
        u["_password"] = b["password"]


def new_user(S, u):
    S.image(100000 + u["id"], color="#000000")
    return S.put("networkingUsers", u)


def register(S, r):
    b = r.body()
    if "name" not in b:
        for u in S.users():
            if u["_code"] == r.body("code")["code"]:
                return S.user_json(u)
        raise Err(404, "Unknown code")
    if b.get("email") and any(u.get("email") == b["email"] for u in S.users()):
        raise Err(409, "E-mail address already registered")
    u = {"id": S.new_id(), "_code": "U%05d" % S.next_id, "logo-id": S.image(color="#808080")}
    set_profile(S, u, b)
    return 201, S.user_json(new_user(S, u))


def social(S, r):
    b = r.body("type", "token")
    for u in S.users():
        if u.get("_social", {}).get(NETS[int(b["type"]) - 1]) == b["token"]:
            return S.user_json(u)
    u = {"id": S.new_id(), "name": "%s user" % NETS[int(b["type"]) - 1].capitalize(), "_code": "S%05d" % S.next_id,
         "logo-id": S.image(color="#808080"), "_social": {NETS[int(b["type"]) - 1]: b["token"]}}
    return S.user_json(new_user(S, u))


def user(S, r):
    u = S.user(r.p["id"])
    if r.m == "GET":
        return dict(S.user_json(u), favoriteMessages=u.get("_fav", []))
    if r.m == "PUT":
        set_profile(S, u, r.body())
    else:  # RESET: back to name, e-mail and photo
        for k in [k for k in u if k not in ("id", "name", "email", "logo-id") and not k.startswith("_")]:
            del u[k]
        u.pop("_social", None)
    S.put("networkingUsers", u)


def link(S, r):
    u, net = S.user(r.p["id"]), r.p["net"]
    if net not in NETS:
        raise Err(404, "No such path")
    if r.m == "DELETE":
        u.setdefault("_social", {}).pop(net, None)
    else:
        b = r.body("rewrite")
        token = b.get("token", b.get("screenName"))
        owner = [o for o in S.users() if o is not u and o.get("_social", {}).get(net) == token]
        if owner and not b["rewrite"]:
            raise Err(409, "This account is linked to another user")
        for o in owner:
            o["_social"].pop(net)
        u.setdefault("_social", {})[net] = token
        if net == "twitter":
            u["twitter-screen-name"] = token
    S.put("networkingUsers", u)


def password(S, r):
    u, b = S.user(r.p["id"]), r.body("oldPassword", "newPassword")
    if u.get("_password") != b["oldPassword"]:
        raise Err(400, "The old password is wrong")
    u["_password"] = b["newPassword"]
    S.put("networkingUsers", u, content=False)


def user_field(field, key):
    def handler(S, r):
        u = S.user(r.p.get("id") or r.p["userId"])
        u[field] = r.body(key)[key]
        S.put("networkingUsers", u, content=False)
    return handler


def post_message(S, r):
    b = r.body("author-id", "text")
    u, ms = S.user(b["author-id"]), int(time.time() * 1000)
    m = {"type": 1, "text": b["text"], "created-at": ms, "modifid-at": ms, "author-id": u["id"], "author-name": u.get("name", ""),
         "logo-id": u.get("logo-id", 0), "tags": [{"id": t, "order": n + 1} for n, t in enumerate(b.get("tags", []))]}
    if "parentMessageId" in b:
        m["parentMessageId"] = S.get("mm_messages", b["parentMessageId"], "Message")["id"]
    return 201, pub(S.put("mm_messages", m), S.langs)


def private(S, r):
    uid = S.user(r.p["uid"])["id"]
    return S.diff(["mm_private_messages", "logos"], int(r.p["ver"]),
                  lambda t, m: t == "logos" or uid in (m.get("author-id"), m.get("recipient-id")), every=True)


def post_private(S, r):
    b = r.body("senderId", "text", "recipientId")
    u = S.user(b["senderId"])
    to = S.items("networkingUsers").get(int(b["recipientId"]))
    if to is None:
        raise Err(404, "Unknown recipient")
    m = {"type": 1, "text": b["text"], "created-at": int(time.time() * 1000), "author-id": u["id"], "author-name": u.get("name", ""),
         "recipient-id": to["id"], "recipient-name": to.get("name", ""), "logo-id": u.get("logo-id", 0)}
    return 201, pub(S.put("mm_private_messages", m), S.langs)


def invitation_json(S, inv):
    m = S.items("privateMeetings").get(inv["meetingId"], {})
    loc = m.get("loc", {})
    return dict(pub(inv, S.langs), meeting={"meetingId": inv["meetingId"], "location-id": m.get("location-id", 0),
                "title": loc.get("title", ""), "description": loc.get("full-description", ""),
                "from": m.get("start-time", ""), "till": m.get("end-time", "")})


def invitations(S, r):
    uid = S.user(r.p["userId"])["id"]
    if r.m == "GET":
        return [invitation_json(S, i) for i in S.items("invitations").values() if uid in (i["_invited"], i["authorId"])]
    b = r.body("from", "till", "invitedIds")
    for i in b["invitedIds"]:
        S.user(i)
    meeting = S.put("privateMeetings", {"location-id": b.get("location-id", 0), "start-time": b["from"], "end-time": b["till"],
                                        "_users": [uid], "_invited": list(b["invitedIds"]),
                                        "loc": {"title": b.get("title", ""), "full-description": b.get("description", "")}})
    made = [S.put("invitations", {"authorId": uid, "meetingId": meeting["id"], "state": 0, "_invited": i}) for i in b["invitedIds"]]
    return 201, [invitation_json(S, i) for i in made]


def review(S, r):
    inv, b = S.get("invitations", r.p["invitationId"], "Invitation"), r.body("invitedId", "state")
    if inv["_invited"] != int(b["invitedId"]):
        raise Err(403, "This invitation is for another user")
    S.user(b["invitedId"])
    inv["state"] = int(b["state"])
    S.put("invitations", inv)
    m = S.get("privateMeetings", inv["meetingId"], "Meeting")
    m["_invited"] = [i for i in m["_invited"] if i != inv["_invited"]]
    if inv["state"] == 1:
        m["_users"].append(inv["_invited"])
    S.put("privateMeetings", m)
    return meeting_json(S, m, inv["_invited"]) if inv["state"] == 1 else (204, None)


def meeting_json(S, m, uid):
    """A meeting with its state (0 unknown, 1 accepted, 2 declined) as the user sees it: an invitee his
    invitation's, the author 1 once an invitee accepted, 2 once all declined."""
    invs = [i for i in S.items("invitations").values() if i["meetingId"] == m["id"]]
    mine = [i["state"] for i in invs if i["_invited"] == uid]
    states = {i["state"] for i in invs}
    return dict(pub(m, S.langs), state=mine[0] if mine else 1 if 1 in states else 2 if states == {2} else 0)


def meetings(S, r):
    uid = S.user(r.p["userId"])["id"]
    mine = [{"fields": meeting_json(S, m, uid)} for m in S.items("privateMeetings").values() if uid in m["_users"]]
    return [{"title": "privateMeetings", "updated": mine, "deleted": []}, {"title": "logos", "updated": [], "deleted": []}]


def meeting_times(S, r):
    uid = S.user(r.p["userId"])["id"]
    return {"meetings": [{"start-time": m["start-time"], "end-time": m["end-time"]} for m in S.items("privateMeetings").values()
                         if uid in m["_users"] + m["_invited"]]}


def swipe_list(S, r):
    uid = S.user(r.p["userId"])["id"]
    mine, rated = {t["id"] for t in S.user(uid).get("tags", [])}, S.rec["swipes"].get(str(uid), {})
    return 200, [{"id": u["id"], "mark": 1 + len(mine & {t["id"] for t in u.get("tags", [])})}
                 for u in S.users() if u["id"] != uid and not u.get("hidden") and str(u["id"]) not in rated], \
        {"EO-Timestamp": str(S.ver)}


def swipe_rate(S, r):
    uid = S.user(r.p["userId"])["id"]
    for x in r.b if isinstance(r.b, list) else []:
        S.rec["swipes"].setdefault(str(uid), {})[str(S.user(x["id"])["id"])] = x["state"]


def matches(S, r):
    uid = str(S.user(r.p.get("userId") or r.p["id"])["id"])
    sw = S.rec["swipes"]
    return [int(o) for o, st in sw.get(uid, {}).items() if liked(st) and liked(sw.get(o, {}).get(uid))]


def owner(S, r):
    """The goal owner: a held user, or (user id 0) the device's User-Token (checked in dispatch)."""
    uid = int(r.p["userId"])
    return uid, (r.h.get("User-Token") if uid == 0 else None)


def goals(S, r):
    uid, token = owner(S, r)
    return [pub(g, S.langs) for g in S.items("goals").values() if g["userId"] == uid and g.get("_token") == token]


def goal_of(S, r, uid, token):
    g = S.get("goals", r.h.get("Goal-Id"), "Goal")
    if (g["userId"], g.get("_token")) != (uid, token):
        raise Err(403, "Not your goal")
    return g


def save_goal(S, r):
    uid, token = owner(S, r)
    b = r.body("title")
    g = goal_of(S, r, uid, token) if r.h.get("Goal-Id") else {"userId": uid, "_token": token, "imageId": 0}
    g.update({k: b[k] for k in ("title", "status", "isPrivate", "description", "priority") if k in b})
    if b.get("dueDate"):
        g["dueDateUtc"] = b["dueDate"][:16] + ":00"
    done = int(g.get("status", 0)) >= 100
    g["achievedDateUtc"] = (g.get("achievedDateUtc") or now()) if done else ""
    g["isCompleted"] = done
    if b.get("imageBase64"):
        g["imageId"] = S.image(raw=base64.b64decode(b["imageBase64"]))
        g["imageUrl"] = "{base}/img/%d" % g["imageId"]
    elif b.get("resetImage"):
        g["imageId"], g["imageUrl"] = 0, ""
    return 200 if "id" in g else 201, pub(S.put("goals", g), S.langs)


def delete_goal(S, r):
    S.drop("goals", goal_of(S, r, *owner(S, r))["id"])


def voter(S, r):
    return "user:" + r.p["id"] if r.p["id"] != "0" else "token:" + r.h["User-Token"]


def vote(S, r):
    poll, who = S.get("polls", r.p["pollId"], "Poll"), voter(S, r)
    answer = S.get("pollAnswers", r.body("answerId")["answerId"], "Answer")
    if answer["pollId"] != poll["id"]:
        raise Err(400, "Answer of another poll")
    votes = S.rec["votes"].setdefault(str(poll["id"]), {})
    if who in votes:
        raise Err(409, "Already voted")
    votes[who] = answer["id"]
    return 201, {"answerId": answer["id"]}


def voted(S, r):
    poll, who = S.get("polls", r.p["pollId"], "Poll"), voter(S, r)
    return {"voted": who in S.rec["votes"].get(str(poll["id"]), {})}


def tl_json(m, uid):
    return {"id": m["id"], "userId": m["userId"], "message": m["message"], "imageId": m.get("_img", -1),
            "imageUrl": "{base}/img/%d" % m["_img"] if m.get("_img", -1) > 0 else "", "cheers": len(m.get("_likes", [])),
            "reactions": len(m.get("_reactions", [])), "youLikedIt": uid in m.get("_likes", []),
            "postedAtUtc": m["postedAtUtc"], "tags": m.get("tags", [])}


def timeline(S, r):
    uid, t = r.uid("User-Id"), r.q.get("t", "")
    if r.m == "POST":
        return post_timeline(S, r)
    since = int(t) if t.isdigit() else 0
    upd = [tl_json(m, uid) for m in S.items("timeline").values() if m["_v"] > since]
    dele = [i for i, v in S.dead.get("timeline", {}).items() if v > since]
    if t and not upd and not dele:
        return 304, None
    return 200, {"updated": upd, "deleted": dele}, {"EO-Timestamp": str(S.ver)}


def post_timeline(S, r):
    b = r.body("userId", "message")
    uid = S.user(b["userId"])["id"]
    if r.h.get("Timeline-Message-Id"):
        m = S.get("timeline", r.h["Timeline-Message-Id"], "Message")
        if m["userId"] != uid:
            raise Err(403, "Not your message")
    else:
        m = {"userId": uid, "postedAtUtc": now(), "_likes": [], "_reactions": []}
    m.update(message=b["message"], tags=b.get("tags", []))
    if b.get("imageBase64"):
        m["_img"] = S.image(raw=base64.b64decode(b["imageBase64"]))
    elif b.get("resetImage"):
        m["_img"] = -1
    return 200 if "id" in m else 201, tl_json(S.put("timeline", m), uid)


def tl_details(S, r):
    m = S.get("timeline", r.p["timelineMessageId"], "Message")
    if r.m == "DELETE":
        if r.uid("User-Id") != m["userId"]:
            raise Err(403, "Not your message")
        S.drop("timeline", m["id"])
        return 204, None
    d = tl_json(m, r.uid("User-Id"))
    d.update(likesNumber=d.pop("cheers"), reactionsNumber=d["reactions"], likes=list(m.get("_likes", [])),
             reactions=[pub(x, S.langs) for x in m.get("_reactions", [])])
    return d


def reaction(S, r):
    m = S.get("timeline", r.p["timelineMessageId"], "Message")
    b = r.body("userId", "message")
    uid = S.user(b["userId"])["id"]
    if r.h.get("Reaction-Id"):
        x = find_reaction(S, r.h["Reaction-Id"])[1]
        if x["userId"] != uid:
            raise Err(403, "Not your reaction")
        x["message"] = b["message"]
    else:
        x = {"id": S.new_id(), "userId": uid, "message": b["message"], "postedAtUtc": now()}
        m.setdefault("_reactions", []).append(x)
    S.put("timeline", m)
    return 200 if r.h.get("Reaction-Id") else 201, pub(x, S.langs)


def find_reaction(S, rid):
    for m in S.items("timeline").values():
        for x in m.get("_reactions", []):
            if str(x["id"]) == str(rid):
                return m, x
    raise Err(404, "Reaction %s not found" % rid)


def toggle(lst, uid, on):
    if on and uid not in lst:
        lst.append(uid)
    if not on and uid in lst:
        lst.remove(uid)


def cheers(S, r):
    m, b = S.get("timeline", r.p["timelineMessageId"], "Message"), r.body("userId", "set")
    toggle(m.setdefault("_likes", []), S.user(b["userId"])["id"], b["set"])
    S.put("timeline", m)


def flag(S, r):
    b = r.body("userId", "set")
    if "reactionId" in r.p:
        m, x = find_reaction(S, r.p["reactionId"])
    else:
        m = x = S.get("timeline", r.p["timelineMessageId"], "Message")
    toggle(x.setdefault("_flags", []), S.user(b["userId"])["id"], b["set"])
    S.put("timeline", m, content=False)


def delete_reaction(S, r):
    m, x = find_reaction(S, r.p["reactionId"])
    if r.uid("User-Id") != x["userId"]:
        raise Err(403, "Not your reaction")
    m["_reactions"].remove(x)
    S.put("timeline", m)


def admin_update(S, r):
    b = r.body("section", "item")
    t, item = b["section"], b["item"]
    if t in ("config", "lookAndFeel"):
        (S.config if t == "config" else S.lf).update(item)
        if t == "lookAndFeel":
            S.lf_v = S.bump()
    elif t == "logos" and "color" in item:
        S.image(item.get("id"), color=item["color"])
    else:
        old = S.items(t).get(item.get("id"))
        S.put(t, dict(old, **item) if old else dict(item))
        if t not in S.content + S.feeds:
            S.content.append(t)
    return {"version": S.ver}


def admin_delete(S, r):
    b = r.body("section", "id")
    S.drop(b["section"], b["id"])
    if b["section"] == "logos":
        S.png.pop(int(b["id"]), None)
    return {"version": S.ver}


# One table: methods, path ({name} = a URL part), handler, and the config keys that point the app
# at it (their URL is the path, or the one given).
ROUTES = [
    ("GET", "/mobile.svc/v3/configurations", configurations, ""),
    ("GET", "/configurations", configurations, ""),
    ("GET", "/diff/{ver}", diff, {"api.update": "/diff/"}),
    ("GET", "/diff/{ver}/{kind}", diff, ""),
    ("GET", "/lastver/{ver}", lastver, {"api.lastver": "/lastver/"}),
    ("GET", "/version/{ver}", lambda S, r: {"server-data-version": S.ver}, {"api.last-version-service-link": "/version"}),
    ("GET", "/lookandfeel/{code}", look_and_feel, {"api.lookAndFeelURL": "/lookandfeel/"}),
    ("GET", "/events", lambda S, r: [pub(e, S.langs) for e in S.items("events").values() if not e.get("_private")], "api.get-free-accounts-url"),
    ("PUT", "/statistics", record("statistics", "platform", status=200), "api.statisticURL"),
    ("POST", "/devices", device, "notifications.register-device-link"),
    ("POST DELETE", "/devices/account", device_account, ""),
    ("POST", "/devices/unregister", device_unregister, "notifications.unregisterDeviceUrl"),
    ("POST", "/devices/{register-id}/language", device_language, "api.updateDeviceLocalizationUrl"),
    ("GET", "/tweets", lambda S, r: {"tweets": pub(list(S.items("tweets").values()), S.langs)}, "sn.tweetSourceURL sn.officialTweetSourceURL"),
    ("POST", "/email", record("emails", "email", "message"), "api.sendEmail"),
    ("POST", "/ratings", rate_schedule, "api.sendScheduleRatingUrl"),
    ("GET", "/img/{img}", image, {"api.image-provider-ex": "/img/{0}"}),
    ("GET", "/web/{page}", web, ""),
    ("GET", "/inbeacon/customer", inbeacon_customer, ""),
    ("GET", "/floors/{floor}", floor_map, ""),
    ("GET", "/files/{name}", lambda S, r: (200, pdf(r.p["name"]), {"Content-Type": "application/pdf"}), ""),
    ("POST", "/login", login, "api.externalloginurl"),
    ("POST", "/users/recover", recover, "mb.userPasswordRecover"),
    ("POST", "/users/register", register, "mb.userRegisterWithPassword mb.userCreate"),
    ("POST", "/users/social", social, "mb.userRegister-social"),
    ("GET PUT RESET", "/users/{id}", user, "mb.userEdit mb.userUpdateImage"),
    ("PUT", "/users/{id}/password", password, "mb.userUpdatePassword"),
    ("POST", "/users/{id}/favourites", user_field("_fav", "favoriteMessages"), "mb.userFavourite"),
    ("POST", "/users/{userId}/inbeacon", user_field("_beacon", "deviceId"), "mb.attachInBeaconDevice"),
    ("GET", "/users/{id}/friends", matches, "mb.userFriends"),
    ("GET", "/users/{Id}/schedules", lambda S, r: {"schedules": S.user(r.p["Id"]).get("_schedules", [])}, "api.userFavoriteSchedules"),
    ("POST DELETE", "/users/{id}/{net}", link, {"mb.user" + n: "/users/{id}/" + n.lower() for n in
                                                 ("Linkedin", "Twitter", "Facebook", "GooglePlus")}),
    ("GET", "/messages/{version}", lambda S, r: S.diff(["mm_messages", "twitter_messages", "logos"], int(r.p["version"]), every=True), "mb.messageGetList"),
    ("POST", "/messages", post_message, "mb.messagePost"),
    ("POST", "/private", post_private, "mb.privateMessageURL"),
    ("GET", "/private/{uid}/{ver}", private, ""),
    ("GET POST", "/invitations/{userId}", invitations, "api.networkingInvitationsUrl"),
    ("POST", "/invitation-review/{invitationId}", review, "api.networkingInvitationsReview"),
    ("GET", "/meetings/{userId}", meetings, "api.networkingMeetingsUrl"),
    ("GET", "/meetings/{userId}/times", meeting_times, "api.userMeetingsTimes"),
    ("GET", "/swipe/{userId}", swipe_list, "api.swipeUsersList"),
    ("POST", "/swipe/{userId}/rate", swipe_rate, "api.swipeRateUsersUrl"),
    ("GET", "/swipe/{userId}/matches", matches, "api.swipeMatchedUsersUrl"),
    ("GET", "/bucket/{userId}", goals, "api.bucketlist.getGoals"),
    ("POST", "/bucket/{userId}/goals", save_goal, "api.bucketlist.createGoal"),
    ("POST", "/bucket/{userId}/delete", delete_goal, "api.bucketlist.deleteGoal"),
    ("POST", "/polls/{pollId}/vote/{id}", vote, "api.poll.vote"),
    ("GET", "/polls/{pollId}/voted/{id}", voted, "api.poll.isVoted"),
    ("GET POST", "/timeline", timeline, "api.timeline.getMessagesOrCreateUrl"),
    ("GET DELETE", "/timeline/{timelineMessageId}", tl_details, "api.timeline.messageDetailsUrl"),
    ("POST", "/timeline/{timelineMessageId}/reactions", reaction, "api.timeline.createReactieUrl"),
    ("POST", "/timeline/{timelineMessageId}/cheers", cheers, "api.timeline.likeUrl"),
    ("POST", "/timeline/{timelineMessageId}/flag", flag, "api.timeline.flagMessageUrl"),
    ("POST", "/timeline/reactions/{reactionId}/flag", flag, "api.timeline.flagReactionUrl"),
    ("DELETE", "/timeline/reactions/{reactionId}", delete_reaction, "api.timeline.deleteReactionUrl"),
    ("POST", "/_admin/update", admin_update, ""),
    ("POST", "/_admin/delete", admin_delete, ""),
    ("GET", "/_requests", lambda S, r: [x for x in S.log if r.q.get("path", "") in x["path"]], ""),
    ("GET", "/_state", lambda S, r: dict(S.rec, version=S.ver, lookAndFeelVersion=S.lf_v), ""),
]
COMPILED = [(m.split(), re.compile(re.sub(r"\{([^}]+)\}", lambda g: "(?P<%s>[^/]+)" % re.sub(r"\W", "_", g.group(1)), p)), f)
            for m, p, f, _ in ROUTES]
USER_PARAMS = ("userId", "id", "Id", "uid")


class Handler(BaseHTTPRequestHandler):
    store, lock = None, threading.Lock()

    def log_message(self, *args):
        pass

    def handle_one(self):
        S = self.store
        url = urlsplit(self.path)
        method = self.headers.get("X-HTTP-Method-Override", self.command).upper()
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        try:
            body = json.loads(raw) if raw.strip() else None
        except ValueError:
            body = raw
        with self.lock:
            status, out, extra = self.dispatch(S, method, url.path, dict(parse_qsl(url.query)), body)
            if not url.path.startswith("/_"):
                S.log.append({"method": method, "path": url.path, "query": url.query, "headers": dict(self.headers),
                              "body": body if len(raw) < 2000 else "<%d bytes>" % len(raw),
                              "status": status})
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        if isinstance(out, (dict, list)):
            data, ctype = json.dumps(out).replace("{base}", base).encode(), "application/json; charset=utf-8"
        elif isinstance(out, str):
            data, ctype = out.replace("{base}", base).encode(), "text/html; charset=utf-8"
        else:
            data, ctype = out or b"", "application/octet-stream"
        self.send_response(status)
        extra.setdefault("Content-Type", ctype)
        for k, v in extra.items():
            self.send_header(k, v)
        if status not in (204, 304):
            self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if status not in (204, 304):
            self.wfile.write(data)

    def dispatch(self, S, method, path, query, body):
        found = False
        for methods, rx, fn in COMPILED:
            mt = rx.fullmatch(path)
            if not mt:
                continue
            found = True
            if method not in methods:
                continue
            r = Req(method, query, self.headers, body, mt.groupdict())
            try:
                for h in ("User-Id", "Connect-User-Id"):
                    if r.uid(h):
                        S.user(r.uid(h))
                for k in USER_PARAMS:
                    v = r.p.get(k)
                    if v is not None and v != "0":
                        S.user(v)
                    elif v == "0" and not r.h.get("User-Token"):
                        raise Err(401, "User-Token needed")
                res = fn(S, r)
            except Err as e:
                res = (e.status, {"error_id": e.status, "text": str(e)})
            except (KeyError, ValueError, TypeError) as e:
                res = (400, {"error_id": 400, "text": "Bad request: %s" % e})
            if not isinstance(res, tuple):
                res = (200, res) if res is not None else (204, None)
            return res[0], res[1], dict(res[2]) if len(res) > 2 else {}
        return (405, {"error_id": 405, "text": "Method not allowed"}, {}) if found else \
            (404, {"error_id": 404, "text": "No such path"}, {})

    do_GET = do_POST = do_PUT = do_DELETE = do_RESET = handle_one


def load(path):
    text = open(path, encoding="utf-8").read()
    today = datetime.date.today()

    def date(g):
        d = today + datetime.timedelta(days=int(g.group(2)))
        return d.strftime("%m/%d/%Y" if g.group(1) == "d" else "%d-%m-%Y")
    return json.loads(re.sub(r"\{([dD])(-?\d+)\}", date, text))


def main():
    ap = argparse.ArgumentParser(description="Stand-in event content server")
    ap.add_argument("--port", type=int, default=8082)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = ap.parse_args()
    Handler.store = Store(load(args.data))
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    httpd.daemon_threads = True
    print("content listening on %d" % httpd.server_port, flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
