#!/usr/bin/env python3
"""Stand-in for the chat server (http://chat.example plus its TCP message socket), for tests
and local runs.

It is what com.soldelor.android.SoldeLorSDK, HTTPHandler, Utilities and
com.soldelor.sdk.tcpconnection.TcpConnection talk to. Everything is kept in memory and is
lost when the process ends.

HTTP (default 127.0.0.1:80, URLs handed out as http://chat.example/...):
  POST /rest/1_53               register a user (multipart, part "data" = RegisterUser JSON)
  POST /rest/user/<id>/name     change that user's names (multipart "data" = RegisterUser JSON)
  POST /rest/message/text       send a text or product message (MyMessage JSON)
  POST /rest/message/media      send media (multipart "data" = MyMessage JSON, "file" parts)
  POST /rest/representative     find the representative of a business (ChatInitiate JSON)
  POST /rest/chat/delete        forget a conversation (DeleteChat JSON)
  GET|POST /rest/lb             socket address, as the load balancer answers it
  GET  /media/<name>            files stored by /rest/message/media

Socket (default 127.0.0.1:8765): the client writes bare UTF-8 JSON objects (no length, no
delimiter); the first must be an "auth" Messages object with the user's token, otherwise the
socket is closed. The server writes MessageData JSON frames, each followed by the delimiter
"!@&$ABCD<userId>=" of the user the socket belongs to:
  dtc 0  asks the client to acknowledge (it answers "ack0"); sent every --ping-seconds
  dtc 2  a chat (c = Chat); also the echo of the user's own message, carrying its cmi
  dtc 4  delivery of the user's message to its recipient (c = {id, cId})
Frames for a user without a live socket wait and go out, in order, on that user's next auth.

Python 3.11 standard library only.
"""

import argparse
import codecs
import email.message
import json
import logging
import mimetypes
import re
import secrets
import socket
import socketserver
import struct
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

log = logging.getLogger("chat")

TYPE_TEXT = "2-1"
TYPE_MEDIA = "2-2"
TYPE_PRODUCT = "2-6"
CM_TYPE_PRODUCT = "chatp2ppi"


class ApiError(Exception):
    """An error answer: HTTP 200 with {"code": code, "errors": [...]}."""

    def __init__(self, code, error_code, message):
        super().__init__(message)
        self.code = code
        self.error_code = error_code
        self.message = message

    def body(self):
        return {"code": self.code,
                "errors": [{"errorCode": self.error_code, "message": self.message}]}


def full_name(user):
    return " ".join(p for p in (user.get("fName"), user.get("lName")) if p).strip()


def now_ms():
    return int(time.time() * 1000)


class Connection:
    """One socket of an authenticated (or authenticating) client."""

    def __init__(self, sock, address):
        self.sock = sock
        self.address = address
        self.user_id = None
        self.alive = True

    def write(self, frame):
        """Writes one MessageData frame followed by the delimiter; False if the socket is gone."""
        if not self.alive:
            return False
        data = (json.dumps(frame, ensure_ascii=False, separators=(",", ":"))
                + "!@&$ABCD" + self.user_id + "=").encode("utf-8")
        try:
            self.sock.sendall(data)
            return True
        except OSError as e:
            log.info("socket %s of user %s lost while writing: %s", self.address, self.user_id, e)
            self.close()
            return False

    def close(self):
        self.alive = False
        try:
            self.sock.shutdown(socket.SHUT_RDWR)
        except OSError:
            pass
        try:
            self.sock.close()
        except OSError:
            pass


