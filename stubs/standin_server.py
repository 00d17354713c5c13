#!/usr/bin/env python3
"""Stand-in for the servers the app talks to, which can't be had here.

Update server (com.util.UpdateCheck):
  GET /DangerFood/check_b.php?time=T&ver=V -> "false" when T is the time of the data, otherwise
      "<time> <size> <DB URL> <doc1> <doc2> <doc3> <doc4>"
  GET /DangerFood/DangerFood_crypt.db      -> the SQLite file built from update_data.json
Ad server (com.galdezo.bt.GaldeZoAd, PopupAd):
  GET /bt/ad.php?m=..&z=..[&seg=..]       -> a TvAd XML document built from ad_data.json
  GET .../img/<w>x<h>/<name>.png          -> a solid-colour placeholder PNG of that size
Anything else is 404. The app reaches it through the JVM proxy setting
(http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests are answered by path whatever
host they name.

Usage: python3 stubs/standin_server.py <port>   (0: any free port)
Prints "port <n>" and "db <path of the DB file>" on its first two lines.
"""
import base64
import hashlib
import json
import os
import re
import sqlite3
import struct
import sys
import tempfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
UPDATE_HOST = "http://tw.devstudio.example"
DB_PATH = "/DangerFood/DangerFood_crypt.db"


def sapuz_encode(text):
    """The encoding of com.util.SapuzCrypt.encode, on UTF-16 code units."""
    units = list(memoryview(text.encode("utf-16-le")).cast("H"))
    x = 0
    for unit in units:
        x ^= unit
    x = 0xFFFF - x
    out = []
    for unit in units:
        out.append(x)
        x ^= unit
    raw = b"".join(unit.to_bytes(2, "little") for unit in out)
    # a lone surrogate or a NUL can't be stored as SQLite text and read back by the app
    try:
        encoded = raw.decode("utf-16-le")
    except UnicodeDecodeError:
        encoded = None
    if encoded is None or "\0" in encoded:
        raise ValueError("SapuzCrypt encoding of %r does not round-trip" % text)
    return encoded


def build_db(data, path):
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE food (id INTEGER PRIMARY KEY, code TEXT, name TEXT,"
               " note1 TEXT, note2 TEXT, pic INTEGER)")
    for product in data["products"]:
        db.execute("INSERT INTO food (code, name, note1, note2, pic) VALUES (?, ?, ?, ?, ?)",
                   [sapuz_encode(product[k]) for k in ("code", "name", "note1", "note2")]
                   + [product["pic"]])
    db.commit()
    db.close()


def tv_ad(data):
    """The TvAd document in the element names GaldeZoAd.parseAdInfo reads."""
    def esc(text):
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    parts = ["<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<TvAd><PollingPeriod>3600</PollingPeriod>",
             "<Contents><Action>rolling</Action><RollingInterval>%d</RollingInterval>" % data["rolling_interval"]]
    for c in data["contents"]:
        parts.append("<Content id=\"%s\"><Type>banner</Type><AccessUrl>%s</AccessUrl>"
                     "<AccessWidth>%d</AccessWidth><AccessHeight>%d</AccessHeight>"
                     % (c["id"], esc(c["access_url"]), c["width"], c["height"]))
        if "text" in c:
            parts.append("<AccessText>%s</AccessText><AccessTextWidth>%d</AccessTextWidth>"
                         "<AccessTextHeight>%d</AccessTextHeight>"
                         % (base64.b64encode(c["text"].encode("utf-8")).decode("ascii"),
                            c["text_width"], c["text_height"]))
        parts.append("<LandingUrl directly=\"1\">%s</LandingUrl></Content>" % esc(c["landing_url"]))
    parts.append("</Contents><Schedule><Event><ContentIdList>")
    parts += ["<ContentId>%s</ContentId>" % cid for cid in data["schedule"]]
    parts.append("</ContentIdList></Event></Schedule></TvAd>")
    return "".join(parts).encode("utf-8")


def solid_png(width, height, name):
    """A placeholder: one solid rectangle, its colour taken from the image's name."""
    rgb = bytes(b // 2 + 64 for b in hashlib.md5(name.encode()).digest()[:3])
    raw = (b"\0" + rgb * width) * height

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        if url.path == "/DangerFood/check_b.php":
            data = self.server.update_data
            if query.get("time", [""])[0] == data["time"]:
                self.reply(b"false", "text/plain")
            else:
                fields = [data["time"], str(self.server.db_size), UPDATE_HOST + DB_PATH] + data["docs"]
                self.reply(" ".join(fields).encode("utf-8"), "text/plain")
        elif url.path == DB_PATH and os.path.exists(self.server.db_file):
            with open(self.server.db_file, "rb") as f:
                self.reply(f.read(), "application/octet-stream")
        elif url.path == "/bt/ad.php" and "m" in query and "z" in query:
            self.reply(tv_ad(self.server.ad_data), "text/xml; charset=utf-8")
        elif re.search(r"/img/(\d+)x(\d+)/(\w+)\.png$", url.path):
            width, height, name = re.search(r"/img/(\d+)x(\d+)/(\w+)\.png$", url.path).groups()
            self.reply(solid_png(int(width), int(height), name), "image/png")
        else:
            self.send_error(404)

    def reply(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    with open(os.path.join(HERE, "update_data.json"), encoding="utf-8") as f:
        server.update_data = json.load(f)
    with open(os.path.join(HERE, "ad_data.json"), encoding="utf-8") as f:
        server.ad_data = json.load(f)
    server.db_file = os.path.join(tempfile.mkdtemp(), "DangerFood_crypt.db")
    build_db(server.update_data, server.db_file)
    server.db_size = os.path.getsize(server.db_file)
    print("port %d" % server.server_address[1])
    print("db %s" % server.db_file, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
