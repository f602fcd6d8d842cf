# Daytime stand-in for PlexCrypt's com.telnorix.tools.net.DaytimeClient (which
# asks time-a.nist.gov port 13; stubs/hosts maps that name here): answers each TCP
# connection on 127.0.0.1 with one line in the NIST format
#   MJD YY-MM-DD HH:MM:SS TT L H msADV UTC(NIST) *
# read from this machine's clock in UTC (TT 00, no leap second, health 0), then closes.
# Run from the repository root (port 13 needs root): /usr/bin/python3 stubs/daytime.py [port]
import socketserver
import sys
import time


class Daytime(socketserver.BaseRequestHandler):
    def handle(self):
        now = time.time()
        stamp = time.strftime("%y-%m-%d %H:%M:%S", time.gmtime(now))
        mjd = int(now // 86400) + 40587
        self.request.sendall(("\n%d %s 00 0 0 50.0 UTC(NIST) * \n" % (mjd, stamp)).encode("ascii"))


socketserver.ThreadingTCPServer.allow_reuse_address = True
port = int(sys.argv[1]) if len(sys.argv) > 1 else 13
socketserver.ThreadingTCPServer(("127.0.0.1", port), Daytime).serve_forever()