class ChatState:
    """All users, messages, sockets and undelivered frames, guarded by one lock."""

    def __init__(self, base_url, socket_ip, socket_port):
        self.lock = threading.RLock()
        self.base_url = base_url
        self.socket_ip = socket_ip
        self.socket_port = socket_port
        self.users = {}            # userId -> user dict
        self.profiles = {}         # profile key -> userId
        self.tokens = {}           # token -> userId
        self.app_ids = {}          # vendorKey -> appId
        self.next_user = 1001
        self.next_message = 5000001
        self.messages = {}         # server message id -> stored chat dict
        self.connections = {}      # userId -> [Connection]
        self.pending = {}          # userId -> [(frame, receipt)]
        self.media = {}            # file name -> (content type, bytes)

    # ----- urls -------------------------------------------------------------------------------

    def url(self, path):
        return self.base_url + path

    def media_base_url(self):
        return self.url("/media/")

    # ----- users ------------------------------------------------------------------------------

    def register(self, reg):
        vendor_key = (reg.get("vendorKey") or "").strip()
        if not vendor_key:
            raise ApiError("400", "1003", "vendorKey is missing")
        hb_id = (reg.get("hbId") or "").strip()
        email_id = (reg.get("email") or "").strip()
        if hb_id:
            key = ("hbId", vendor_key, hb_id)
        elif email_id:
            key = ("email", vendor_key, email_id.lower())
        else:
            raise ApiError("400", "1004", "hbId or email is required")
        with self.lock:
            user_id = self.profiles.get(key)
            if user_id is None:
                user_id = str(self.next_user)
                self.next_user += 1
                token = secrets.token_hex(16)
                if vendor_key not in self.app_ids:
                    self.app_ids[vendor_key] = str(501 + len(self.app_ids))
                user = {"userId": user_id, "token": token, "vendorKey": vendor_key,
                        "appId": self.app_ids[vendor_key], "hbId": hb_id}
                self.users[user_id] = user
                self.profiles[key] = user_id
                self.tokens[token] = user_id
                log.info("registered user %s for %s", user_id, key)
            else:
                log.info("user %s registered again for %s", user_id, key)
            user = self.users[user_id]
            for field in ("email", "fName", "lName", "deviceId", "osType", "uImage"):
                if reg.get(field) is not None:
                    user[field] = reg[field]
            return {
                "sdkUser": {
                    "userId": user_id,
                    "token": user["token"],
                    "appId": user["appId"],
                    "deviceId": user.get("deviceId"),
                    "updateUserNameUrl": self.url("/rest/user/%s/name" % user_id),
                    "fName": user.get("fName"),
                    "lName": user.get("lName"),
                },
                "socketData": {"ip": self.socket_ip, "port": self.socket_port},
                "textMsgUrl": self.url("/rest/message/text"),
                "mediaMsgUrl": self.url("/rest/message/media"),
                "repStatusUrl": self.url("/rest/representative"),
                "delChatUrl": self.url("/rest/chat/delete"),
                "lBaseUrl": self.url("/rest/lb"),
                "mediaBaseUrl": self.media_base_url(),
            }

    def update_names(self, user_id, reg):
        with self.lock:
            user = self.users.get(user_id)
            if user is None:
                raise ApiError("404", "1005", "unknown user")
            for field in ("fName", "lName"):
                if reg.get(field) is not None:
                    user[field] = reg[field]
            log.info("user %s is now %r", user_id, full_name(user))
            return {"sdkUser": {"userId": user_id, "fName": user.get("fName"),
                                "lName": user.get("lName")}}

    def user_for_token(self, token, user_id=None):
        """The user the token belongs to; user_id, when given, must be that user."""
        with self.lock:
            owner = self.tokens.get(token or "")
            if owner is None or (user_id and user_id != owner):
                raise ApiError("401", "1001", "invalid token")
            return self.users[owner]

    def business_owners(self, b_id, vendor_key=None):
        """Users registered with hbId == b_id, those of vendor_key first."""
        owners = [u for u in self.users.values() if b_id and u.get("hbId") == b_id]
        owners.sort(key=lambda u: (u["vendorKey"] != vendor_key, int(u["userId"])))
        return owners

    def resolve_user(self, some_id, vendor_key):
        """A user id, or else the hbId of a registered user."""
        if some_id in self.users:
            return self.users[some_id]
        owners = self.business_owners(some_id, vendor_key)
        return owners[0] if owners else None

    def representative(self, req):
        user = self.user_for_token(req.get("token"), req.get("userId"))
        b_id = (req.get("bId") or "").strip()
        with self.lock:
            owners = self.business_owners(b_id, user["vendorKey"])
            if not owners:
                raise ApiError("404", "1201", "No representative")
            previous = [u for u in owners if u["userId"] == req.get("rId")]
            rep = (previous or owners)[0]
            return {"representative": {"fName": rep.get("fName"), "lName": rep.get("lName"),
                                       "userId": rep["userId"], "status": "1"}}

    # ----- messages ---------------------------------------------------------------------------

    def new_message_id(self):
        message_id = str(self.next_message)
        self.next_message += 1
        return message_id

    def build_chat(self, msg, sender, recipient, ty):
        b_id = msg.get("bId") or ""
        owners = self.business_owners(b_id, sender["vendorKey"])
        biz_name = full_name(owners[0]) if owners else ""
        chat = {
            "cmi": msg.get("cmi"),
            "cId": msg.get("cId"),
            "ty": ty,
            "son": str(now_ms()),
            # an unnamed user goes out without "n": the client shows the first letter of a name
            "s": {"id": sender["userId"], "n": full_name(sender) or None,
                  "uimg": sender.get("uImage"),
                  "mBUrl": self.media_base_url()},
            "r": {"id": recipient["userId"], "n": full_name(recipient) or None,
                  "uimg": recipient.get("uImage"), "mBUrl": self.media_base_url()},
            "biz": {"bId": b_id, "n": biz_name or b_id},
            "sType": msg.get("sType"),
            "mInfo": "0",
            "rs": "0",
        }
        if owners:
            chat["oId"] = owners[0]["userId"]
        if msg.get("message") is not None:
            chat["t"] = msg["message"]
        return chat

    def post_message(self, msg, ty=None, mel=None):
        """Stores and relays a MyMessage; answers the data of the "200" answer."""
        sender = self.user_for_token(msg.get("token"), msg.get("sId"))
        if ty is None:
            ty = TYPE_PRODUCT if msg.get("cmType") == CM_TYPE_PRODUCT else TYPE_TEXT
            text = msg.get("message")
            if text is None or text == "":
                raise ApiError("400", "1002", "message is empty")
            if ty == TYPE_PRODUCT:
                try:
                    product = json.loads(text)
                except ValueError:
                    product = None
                if not isinstance(product, dict):
                    raise ApiError("400", "1006", "a product message must hold a product JSON")
        if not msg.get("cmi"):
            raise ApiError("400", "1007", "cmi is missing")
        broadcast = msg.get("recepient") or []
        with self.lock:
            if broadcast:
                targets = []
                for rid in broadcast:
                    recipient = self.resolve_user(rid, sender["vendorKey"])
                    if recipient is None:
                        raise ApiError("404", "1105", "unknown recipient %s" % rid)
                    targets.append((rid, recipient))
            else:
                recipient = self.resolve_user(msg.get("rId"), sender["vendorKey"])
                if recipient is None:
                    raise ApiError("404", "1105", "unknown recipient %s" % msg.get("rId"))
                targets = [(None, recipient)]

            chats = []
            for rid, recipient in targets:
                chat = self.build_chat(msg, sender, recipient, ty)
                chat["id"] = self.new_message_id()
                if rid is not None:
                    chat["cmi"] = msg["cmi"] + rid
                if mel is not None:
                    chat["mel"] = mel
                    chat["mBUrl"] = self.media_base_url()
                    if msg.get("cpn"):
                        chat["cpn"] = msg["cpn"]
                self.messages[chat["id"]] = chat
                chats.append((rid, recipient, chat))

            for rid, recipient, chat in chats:
                log.info("message %s (%s) from %s to %s in %s", chat["id"], ty,
                         sender["userId"], recipient["userId"], chat["cId"])
                if recipient["userId"] != sender["userId"]:
                    # the echo lets the sender's client match its row by cmi and gives the row
                    # its server id, which the dtc 4 that follows refers to
                    self.deliver(sender["userId"], {"dt": "chat", "dtc": 2, "c": chat})
                receipt = (sender["userId"], chat["id"], chat["cId"])
                self.deliver(recipient["userId"], {"dt": "chat", "dtc": 2, "c": chat}, receipt)

            if broadcast:
                template = dict(chats[0][2])
                template["id"] = self.new_message_id()
                template["cmi"] = msg["cmi"]
                template.pop("r", None)
                return {"chat": template,
                        "broadcastedRowKeys": {rid: chat["id"] for rid, _, chat in chats}}
            return {"chat": chats[0][2]}

    def delete_chat(self, req):
        user = self.user_for_token(req.get("token"), req.get("userId"))
        other = req.get("consumerId") or req.get("adminId")
        if not other:
            raise ApiError("400", "1008", "consumerId or adminId is required")
        with self.lock:
            others = {other} | {u["userId"] for u in self.business_owners(other)}
            me = user["userId"]

            def in_conversation(chat):
                ids = {chat["s"]["id"], chat["r"]["id"]}
                return me in ids and bool(ids & others) and (
                    not req.get("bId") or chat["biz"]["bId"] == req.get("bId"))

            gone = [mid for mid, chat in self.messages.items() if in_conversation(chat)]
            for mid in gone:
                del self.messages[mid]
            queue = self.pending.get(me, [])
            self.pending[me] = [(f, r) for f, r in queue
                                if not (f.get("c", {}).get("id") in gone)]
            log.info("user %s deleted the conversation with %s: %d messages", me,
                     sorted(others), len(gone))
            return {"deleted": len(gone)}

    # ----- media ------------------------------------------------------------------------------

    def store_media(self, msg, files):
        """Stores the uploaded files; answers the mel list of the message."""
        mel = []
        captions = msg.get("cpn") or []
        with self.lock:
            for i, (filename, content_type, data) in enumerate(files):
                ext = ""
                if filename and "." in filename:
                    ext = filename.rsplit(".", 1)[1].lower()
                if not re.fullmatch(r"[a-z0-9]{1,8}", ext):
                    ext = (mimetypes.guess_extension(content_type or "") or ".bin")[1:]
                media_id = "m" + secrets.token_hex(8)
                name = media_id + "." + ext
                guessed = mimetypes.guess_type(name)[0]
                self.media[name] = (guessed or content_type or "application/octet-stream", data)
                mel.append({"id": media_id, "mUrl": name, "ty": msg.get("mediaType") or "image",
                            "fe": ext, "s": str(len(data)), "d": "0",
                            "caption": captions[i] if i < len(captions) else "",
                            "mBUrl": self.media_base_url()})
                log.info("stored %s (%d bytes) from %r", name, len(data), filename)
        return mel

    # ----- sockets ----------------------------------------------------------------------------

    def deliver(self, user_id, frame, receipt=None):
        """Writes the frame to the user's sockets, or keeps it for the next auth.

        receipt = (sender id, message id, cId): once the frame reaches the user, the sender is
        told with a dtc 4 frame.
        """
        with self.lock:
            live = [c for c in self.connections.get(user_id, []) if c.alive]
            written = False
            for conn in live:
                if conn.write(frame):
                    written = True
            self.connections[user_id] = [c for c in live if c.alive]
            if not written:
                self.pending.setdefault(user_id, []).append((frame, receipt))
                return False
            self.delivered(receipt)
            return True

    def delivered(self, receipt):
        if receipt is None:
            return
        sender_id, message_id, c_id = receipt
        log.info("message %s delivered; telling %s", message_id, sender_id)
        self.deliver(sender_id, {"dt": "delivery", "dtc": 4, "c": {"id": message_id, "cId": c_id}})

    def authenticate(self, conn, auth):
        """Registers an authenticated socket and sends what waited for its user."""
        with self.lock:
            user_id = auth.get("userId")
            user = self.users.get(user_id)
            if user is None or not auth.get("authToken") or auth.get("authToken") != user["token"]:
                return False
            conn.user_id = user_id
            self.connections.setdefault(user_id, []).append(conn)
            queue = self.pending.pop(user_id, [])
            log.info("socket %s authenticated as %s (lastMsgId %s); %d waiting frames",
                     conn.address, user_id, auth.get("lastMsgId"), len(queue))
            for i, (frame, receipt) in enumerate(queue):
                if not conn.write(frame):
                    self.pending[user_id] = queue[i:] + self.pending.get(user_id, [])
                    break
                self.delivered(receipt)
            return True

    def disconnect(self, conn):
        with self.lock:
            conn.close()
            if conn.user_id in self.connections:
                self.connections[conn.user_id] = [
                    c for c in self.connections[conn.user_id] if c is not conn]

    def ping_all(self):
        with self.lock:
            for user_id, conns in list(self.connections.items()):
                for conn in conns:
                    conn.write({"dt": "ack", "dtc": 0})
                self.connections[user_id] = [c for c in conns if c.alive]


