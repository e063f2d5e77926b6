#!/usr/bin/env python3
"""Stand-in for the dealer webshop REST service that the dealer module talks to.

It replaces the server behind com.syrovex.doubler.rest.RestClient.BASE_URL
("https://webshop.example/mobileservice.svc/"), which cannot be had, with a small working
server on 127.0.0.1. It serves the 13 endpoints of com.syrovex.doubler.rest.ApiService under
/mobileservice.svc/ (matched without regard to case), with the JSON shapes of the app's models
(rest/model) and requests (rest/request): every answer is the envelope
{"success": bool, "errors": [{"internal_message", "user_message", "code": "<101..107>"}],
"data": ...}, always with HTTP 200 so that Retrofit hands the body to the app.

Users, their open order lines, invoices, shipping companies, automatic-shipment values and
monitor flags are kept in memory, seeded from data.json (beside this file, or --data). Invoice
dates are given there as days before the day the server starts. Every answer is computed from
that state: logins are checked against the stored users, tokens expire, invoices are filtered by
age, order totals are summed from the lines, ship-now moves the in-warehouse lines into a new
invoice, and settings are stored and returned.

Besides the API it serves:
  GET /files/<invoice_number>.pdf   a one-page PDF of the invoice (the invoices' pdf_link)
  GET /track/<tracking_number>      a small HTML page (the tracking numbers' url)
  GET /_requests[?endpoint=name]    the requests received so far, as JSON (for tests);
  DELETE /_requests                 forgets them.

Start: python3 stubs/webshop/server.py --port 8081   (port 0 picks a free port)
It prints "webshop listening on <port>" once it accepts connections.
Standard library only.
"""

import argparse
import copy
import datetime
import json
import os
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

BASE_PATH = "/mobileservice.svc/"
LANGUAGES = ("en", "nl", "de", "fr", "es")
SERVER_DATE_FORMAT = "%d-%m-%Y"  # DoubleRDbAdapter.SERVER_DATE_PATTERN "dd-MM-yyyy"

# ApiErrorType: code and symbolic name
AUTH_FAILED = (101, "auth_failed")
NO_SUCH_USER = (102, "no_such_user")
USER_NO_DISPATCH = (103, "user_no_dispatch")
USER_SHIPPED_TODAY = (104, "user_already_shipped_today")
TOKEN_INVALID = (105, "token_invalid")
TOKEN_EXPIRED = (106, "token_expired")
INTERNAL_EXCEPTION = (107, "internal_exception")


class ApiError(Exception):
    """An answer with success=false. message_key picks the user_message from data.json."""

    def __init__(self, error_type, message_key, detail, lang="en", **fmt):
        super().__init__(detail)
        self.error_type = error_type
        self.message_key = message_key
        self.detail = detail
        self.lang = lang
        self.fmt = fmt


def language_of(culture):
    """"de_DE" / "de-DE" / "de" -> "de"; anything else than the five languages -> "en"."""
    if not culture:
        return "en"
    lang = str(culture).replace("-", "_").split("_")[0].lower()
    return lang if lang in LANGUAGES else "en"


def as_int(value, name):
    if value is None or value == "":
        return None
    try:
        return int(value)
    except (TypeError, ValueError):
        raise ApiError(INTERNAL_EXCEPTION, "internal_exception", "%s is not a number: %r" % (name, value))


def as_float(value, name):
    try:
        return float(value)
    except (TypeError, ValueError):
        raise ApiError(INTERNAL_EXCEPTION, "internal_exception", "%s is not a number: %r" % (name, value))


def money(value):
    return round(value + 0.0, 2)


