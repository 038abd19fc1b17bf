#!/usr/bin/env python3
"""Stand-in for the seller API servers, for tests and local runs.

One HTTPS process (default 127.0.0.1:443) answers for four host names, told apart by the
Host header; the certificate is the stand-in one that stubs/start makes:
  api.sellerhub.example    POST /api/v1/token, POST /api/v1/merchant/pushtoken,
                           GET /api/v1/search, GET /api/product,
                           GET /api/v1/merchant/notifications
  merchant-chat.example    POST /oyetalk/rest/soldelor/sdk/create/merchant
  chat-api.example         POST /api/chat (update merchant), PUT /api/chat (chat status)
  cdn.marketplace.example  GET /images/<name>.png, GET /images/<name>.gif (placeholders)

The answers follow the wire contracts the app is written against. Calls that need a token
take "Authorization: Bearer <token>" with a token this process issued and that has not expired;
otherwise they answer HTTP 200 {"status":"403","message":"Invalid token"}.
Products come from stubs/catalogue.json, notifications from stubs/notifications.json; state
(tokens, merchants, chat status, push tokens) is kept in memory.

Python 3.11 standard library only.
"""

import argparse
import hashlib
import json
import logging
import os
import secrets
import ssl
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

log = logging.getLogger("seller")

HERE = os.path.dirname(os.path.abspath(__file__))
API_HOST = "api.sellerhub.example"
MERCHANT_HOST = "merchant-chat.example"
CHAT_API_HOST = "chat-api.example"
CDN_HOST = "cdn.marketplace.example"
PAGE_SIZE = 10


# ----- placeholder images -------------------------------------------------------------------

def colour_for(name):
    """A stable mid-tone colour for a name."""
    digest = hashlib.sha256(name.encode("utf-8")).digest()
    return tuple(64 + b % 160 for b in digest[:3])


def png_square(rgb, size=48):
    """A solid-colour RGB PNG."""
    row = b"\x00" + bytes(rgb) * size
    raw = row * size

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff))

    header = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header)
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def gif_square(rgb, size=48):
    """A solid-colour GIF89a.

    The LZW stream sends a clear code before every pair of pixel codes, so the code table
    never grows past its first entry and every code stays 3 bits wide.
    """
    codes = []
    for i in range(size * size):
        if i % 2 == 0:
            codes.append(4)          # clear
        codes.append(0)              # palette index 0
    codes.append(5)                  # end of information
    bits = 0
    nbits = 0
    out = bytearray()
    for code in codes:
        bits |= code << nbits
        nbits += 3
        while nbits >= 8:
            out.append(bits & 0xff)
            bits >>= 8
            nbits -= 8
    if nbits:
        out.append(bits & 0xff)
    blocks = bytearray()
    for i in range(0, len(out), 255):
        part = out[i:i + 255]
        blocks.append(len(part))
        blocks += part
    blocks.append(0)
    return (b"GIF89a" + struct.pack("<HHBBB", size, size, 0x80, 0, 0)
            + bytes(rgb) + b"\x00\x00\x00"
            + b"," + struct.pack("<HHHHB", 0, 0, size, size, 0)
            + b"\x02" + bytes(blocks) + b";")


# ----- state --------------------------------------------------------------------------------

class SellerState:
    def __init__(self, catalogue, notifications, token_seconds):
        self.lock = threading.Lock()
        self.catalogue = catalogue
        self.notifications = notifications
        self.token_seconds = token_seconds
        self.tokens = {}         # token -> (mid, expiry in s)
        self.merchants = {}      # hbId -> merchant dict
        self.chat_status = {}    # hbId -> "0" / "1" / "3" (disabled by the merchant)
        self.push_tokens = {}    # company_id -> {"push_token", "device"}

    def issue_token(self, mid):
        token = secrets.token_hex(20)
        with self.lock:
            self.tokens[token] = (mid, time.time() + self.token_seconds)
        return token

    def token_valid(self, authorization):
        parts = (authorization or "").split()
        if len(parts) != 2 or parts[0].lower() != "bearer":
            return False
        with self.lock:
            entry = self.tokens.get(parts[1])
            return entry is not None and time.time() < entry[1]


def hb_id_for(mid):
    """The chat profile id of a merchant: the same for the same merchant id."""
    digest = hashlib.sha256(("merchant:" + mid).encode("utf-8")).hexdigest()
    return str(10000000 + int(digest, 16) % 90000000)


def page_of(items, page):
    start = (page - 1) * PAGE_SIZE
    return items[start:start + PAGE_SIZE], start + PAGE_SIZE < len(items)