# ----- socket server ------------------------------------------------------------------------

class SocketHandler(socketserver.BaseRequestHandler):
    state = None

    def handle(self):
        conn = Connection(self.request, "%s:%s" % self.client_address)
        # writes happen under the state lock: a client that stops reading is dropped after
        # 10 s instead of stalling everyone
        self.request.setsockopt(socket.SOL_SOCKET, socket.SO_SNDTIMEO, struct.pack("ll", 10, 0))
        decoder = codecs.getincrementaldecoder("utf-8")()
        json_decoder = json.JSONDecoder()
        buffer = ""
        log.info("socket %s connected", conn.address)
        try:
            while conn.alive:
                data = self.request.recv(65536)
                if not data:
                    break
                buffer += decoder.decode(data)
                while True:
                    buffer = buffer.lstrip()
                    if not buffer:
                        break
                    try:
                        obj, end = json_decoder.raw_decode(buffer)
                    except ValueError:
                        if buffer[0] != "{":
                            raise ValueError("not JSON: %r" % buffer[:60])
                        break  # an object not complete yet
                    buffer = buffer[end:]
                    if not self.received(conn, obj):
                        return
        except (OSError, ValueError) as e:
            log.info("socket %s dropped: %s", conn.address, e)
        finally:
            self.state.disconnect(conn)
            log.info("socket %s closed", conn.address)

    def received(self, conn, obj):
        """Handles one client object; False closes the socket."""
        message_type = obj.get("messageType") if isinstance(obj, dict) else None
        if message_type == "auth":
            if conn.user_id is not None and obj.get("userId") == conn.user_id:
                return True
            if conn.user_id is None and self.state.authenticate(conn, obj):
                return True
            log.info("socket %s: invalid auth for user %r", conn.address,
                     obj.get("userId") if isinstance(obj, dict) else None)
            return False
        if conn.user_id is None:
            log.info("socket %s: %r before auth", conn.address, message_type)
            return False
        if message_type == "ack0":
            log.info("socket %s: ack0 from %s, lastMsgId %s", conn.address, conn.user_id,
                     obj.get("lastMsgId"))
            return True
        log.info("socket %s: ignored %r from %s", conn.address, message_type, conn.user_id)
        return True


class SocketServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


# ----- HTTP server --------------------------------------------------------------------------

def parse_multipart(body, content_type):
    """Parts of a multipart/form-data body as (name, filename, content type, bytes)."""
    header = email.message.Message()
    header["content-type"] = content_type
    boundary = header.get_param("boundary")
    if header.get_content_type() != "multipart/form-data" or not boundary:
        raise ApiError("400", "1010", "multipart/form-data expected")
    delimiter = b"\r\n--" + boundary.encode("latin-1")
    chunks = (b"\r\n" + body).split(delimiter)
    parts = []
    for chunk in chunks[1:]:
        if chunk.startswith(b"--"):
            break
        line_end = chunk.find(b"\r\n")
        chunk = chunk[line_end + 2:]
        head, sep, data = chunk.partition(b"\r\n\r\n")
        if not sep:
            continue
        part = email.message.Message()
        for line in head.decode("utf-8", "replace").split("\r\n"):
            if ":" in line:
                key, value = line.split(":", 1)
                part[key.strip()] = value.strip()
        name = part.get_param("name", header="content-disposition")
        filename = part.get_filename()
        ctype = part.get("content-type")
        parts.append((name, filename, ctype, data))
    return parts


def part_text(part):
    name, filename, ctype, data = part
    charset = "utf-8"
    if ctype:
        m = email.message.Message()
        m["content-type"] = ctype
        charset = m.get_content_charset() or "utf-8"
    return data.decode(charset)


