#!/usr/bin/env python3
"""Stand-in for the game's own server: the ad config, login and ad-log urls that apk_info.cnf names.

Usage: python3 stubs/server/server.py PORT [LOG_FILE]
- POST /config answers the ad config kept in ad_config.json beside this file, read at each request.
- POST /login reads the device uuid that NetConnect sends; a new uuid gets a new uid and its
  registration time, a known one gets its own again.
- POST /log appends each ad event to LOG_FILE (default target/server_ad_log.jsonl) and prints it.
Listens on 127.0.0.1 only.
"""
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
CONFIG_FILE = os.path.join(HERE, "ad_config.json")
LOG_FILE = sys.argv[2] if len(sys.argv) > 2 else "target/server_ad_log.jsonl"
users = {}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            self.send_error(400, "body is not JSON")
            return
        if self.path == "/config":
            with open(CONFIG_FILE, "rb") as f:
                self.answer(f.read())
        elif self.path == "/login":
            uuid = body.get("uuid")
            if not uuid:
                self.send_error(400, "no uuid")
                return
            if uuid not in users:
                users[uuid] = {"uid": str(100000 + len(users) + 1),
                               "regTime": time.strftime("%Y-%m-%d %H:%M:%S")}
            self.answer(json.dumps({"code": 0, "data": users[uuid]}).encode())
        elif self.path == "/log":
            line = json.dumps(body, ensure_ascii=False)
            os.makedirs(os.path.dirname(os.path.abspath(LOG_FILE)), exist_ok=True)
            with open(LOG_FILE, "a", encoding="utf-8") as f:
                f.write(line + "\n")
            print("ad log: " + line, flush=True)
            self.answer(b'{"code":0}')
        else:
            self.send_error(404)

    def answer(self, data):
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