class Webshop:
    """The shop's state and the computation of every answer. All access holds self.lock."""

    def __init__(self, data):
        self.lock = threading.RLock()
        self.today = datetime.date.today()
        self.default_token_life = int(data.get("default_token_life_seconds", 86400))
        shipment = data.get("shipment", {})
        hour, minute = (int(x) for x in shipment.get("cutoff", "16:00").split(":"))
        self.cutoff = datetime.time(hour, minute)
        self.period_seconds = int(shipment.get("period_seconds", 86400))
        self.statuses = {s["id"]: s for s in data["statuses"]}
        self.companies = {c["id"]: c for c in data["shipping_companies"]}
        self.messages = data["messages"]
        self.users = {}
        for seed in data["users"]:
            user = copy.deepcopy(seed)
            user["language"] = language_of(user.get("culture"))
            user["device_tokens"] = []
            user["shipments"] = []
            for invoice in user["invoices"]:
                invoice["date"] = self.today - datetime.timedelta(days=int(invoice.pop("days_ago")))
            self.users[user["username"].lower()] = user
        self.sessions = {}  # token -> {"user", "expires", "device_id", "device_token", "platform"}
        self.requests = []

    # ----- helpers

    def message(self, key, lang, **fmt):
        texts = self.messages.get(key) or self.messages["internal_exception"]
        text = texts.get(lang) or texts["en"]
        return text.format(**fmt) if fmt else text

    def localizations(self, key, **fmt):
        return [{"key": key, "lang": lang, "value": self.message(key, lang, **fmt)} for lang in LANGUAGES]

    def authenticate(self, token, add_life_seconds=None):
        """The user the token belongs to; TOKEN_INVALID / TOKEN_EXPIRED otherwise.
        addTokenLifeSeconds, when sent, keeps the token alive at least that long from now."""
        if not token:
            raise ApiError(TOKEN_INVALID, "token_invalid", "no token was sent")
        session = self.sessions.get(token)
        if session is None:
            raise ApiError(TOKEN_INVALID, "token_invalid", "unknown token")
        user = session["user"]
        now = time.time()
        if session["expires"] < now:
            raise ApiError(TOKEN_EXPIRED, "token_expired",
                           "token expired %d s ago" % int(now - session["expires"]), user["language"])
        if add_life_seconds:
            session["expires"] = max(session["expires"], now + int(add_life_seconds))
        return user, session

    def order_line(self, user, line):
        status = self.statuses[line["status_id"]]
        return {
            "part_number": line["part_number"],
            "delivery_speed": line["delivery_speed"],
            "price": money(line["price"]),
            "quantity": line["quantity"],
            "in_warehouse": bool(status["in_warehouse"]),
            "is_monitored": bool(line["is_monitored"]),
            "notes": line["notes"],
            "status_text": status["text"].get(user["language"], status["text"]["en"]),
            "status_id": status["id"],
            "description": line["description"],
            "localizations": [{"key": status["key"], "lang": lang, "value": status["text"][lang]}
                              for lang in LANGUAGES if lang in status["text"]],
        }

    def warehouse_lines(self, user):
        return [line for line in user["orders"] if self.statuses[line["status_id"]]["in_warehouse"]]

    def shipped_today(self, user):
        return any(s["date"] == datetime.date.today() for s in user["shipments"])

    def seconds_till_cutoff(self):
        now = datetime.datetime.now()
        cutoff = datetime.datetime.combine(now.date(), self.cutoff)
        if cutoff <= now:
            cutoff += datetime.timedelta(seconds=self.period_seconds)
        return int((cutoff - now).total_seconds())

    def user_companies(self, user):
        return [{"id": cid, "name": self.companies[cid]["name"]} for cid in user["shipping_companies"]]

    def invoice_line(self, invoice, base_url):
        return {
            "invoice_id": invoice["invoice_id"],
            "invoice_number": invoice["invoice_number"],
            "date": invoice["date"].strftime(SERVER_DATE_FORMAT),
            "pdf_link": "%s/files/%s.pdf" % (base_url, quote(invoice["invoice_number"])),
            "total": money(invoice["total"]),
            "tracking_numbers": [{"number": t["number"],
                                  "url": "%s/track/%s" % (base_url, quote(t["number"]))}
                                 for t in invoice["tracking"]],
        }

    def find_invoice(self, invoice_number):
        for user in self.users.values():
            for invoice in user["invoices"]:
                if invoice["invoice_number"] == invoice_number:
                    return user, invoice
        return None, None

    def find_tracking(self, number):
        for user in self.users.values():
            for invoice in user["invoices"]:
                for tracking in invoice["tracking"]:
                    if tracking["number"] == number:
                        return user, invoice, tracking
        return None, None, None

    # ----- endpoints; each returns the "data" of a successful answer, or raises ApiError

    def login(self, query, body, base_url):
        culture = body.get("culture")
        lang = language_of(culture)
        username = str(body.get("username") or "")
        user = self.users.get(username.lower())
        if user is None:
            raise ApiError(NO_SUCH_USER, "no_such_user", "no user %r" % username, lang)
        if body.get("password") != user["password"]:
            raise ApiError(AUTH_FAILED, "auth_failed", "wrong password for %r" % username, lang)
        life = as_int(body.get("tokenLifeSeconds"), "tokenLifeSeconds") or 0
        if life <= 0:
            life = self.default_token_life
        token = secrets.token_hex(16)
        self.sessions[token] = {
            "user": user,
            "expires": time.time() + life,
            "device_id": body.get("deviceId"),
            "device_token": body.get("deviceToken"),
            "platform": body.get("platform"),
        }
        if culture:
            user["culture"] = culture
            user["language"] = lang
        if body.get("deviceToken") and body["deviceToken"] not in user["device_tokens"]:
            user["device_tokens"].append(body["deviceToken"])
        return token

    def orders(self, query, body, base_url):
        user, _ = self.authenticate(query.get("token"), as_int(query.get("addTokenLifeSeconds"), "addTokenLifeSeconds"))
        lang = user["language"]
        lines = [self.order_line(user, line) for line in user["orders"]]
        total = sum(line["price"] * line["quantity"] for line in user["orders"])
        in_warehouse = sum(line["price"] * line["quantity"] for line in self.warehouse_lines(user))
        if self.shipped_today(user):
            available, reason = False, self.message("user_already_shipped_today", lang)
        elif not self.warehouse_lines(user):
            available, reason = False, self.message("user_no_dispatch", lang)
        else:
            available, reason = True, ""
        fee = available and in_warehouse < user["free_shipping_from"]
        return {
            "user_shippping_companies": self.user_companies(user),
            "is_ship_button_available": available,
            "ship_button_no_available_reason": reason,
            "ship_button_confirm_note": self.message("ship_fee_note", lang, fee=user["shipping_fee"]) if fee else "",
            "ship_button_confirm_fee": fee,
            "ship_button_confirm_text": self.message("ship_fee_confirm", lang, total=in_warehouse,
                                                     free=user["free_shipping_from"],
                                                     fee=user["shipping_fee"]) if fee else "",
            "order_lines": lines,
            "order_total": money(total),
            "order_total_in_warehouse": money(in_warehouse),
            "seconds_till_next_shipment": self.seconds_till_cutoff(),
            "next_shipment_period_duration": self.period_seconds,
        }

    def invoices(self, query, body, base_url):
        user, _ = self.authenticate(query.get("token"), as_int(query.get("addTokenLifeSeconds"), "addTokenLifeSeconds"))
        days = as_int(query.get("days"), "days")
        today = datetime.date.today()
        chosen = [i for i in user["invoices"]
                  if days is None or i["date"] >= today - datetime.timedelta(days=days)]
        chosen.sort(key=lambda i: (i["date"], i["invoice_id"]), reverse=True)
        return {
            "user_payment_method": user["payment_method"],
            "user_show_balance": bool(user["show_balance"]),
            "user_balance": money(user["balance"]),
            "invoice_lines": [self.invoice_line(i, base_url) for i in chosen],
        }

    def monitorpart(self, query, body, base_url):
        user, _ = self.authenticate(body.get("token"))
        part = body.get("partnumber")
        status_id = as_int(body.get("status_id"), "status_id")
        lines = [l for l in user["orders"] if l["part_number"] == part and l["status_id"] == status_id]
        if not lines:
            raise ApiError(INTERNAL_EXCEPTION, "part_not_found",
                           "no order line %r with status %r" % (part, status_id), user["language"])
        for line in lines:
            line["is_monitored"] = bool(body.get("isMonitored"))
        return None

    def shipnow(self, query, body, base_url):
        user, _ = self.authenticate(body.get("token"))
        lang = user["language"]
        company_id = as_int(body.get("shippingCompany"), "shippingCompany")
        if company_id not in user["shipping_companies"]:
            raise ApiError(INTERNAL_EXCEPTION, "unknown_company", "shipping company %r is not the user's" % company_id, lang)
        if self.shipped_today(user):
            raise ApiError(USER_SHIPPED_TODAY, "user_already_shipped_today", "already shipped today", lang)
        lines = self.warehouse_lines(user)
        if not lines:
            raise ApiError(USER_NO_DISPATCH, "user_no_dispatch", "no order line is in the warehouse", lang)
        goods = sum(l["price"] * l["quantity"] for l in lines)
        fee = user["shipping_fee"] if goods < user["free_shipping_from"] else 0.0
        total = money(goods + fee)
        # the next id and number of the user's own series, skipping any another user holds
        taken_ids = {i["invoice_id"] for u in self.users.values() for i in u["invoices"]}
        taken_numbers = {i["invoice_number"] for u in self.users.values() for i in u["invoices"]}
        invoice_id = max([i["invoice_id"] for i in user["invoices"]] + [0]) + 1
        while invoice_id in taken_ids:
            invoice_id += 1
        number = max([int(i["invoice_number"]) for i in user["invoices"] if i["invoice_number"].isdigit()] + [40000000]) + 1
        while str(number) in taken_numbers:
            number += 1
        invoice_number = str(number)
        company = self.companies[company_id]
        tracking = "%s%s01" % (company["tracking_prefix"], invoice_number)
        user["invoices"].append({"invoice_id": invoice_id, "invoice_number": invoice_number,
                                 "date": datetime.date.today(), "total": total,
                                 "tracking": [{"number": tracking, "company": company_id}]})
        user["orders"] = [l for l in user["orders"] if not any(l is s for s in lines)]
        user["balance"] = money(user["balance"] - total)
        count = sum(l["quantity"] for l in lines)
        user["shipments"].append({"date": datetime.date.today(), "time": time.time(), "company": company_id,
                                  "note": body.get("note"), "lines": lines, "fee": fee, "total": total,
                                  "invoice_number": invoice_number})
        fmt = dict(count=count, company=company["name"], invoice=invoice_number, total=total)
        return {"text": self.message("ship_done", lang, **fmt),
                "localizations": self.localizations("ship_done", **fmt)}

    def monitorinvoices(self, query, body, base_url):
        user, _ = self.authenticate(body.get("token"))
        user["monitor_invoices"] = bool(body.get("isMonitored"))
        return None

    def invoicesmonitored(self, query, body, base_url):
        user, _ = self.authenticate(query.get("token"))
        return bool(user["monitor_invoices"])

    def updatedevicetoken(self, query, body, base_url):
        user, session = self.authenticate(body.get("token"))
        device_token = body.get("deviceToken")
        session["device_token"] = device_token
        if device_token and device_token not in user["device_tokens"]:
            user["device_tokens"].append(device_token)
        return None

    def getautoshipping(self, query, body, base_url):
        user, _ = self.authenticate(query.get("token"))
        auto = user["auto_shipping"]
        return {"min": auto["min"], "max": auto["max"], "current_value": auto["current_value"],
                "allowed": bool(auto["allowed"]), "user_shippping_companies": self.user_companies(user)}

    def setautoshipping(self, query, body, base_url):
        user, _ = self.authenticate(body.get("token"), as_int(body.get("addTokenLifeSeconds"), "addTokenLifeSeconds"))
        auto = user["auto_shipping"]
        value = as_float(body.get("value", 0), "value")
        company_id = as_int(body.get("shippingCompany"), "shippingCompany") or 0
        if value != 0:
            if not auto["allowed"]:
                raise ApiError(INTERNAL_EXCEPTION, "autoship_not_allowed", "automatic shipment is not allowed",
                               user["language"])
            if value < auto["min"] or value > auto["max"]:
                raise ApiError(INTERNAL_EXCEPTION, "autoship_out_of_range",
                               "value %s outside [%s, %s]" % (value, auto["min"], auto["max"]),
                               user["language"], min=auto["min"], max=auto["max"])
        if company_id and company_id not in user["shipping_companies"]:
            raise ApiError(INTERNAL_EXCEPTION, "unknown_company", "shipping company %r is not the user's" % company_id,
                           user["language"])
        auto["current_value"] = value
        if company_id:
            auto["shipping_company"] = company_id
        return None

    def monitorallorders(self, query, body, base_url):
        user, _ = self.authenticate(body.get("token"))
        user["monitor_all_orders"] = bool(body.get("isMonitored"))
        return None

    def allordersmonitored(self, query, body, base_url):
        user, _ = self.authenticate(query.get("token"))
        return bool(user["monitor_all_orders"])

    def setlanguage(self, query, body, base_url):
        user, _ = self.authenticate(body.get("token"))
        culture = body.get("culture")
        if culture:
            user["culture"] = culture
            user["language"] = language_of(culture)
        return None

    ENDPOINTS = {
        "login": ("POST", login),
        "orders": ("GET", orders),
        "invoices": ("GET", invoices),
        "monitorpart": ("POST", monitorpart),
        "shipnow": ("POST", shipnow),
        "monitorinvoices": ("POST", monitorinvoices),
        "invoicesmonitored": ("GET", invoicesmonitored),
        "updatedevicetoken": ("POST", updatedevicetoken),
        "getautoshipping": ("GET", getautoshipping),
        "setautoshipping": ("POST", setautoshipping),
        "monitorallorders": ("POST", monitorallorders),
        "allordersmonitored": ("GET", allordersmonitored),
        "setlanguage": ("POST", setlanguage),
    }

    def call(self, name, method, query, body, base_url):
        """The envelope answering one API request."""
        with self.lock:
            try:
                if name not in self.ENDPOINTS:
                    raise ApiError(INTERNAL_EXCEPTION, "internal_exception", "unknown endpoint %r" % name)
                wanted, handler = self.ENDPOINTS[name]
                if method != wanted:
                    raise ApiError(INTERNAL_EXCEPTION, "internal_exception", "%s expects %s" % (name, wanted))
                if not isinstance(body, dict):
                    raise ApiError(INTERNAL_EXCEPTION, "internal_exception", "the body is not a JSON object")
                data = handler(self, query, body, base_url)
                return {"success": True, "errors": [], "data": data}
            except ApiError as e:
                code, symbol = e.error_type
                return {"success": False,
                        "errors": [{"internal_message": "%s: %s" % (symbol, e.detail),
                                    "user_message": self.message(e.message_key, e.lang, **e.fmt),
                                    "code": str(code)}],
                        "data": None}

    def record(self, entry):
        with self.lock:
            entry["seq"] = len(self.requests) + 1
            self.requests.append(entry)