class ChatHTTPHandler(BaseHTTPRequestHandler):
    server_version = "ChatStandIn/1.0"
    state = None

    def log_message(self, fmt, *args):
        log.info("http %s %s", self.address_string(), fmt % args)

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def send_json(self, obj, status=200):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def json_body(self, body):
        try:
            obj = json.loads(body.decode("utf-8"))
        except ValueError:
            raise ApiError("400", "1009", "the body is not JSON")
        if not isinstance(obj, dict):
            raise ApiError("400", "1009", "the body is not a JSON object")
        return obj

    def multipart(self, body):
        parts = parse_multipart(body, self.headers.get("Content-Type", ""))
        data = [p for p in parts if p[0] == "data"]
        if not data:
            raise ApiError("400", "1011", "the part \"data\" is missing")
        files = [(p[1], p[2], p[3]) for p in parts if p[0] == "file"]
        return self.json_body(part_text(data[0]).encode("utf-8")), files

    def do_GET(self):
        path = urlsplit(self.path).path
        if path.startswith("/media/"):
            name = path[len("/media/"):]
            with self.state.lock:
                item = self.state.media.get(name)
            if item is None:
                self.send_json({"code": "404", "errors": [{"message": "no such file"}]}, 404)
                return
            self.send_response(200)
            self.send_header("Content-Type", item[0])
            self.send_header("Content-Length", str(len(item[1])))
            self.end_headers()
            self.wfile.write(item[1])
            return
        if path == "/rest/lb":
            self.send_json(self.load_balancer())
            return
        self.send_json({"code": "404", "errors": [{"message": "not found"}]}, 404)

    def load_balancer(self):
        return {"code": "200", "data": {"socketData": {"ip": self.state.socket_ip,
                                                       "port": self.state.socket_port}}}

    def do_POST(self):
        path = urlsplit(self.path).path
        body = self.read_body()
        state = self.state
        try:
            if path == "/rest/1_53":
                reg, _ = self.multipart(body)
                answer = {"code": "200", "data": state.register(reg)}
            elif re.fullmatch(r"/rest/user/[0-9]+/name", path):
                reg, _ = self.multipart(body)
                answer = {"code": "200", "data": state.update_names(path.split("/")[3], reg)}
            elif path == "/rest/message/text":
                answer = {"code": "200", "data": state.post_message(self.json_body(body))}
            elif path == "/rest/message/media":
                msg, files = self.multipart(body)
                state.user_for_token(msg.get("token"), msg.get("sId"))
                if not files:
                    raise ApiError("400", "1012", "no \"file\" part")
                mel = state.store_media(msg, files)
                answer = {"code": "200", "data": state.post_message(msg, TYPE_MEDIA, mel)}
            elif path == "/rest/representative":
                answer = {"code": "200", "data": state.representative(self.json_body(body))}
            elif path == "/rest/chat/delete":
                answer = {"code": "200", "data": state.delete_chat(self.json_body(body))}
            elif path == "/rest/lb":
                answer = self.load_balancer()
            else:
                self.send_json({"code": "404", "errors": [{"message": "not found"}]}, 404)
                return
        except ApiError as e:
            log.info("http %s answered %s: %s", path, e.code, e.message)
            answer = e.body()
        except Exception as e:
            log.exception("http %s failed", path)
            answer = ApiError("500", "1500", "%s: %s" % (type(e).__name__, e)).body()
        self.send_json(answer)