def image_url(name, scheme=True):
    url = "%s/images/%s.png" % (CDN_HOST, name)
    return "https://" + url if scheme else url


# ----- HTTP ---------------------------------------------------------------------------------

class SellerHandler(BaseHTTPRequestHandler):
    server_version = "SellerStandIn/1.0"
    state = None

    def log_message(self, fmt, *args):
        headers = getattr(self, "headers", None)
        log.info("%s %s %s", self.address_string(), headers.get("Host") if headers else "-",
                 fmt % args)

    def host(self):
        return (self.headers.get("Host") or "").split(":")[0].lower()

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def json_body(self):
        try:
            obj = json.loads(self.read_body().decode("utf-8") or "{}")
        except ValueError:
            return None
        return obj if isinstance(obj, dict) else None

    def send_bytes(self, data, content_type, status=200):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def send_json(self, obj, status=200):
        self.send_bytes(json.dumps(obj, ensure_ascii=False).encode("utf-8"),
                        "application/json; charset=utf-8", status)

    def not_found(self):
        self.send_json({"status": "404", "message": "Not found"}, 404)

    def authorised(self):
        if self.state.token_valid(self.headers.get("Authorization")):
            return True
        self.send_json({"status": "403", "message": "Invalid token"})
        return False

    def route(self):
        url = urlsplit(self.path)
        return (self.host(), self.command, url.path.rstrip("/") or "/"), parse_qs(url.query)

    def do_GET(self):
        (host, _, path), query = self.route()
        if host == API_HOST and path == "/api/v1/search":
            if self.authorised():
                self.search(query)
        elif host == API_HOST and path == "/api/product":
            if self.authorised():
                self.product_list()
        elif host == API_HOST and path == "/api/v1/merchant/notifications":
            if self.authorised():
                self.notification_list(query)
        elif host == CDN_HOST and path.startswith("/images/"):
            self.image(path[len("/images/"):])
        else:
            self.not_found()

    do_HEAD = do_GET

    def do_POST(self):
        (host, _, path), _ = self.route()
        if host == API_HOST and path == "/api/v1/token":
            self.token()
        elif host == MERCHANT_HOST and path == "/oyetalk/rest/soldelor/sdk/create/merchant":
            self.create_merchant()
        elif host == CHAT_API_HOST and path == "/api/chat":
            if self.authorised():
                self.update_merchant()
        elif host == API_HOST and path == "/api/v1/merchant/pushtoken":
            if self.authorised():
                self.push_token()
        else:
            self.not_found()

    def do_PUT(self):
        (host, _, path), _ = self.route()
        if host == CHAT_API_HOST and path == "/api/chat":
            if self.authorised():
                self.chat_status()
        else:
            self.not_found()

    # ----- endpoints ------------------------------------------------------------------------

    def token(self):
        body = self.json_body()
        mid = str((body or {}).get("mid") or "").strip()
        if not mid or mid == "null":
            self.send_json({"status": "400", "message": "mid is required"})
            return
        token = self.state.issue_token(mid)
        log.info("token for merchant %s", mid)
        self.send_json({"status": "200", "data": {"access_token": token, "token_type": "Bearer",
                                                  "expires_in": self.state.token_seconds}})

    def create_merchant(self):
        body = self.json_body() or {}
        missing = [k for k in ("vendorKey", "mId") if not str(body.get(k) or "").strip()]
        if missing:
            self.send_json({"code": "400",
                            "errors": [{"message": "missing " + ", ".join(missing)}]})
            return
        mid = str(body["mId"]).strip()
        hb_id = hb_id_for(mid)
        with self.state.lock:
            merchant = self.state.merchants.setdefault(hb_id, {"hbId": hb_id})
            merchant.update({"mId": mid, "vendorKey": body.get("vendorKey"),
                             "fName": body.get("fName"), "lName": body.get("lName"),
                             "mName": body.get("mName")})
        log.info("merchant %s is chat profile %s", mid, hb_id)
        self.send_json({"code": "200", "data": {"hbId": hb_id}})

    def update_merchant(self):
        body = self.json_body() or {}
        hb_id = str(body.get("hb_id") or "").strip()
        if not hb_id:
            self.send_json({"code": "400", "errors": [{"message": "hb_id is required"}]})
            return
        with self.state.lock:
            merchant = self.state.merchants.setdefault(hb_id, {"hbId": hb_id})
            merchant.update({"company_id": body.get("company_id"), "source": body.get("source")})
        log.info("merchant %s updated: company %s", hb_id, body.get("company_id"))
        self.send_json({"code": "200", "data": {"hbId": hb_id, "msg": "Merchant updated"}})

    def chat_status(self):
        body = self.json_body() or {}
        hb_id = str(body.get("hb_id") or "").strip()
        status = str(body.get("status_to") if body.get("status_to") is not None else "").strip()
        if not hb_id or status not in ("0", "1", "3"):
            self.send_json({"code": "400",
                            "errors": [{"message": "hb_id and status_to (0, 1 or 3) are required"}]})
            return
        with self.state.lock:
            self.state.chat_status[hb_id] = status
        log.info("chat of %s is now %s (client %s)", hb_id, status, body.get("client"))
        self.send_json({"code": "200", "data": {
            "final_chat_status": status, "current_chat_status": status,
            "msg": "Chat enabled" if status == "1" else "Chat disabled"}})

    def push_token(self):
        body = self.json_body() or {}
        company = str(body.get("company_id") or "").strip()
        push = str(body.get("push_token") or "").strip()
        if not company or not push:
            self.send_json({"status": "400", "message": "company_id and push_token are required"})
            return
        with self.state.lock:
            self.state.push_tokens[company] = {"push_token": push, "device": body.get("device")}
        log.info("push token of %s saved", company)
        self.send_json({"status": "200", "message": "Token saved"})

    @staticmethod
    def page_number(query):
        try:
            return max(1, int(query.get("page", ["1"])[0]))
        except ValueError:
            return 1

    def search(self, query):
        q = query.get("q", [""])[0]
        company = query.get("company_id", [""])[0]
        page = self.page_number(query)
        found = [p for p in self.state.catalogue if q.lower() in p["product"].lower()]
        items, more = page_of(found, page)
        products = [{"product_id": p["product_id"], "product": p["product"],
                     "price": p["price"], "quantity": p["quantity"], "is_cod": p["is_cod"],
                     "last_update": p["last_update"], "image": image_url(p["image"])}
                    for p in items]
        next_url = ""
        if more:
            next_url = "https://%s/api/v1/search?q=%s&company_id=%s&page=%d" % (
                API_HOST, quote(q, safe=""), quote(company, safe=""), page + 1)
        self.send_json({"status": "200", "data": {"products": products},
                        "extra": {"next": next_url}})

    def product_list(self):
        self.send_json({"status": "200", "data": [
            {"product_id": p["product_id"], "product_name": p["product"],
             "image": image_url(p["image"], scheme=False)} for p in self.state.catalogue]})

    def notification_list(self, query):
        company = query.get("company_id", [""])[0]
        page = self.page_number(query)
        items, more = page_of(self.state.notifications, page)
        next_url = ""
        if more:
            next_url = "https://%s/api/v1/merchant/notifications?company_id=%s&page=%d" % (
                API_HOST, quote(company, safe=""), page + 1)
        self.send_json({"status": "200", "data": [
            {"title": n["title"], "push_message": n["push_message"],
             "created_at": n["created_at"]} for n in items], "extra": {"next": next_url}})

    def image(self, name):
        stem, dot, ext = name.rpartition(".")
        if not dot or not stem or "/" in stem:
            self.not_found()
        elif ext == "png":
            self.send_bytes(png_square(colour_for(stem)), "image/png")
        elif ext == "gif":
            self.send_bytes(gif_square((200, 200, 200) if stem == "no_image"
                                       else colour_for(stem)), "image/gif")
        else:
            self.not_found()


