# HTTP stand-in for PlexCrypt on 127.0.0.1 (port 80), for the names stubs/hosts maps
# here (updates.example, www.vendor.example, ...):
# - Upgrade: serves the files under stubs/updates/, that is the update host's
#   software/plexcrypt/dist/V4/PlexCryptPatchFiles.list and plexcrypt.jar (stubs/start
#   copies the jar there from target/), 64 KB every tenth of a second, so that the
#   progress bar moves and Cancel can be pressed;
# - UrlSubmission: any other path, GET or POST, answers a text page listing the
#   form fields and the cookies it received, and sets the cookie visits=<n + 1>
#   (for an hour), which the next request brings back.
# Run from the repository root (port 80 needs root): /usr/bin/python3 stubs/web.py [port]
import http.cookies
import http.server
import os
import sys
import time
import urllib.parse

UPDATES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "updates")


class Handler(http.server.SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=UPDATES, **kwargs)

    def do_GET(self):
        if os.path.isfile(self.translate_path(self.path)):
            super().do_GET()
        else:
            self.page()

    def do_POST(self):
        self.page()

    def copyfile(self, source, outputfile):
        for chunk in iter(lambda: source.read(65536), b""):
            outputfile.write(chunk)
            time.sleep(0.1)

    def page(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace")
        fields = urllib.parse.parse_qsl(urllib.parse.urlsplit(self.path).query) + urllib.parse.parse_qsl(body)
        cookies = http.cookies.SimpleCookie()
        try:
            cookies.load(self.headers.get("Cookie", ""))
        except http.cookies.CookieError:
            pass
        visits = cookies["visits"].value if "visits" in cookies else "0"
        lines = ["%s %s" % (self.command, self.path)]
        lines += ["field %s=%s" % field for field in fields]
        lines += ["cookie %s=%s" % (name, morsel.value) for name, morsel in cookies.items()] or ["no cookie"]
        data = ("\n".join(lines) + "\n").encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Set-Cookie", "visits=%d; Max-Age=3600; Path=/" % (int(visits) + 1 if visits.isdigit() else 1))
        self.end_headers()
        self.wfile.write(data)


port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