def main():
    parser = argparse.ArgumentParser(description="Stand-in chat server for tests.")
    parser.add_argument("--bind", default="127.0.0.1")
    parser.add_argument("--http-port", type=int, default=80)
    parser.add_argument("--socket-port", type=int, default=8765)
    parser.add_argument("--public-host", default="chat.example",
                        help="host name used in the URLs handed to clients")
    parser.add_argument("--ping-seconds", type=float, default=60,
                        help="interval of dtc 0 frames to authenticated sockets; 0 for none")
    args = parser.parse_args()

    logging.basicConfig(level=logging.INFO, format="%(asctime)s %(name)s %(message)s")
    base_url = "http://" + args.public_host
    if args.http_port != 80:
        base_url += ":%d" % args.http_port
    state = ChatState(base_url, args.bind, args.socket_port)
    ChatHTTPHandler.state = state
    SocketHandler.state = state

    socket_server = SocketServer((args.bind, args.socket_port), SocketHandler)
    http_server = ThreadingHTTPServer((args.bind, args.http_port), ChatHTTPHandler)
    http_server.daemon_threads = True
    threading.Thread(target=socket_server.serve_forever, name="socket", daemon=True).start()
    if args.ping_seconds > 0:
        def ping():
            while True:
                time.sleep(args.ping_seconds)
                state.ping_all()
        threading.Thread(target=ping, name="ping", daemon=True).start()
    log.info("chat stand-in: http on %s:%d (%s), socket on %s:%d", args.bind, args.http_port,
             base_url, args.bind, args.socket_port)
    try:
        http_server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        socket_server.shutdown()
        http_server.server_close()
        socket_server.server_close()


if __name__ == "__main__":
    main()