class SellerServer(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        log.info("%s: %s", client_address[0], sys.exc_info()[1])


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


def main():
    parser = argparse.ArgumentParser(description="Stand-in seller API server for tests.")
    parser.add_argument("--bind", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=443)
    parser.add_argument("--cert", default=os.path.join(HERE, "run", "cert.pem"))
    parser.add_argument("--key", default=os.path.join(HERE, "run", "key.pem"))
    parser.add_argument("--token-seconds", type=int, default=3600,
                        help="lifetime of issued tokens (expires_in)")
    args = parser.parse_args()

    logging.basicConfig(level=logging.INFO, format="%(asctime)s %(name)s %(message)s")
    catalogue = [{k: str(v) for k, v in p.items()} for p in load("catalogue.json")]
    notifications = [{k: str(v) for k, v in n.items()} for n in load("notifications.json")]
    SellerHandler.state = SellerState(catalogue, notifications, args.token_seconds)

    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    server = SellerServer((args.bind, args.port), SellerHandler)
    # the handshake runs in each request's thread, on its first read
    server.socket = context.wrap_socket(server.socket, server_side=True,
                                        do_handshake_on_connect=False)
    log.info("seller stand-in: https on %s:%d for %s", args.bind, args.port,
             ", ".join((API_HOST, MERCHANT_HOST, CHAT_API_HOST, CDN_HOST)))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