def invoice_pdf(user, invoice):
    """A one-page PDF (Helvetica text) naming the invoice."""
    lines = [
        ("F2", 20, "Invoice %s" % invoice["invoice_number"]),
        ("F1", 12, ""),
        ("F1", 12, "Customer: %s" % user["name"]),
        ("F1", 12, "Date: %s" % invoice["date"].strftime(SERVER_DATE_FORMAT)),
        ("F1", 12, "Total: EUR %.2f" % invoice["total"]),
    ]
    for tracking in invoice["tracking"]:
        lines.append(("F1", 12, "Tracking number: %s" % tracking["number"]))

    def pdf_text(s):
        return s.encode("latin-1", "replace").replace(b"\\", b"\\\\").replace(b"(", b"\\(").replace(b")", b"\\)")

    stream = b"BT\n72 770 Td\n"
    for i, (font, size, text) in enumerate(lines):
        if i:
            stream += b"0 -22 Td\n"
        stream += b"/%s %d Tf (%s) Tj\n" % (font.encode(), size, pdf_text(text))
    stream += b"ET\n"
    objects = [
        b"<< /Type /Catalog /Pages 2 0 R >>",
        b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
        b"/Resources << /Font << /F1 4 0 R /F2 5 0 R >> >> /Contents 6 0 R >>",
        b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>",
        b"<< /Length %d >>\nstream\n%sendstream" % (len(stream), stream),
    ]
    out = b"%PDF-1.4\n"
    offsets = []
    for number, obj in enumerate(objects, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n%s\nendobj\n" % (number, obj)
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)
    for offset in offsets:
        out += b"%010d 00000 n \n" % offset
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)
    return out


