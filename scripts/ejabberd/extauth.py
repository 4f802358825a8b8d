"""ejabberd's external authentication (extauth protocol) against the program's chat callback.

ejabberd asks, for each login, whether user and password are valid; the program answers on
POST /toro/rest/internal/chat/auth (user, server, password) and POST /toro/rest/internal/chat/isuser
(user) with true or false. The program may run on any port of this machine (8080 by the README,
another port in the tests), so each question goes to the HTTP ports that the running Java
processes listen on, the one that answered last first; a login counts when one of them says true.
"""
import os
import struct
import sys
import urllib.parse
import urllib.request

CONTEXT = "/toro/rest/internal/chat/"
last_port = None


def listening_ports():
    """The TCP ports in LISTEN state that belong to a Java process of this machine."""
    inodes = {}
    for table in ("/proc/net/tcp", "/proc/net/tcp6"):
        try:
            with open(table) as lines:
                next(lines)
                for line in lines:
                    fields = line.split()
                    if fields[3] == "0A":
                        inodes[fields[9]] = int(fields[1].rsplit(":", 1)[1], 16)
        except OSError:
            pass
    ports = set()
    for pid in filter(str.isdigit, os.listdir("/proc")):
        try:
            with open("/proc/%s/comm" % pid) as comm:
                if comm.read().strip() != "java":
                    continue
            for fd in os.listdir("/proc/%s/fd" % pid):
                target = os.readlink("/proc/%s/fd/%s" % (pid, fd))
                if target.startswith("socket:[") and target[8:-1] in inodes:
                    ports.add(inodes[target[8:-1]])
        except OSError:
            pass
    return sorted(ports)


def ask(port, command, form):
    request = urllib.request.Request("http://127.0.0.1:%d%s%s" % (port, CONTEXT, command),
                                     data=urllib.parse.urlencode(form).encode(), method="POST")
    try:
        with urllib.request.urlopen(request, timeout=5) as response:
            return response.read().strip() == b"true"
    except Exception:
        return False


def ask_program(command, form):
    global last_port
    ports = listening_ports()
    if last_port in ports:
        ports.remove(last_port)
        ports.insert(0, last_port)
    for port in ports:
        if ask(port, command, form):
            last_port = port
            return True
    return False


def answer(line):
    parts = line.split(":", 3)
    if parts[0] == "auth" and len(parts) == 4:
        return ask_program("auth", {"user": parts[1], "server": parts[2], "password": parts[3]})
    if parts[0] == "isuser" and len(parts) == 3:
        return ask_program("isuser", {"user": parts[1]})
    # Users are made and changed in the program, not through the chat server.
    return False


def main():
    while True:
        header = sys.stdin.buffer.read(2)
        if len(header) < 2:
            return
        (length,) = struct.unpack(">H", header)
        line = sys.stdin.buffer.read(length).decode("utf-8", "replace")
        sys.stdout.buffer.write(struct.pack(">HH", 2, 1 if answer(line) else 0))
        sys.stdout.buffer.flush()


if __name__ == "__main__":
    main()