def tracking_html(shop, invoice, tracking):
    company = shop.companies.get(tracking["company"], {"name": "?"})
    days = (datetime.date.today() - invoice["date"]).days
    state = "Delivered" if days >= 2 else ("In transit" if days == 1 else "Picked up")
    return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Tracking %s</title></head>\n"
            "<body><h1>Tracking %s</h1><p>Carrier: %s</p><p>Invoice: %s</p><p>Sent: %s</p>"
            "<p>Status: %s</p></body></html>\n"
            % (tracking["number"], tracking["number"], company["name"], invoice["invoice_number"],
               invoice["date"].strftime(SERVER_DATE_FORMAT), state)).encode("utf-8")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "webshop-stand-in/1.0"
    shop = None
    verbose = False

    def log_message(self, fmt, *args):
        if self.verbose:
            sys.stderr.write("webshop: " + (fmt % args) + "\n")

    def base_url(self):
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        return "http://" + host

    def send(self, status, content_type, payload):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(payload)

    def send_json(self, status, obj):
        self.send(status, "application/json; charset=utf-8", json.dumps(obj, ensure_ascii=False).encode("utf-8"))

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def handle_any(self):
        parts = urlsplit(self.path)
        path = unquote(parts.path)
        query = {k: v[-1] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        raw = self.read_body()

        if path.lower().startswith(BASE_PATH):
            name = path[len(BASE_PATH):].strip("/").lower()
            body = {}
            if raw:
                try:
                    body = json.loads(raw.decode("utf-8"))
                except (UnicodeDecodeError, ValueError):
                    body = None
            answer = self.shop.call(name, self.command, query, body, self.base_url())
            self.shop.record({"time": time.strftime("%Y-%m-%dT%H:%M:%S"), "method": self.command,
                              "endpoint": name, "path": parts.path, "query": query,
                              "body": body if body is not None else raw.decode("utf-8", "replace"),
                              "success": answer["success"],
                              "code": answer["errors"][0]["code"] if answer["errors"] else None})
            self.send_json(200, answer)
            return

        if path == "/_requests":
            if self.command == "DELETE":
                with self.shop.lock:
                    self.shop.requests.clear()
                self.send_json(200, {"requests": []})
                return
            with self.shop.lock:
                chosen = [r for r in self.shop.requests
                          if "endpoint" not in query or r["endpoint"] == query["endpoint"].lower()]
                self.send_json(200, {"requests": chosen})
            return

        if self.command in ("GET", "HEAD") and path.startswith("/files/") and path.endswith(".pdf"):
            with self.shop.lock:
                user, invoice = self.shop.find_invoice(path[len("/files/"):-len(".pdf")])
                if invoice is not None:
                    self.send(200, "application/pdf", invoice_pdf(user, invoice))
                    return

        if self.command in ("GET", "HEAD") and path.startswith("/track/"):
            with self.shop.lock:
                user, invoice, tracking = self.shop.find_tracking(path[len("/track/"):])
                if tracking is not None:
                    self.send(200, "text/html; charset=utf-8", tracking_html(self.shop, invoice, tracking))
                    return

        self.send(404, "text/plain; charset=utf-8", b"not found\n")

    do_GET = do_POST = do_DELETE = do_HEAD = handle_any


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in for the dealer webshop REST service.")
    parser.add_argument("--port", type=int, default=8081, help="port on 127.0.0.1 (0 = a free one)")
    parser.add_argument("--data", default=os.path.join(here, "data.json"), help="seed data file")
    parser.add_argument("--verbose", action="store_true", help="log each request to stderr")
    args = parser.parse_args()

    with open(args.data, encoding="utf-8") as f:
        Handler.shop = Webshop(json.load(f))
    Handler.verbose = args.verbose
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("webshop listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
